/*
 * Gives fallback paths for View operations that may be absent on the running platform. Each public
 * method first tries the real View call while its static availability flag is true. A
 * NoSuchMethodError turns that flag off for the whole process; after that, alpha calls use plain
 * alpha and the other calls do nothing. Transition visibility instead writes the view's private
 * flags field, which is found by reflection once and cached in the static fields at the end.
 */
package app.view;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

public class ViewUtilsImpl {

    public static boolean transitionAlphaAvailable = true;
    public static boolean transformGlobalAvailable = true;
    public static boolean transformLocalAvailable = true;
    public static boolean leftTopRightBottomAvailable = true;

    @SuppressWarnings("WeakerAccess")
    @SuppressLint("NewApi")
    public float getTransitionAlpha(@NonNull View view) {
        if (transitionAlphaAvailable) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                transitionAlphaAvailable = false;
            }
        }
        // Reached when the transition-alpha method is missing, now or on an earlier call, so the
        // view's ordinary alpha stands in.
        return view.getAlpha();
    }

    @SuppressWarnings("WeakerAccess")
    @SuppressLint("NewApi")
    public void setLeftTopRightBottom(@NonNull View view, int left, int top, int right, int bottom) {
        if (leftTopRightBottomAvailable) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                leftTopRightBottomAvailable = false;
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    @SuppressLint("NewApi")
    public void setTransitionAlpha(@NonNull View view, float alpha) {
        if (transitionAlphaAvailable) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                transitionAlphaAvailable = false;
            }
        }
        view.setAlpha(alpha);
    }

    @SuppressWarnings("WeakerAccess")
    public void setTransitionVisibility(@NonNull View view, int visibility) {
        // The lookup happens once: viewFlagsFetched is set even when the field is missing, so
        // later calls skip straight to the null check and do nothing.
        if (!viewFlagsFetched) {
            try {
                viewFlagsField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField.setAccessible(true);
            } catch (NoSuchFieldException ignored) {
            }
            viewFlagsFetched = true;
        }

        if (viewFlagsField != null) {
            try {
                // Example: flags 0x18 with visibility View.INVISIBLE (4) become (0x18 & ~0xC) | 4
                // = 0x14, keeping bit 0x10 and replacing only the visibility bits; a visibility
                // value outside 0xC would spill into other flags.
                int viewFlags = viewFlagsField.getInt(view);
                // 0xC covers the visibility bits of the view flags
                viewFlagsField.setInt(view, (viewFlags & ~0xC) | visibility);
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    @SuppressLint("NewApi")
    public void transformMatrixToGlobal(@NonNull View view, @NonNull Matrix matrix) {
        if (transformGlobalAvailable) {
            try {
                view.transformMatrixToGlobal(matrix);
            } catch (NoSuchMethodError e) {
                transformGlobalAvailable = false;
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    @SuppressLint("NewApi")
    public void transformMatrixToLocal(@NonNull View view, @NonNull Matrix matrix) {
        if (transformLocalAvailable) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (NoSuchMethodError e) {
                transformLocalAvailable = false;
            }
        }
    }

    public static boolean viewFlagsFetched;
    public static Field viewFlagsField;
}
