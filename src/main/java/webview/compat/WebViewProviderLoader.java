/*
 * Locates the support-library glue inside the installed WebView and keeps the resulting provider
 * factory in a static holder, built on first access. loadFactoryHandler picks the WebView's class
 * loader and invokes the glue's static createWebViewProviderFactory. ProviderHolder wraps that
 * handler, or falls back to RunEnvToggleListener if the glue class is missing. Reading
 * CompatConverterHolder forces ProviderHolder to load first.
 */
package webview.compat;

import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import boundary.ListenerAdapter;

// WebView Provider 팩토리를 최초 한번 로딩해 보관하는 로더 유틸리티 클래스
public final class WebViewProviderLoader {

    public static final class ProviderHolder {
        public static final WebViewProviderFactory factory;
        static {
            WebViewProviderFactory result;
            try {
                result = new ProviderFactoryAdapter(ListenerAdapter.castToBoundary(
                        WebViewProviderFactoryBoundaryInterface.class, loadFactoryHandler()));
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // Because this runs in a static initializer, the first access fails with
                // ExceptionInInitializerError and any later access fails with
                // NoClassDefFoundError.
                throw new RuntimeException(e);
            } catch (ClassNotFoundException e) {
                // WebView 쪽에 지원 라이브러리 글루 클래스가 없는 경우
                result = new RunEnvToggleListener();
            }
            factory = result;
        }
    }

    // ============ CompatConverter ============

    public static final class CompatConverterHolder {
        public static final CompatConverter converter = new CompatConverter(
                ProviderHolder.factory.getWebkitToCompatConverter());
    }

    public static InvocationHandler loadFactoryHandler() throws
            ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        ClassLoader clToUse;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clToUse = WebViewClassLoader.getWebViewClassLoader();
        } else {
            try {
                // Below P the class loader comes from the object that the reflectively called
                // getFactory returns. Failures are wrapped in RuntimeException, which
                // ProviderHolder's catches do not handle.
                Method m = WebView.class.getDeclaredMethod("getFactory");
                m.setAccessible(true);
                Object o = m.invoke(null);
                clToUse = o.getClass().getClassLoader();
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        // Passing false loads the class without running its static initializer. A
        // ClassNotFoundException here reaches ProviderHolder's fallback branch.
        Class<?> c = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil",
                false, clToUse);
        Method handlerGenerator = c.getDeclaredMethod("createWebViewProviderFactory");
        return (InvocationHandler) handlerGenerator.invoke(null);
    }
}
