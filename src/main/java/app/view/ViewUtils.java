/*
 * Routes view calls for transition alpha and frame bounds to a per-platform implementation picked
 * once when the class loads. On API 29 and later that is ViewUtilsApi29, which calls the View
 * methods directly; otherwise it is ViewUtilsApi18, which falls back when those methods are
 * missing. TRANSLATION_ALPHA wraps the same alpha calls as an animatable Property.
 */
package app.view;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.WeakHashMap;

import app.viewcompat.ViewTagStore;
import app.viewcompat.ViewTagValue;

public final class ViewUtils {

  static {
    new Property<View, Rect>(Rect.class, "clipBounds") {
        @SuppressLint("NewApi")
        @Override
        public Rect get(View object) {
          WeakHashMap<View, ViewTagValue> viewTags = ViewTagStore.viewTags;
          return object.getClipBounds();
        }

        @SuppressLint("NewApi")
        @Override
        public void set(View object, Rect value) {
          WeakHashMap<View, ViewTagValue> viewTags = ViewTagStore.viewTags;
          object.setClipBounds(value);
        }
      };
  }

  public static final Property<View, Float> TRANSLATION_ALPHA =
      new Property<View, Float>(Float.class, "translationAlpha") {
        @SuppressLint("NewApi")
        @Override
        public Float get(View view) {
          // impl is read when the property is used, not when it is built, so the static block
          // further down that assigns it runs in time.
          return impl.getTransitionAlpha(view);
        }

        @SuppressLint("NewApi")
        @Override
        public void set(View view, Float alpha) {
          impl.setTransitionAlpha(view, alpha);
        }
      };

  public static ViewUtilsApi18 impl;

  static {
    if (Build.VERSION.SDK_INT >= 29) {
      impl = new ViewUtilsApi29();
    } else {
      impl = new ViewUtilsApi18();
    }
  }

  public static void setLeftTopRightBottom(@NonNull View v, int left, int top, int right, int bottom) {
    impl.setLeftTopRightBottom(v, left, top, right, bottom);
  }
}
