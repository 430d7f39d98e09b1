package com.cydavan.ejecta;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The GL surface of the Ejecta renderer. Its touches, pauses and resumes go to the renderer,
 * touches through the renderer's queue and the rest on the GL thread.
 */
public class GLView extends GLSurfaceView {
    public EjectaRenderer renderer;

    public GLView(Context context) {
        super(context);
    }

    public EjectaRenderer getRenderer() {
        return renderer;
    }

    public void setEjectaEventListener(EjectaRenderer.EjectaEventListener listener) {
        renderer.setOnCanvasCreatedListener(listener);
    }

    @Override
    public void onPause() {
        queueEvent(renderer::onPause);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        queueEvent(renderer::onResume);
    }

    /**
     * Queues the touch of the pointer the event is about; the renderer sends it on the next frame.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        renderer.setTouch(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index), event.getAction());
        return true;
    }

    /**
     * Picks an RGBA 8888 config with a 16-bit depth and 8-bit stencil buffer, or the first
     * RGB 565 one when the device has none.
     */
    public final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            EGLConfig config = choose(egl, display, 8, 8, 8, 8);
            if (config == null) {
                config = choose(egl, display, 5, 6, 5, 0);
            }
            return config;
        }

        private EGLConfig choose(EGL10 egl, EGLDisplay display, int red, int green, int blue, int alpha) {
            int[] attributes = {
                    EGL10.EGL_RED_SIZE, red,
                    EGL10.EGL_GREEN_SIZE, green,
                    EGL10.EGL_BLUE_SIZE, blue,
                    EGL10.EGL_ALPHA_SIZE, alpha,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_STENCIL_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
                    EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
                return null;
            }
            return configs[0];
        }
    }
}
