/*
 * Sets transition visibility through the View method, except on API 28, where the reflective path
 * in ViewUtilsImpl is used instead.
 */
package app.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;

public class ViewUtilsApi18 extends ViewUtilsImpl {

  public static boolean transitionVisibilityAvailable = true;

  @SuppressLint("NewApi")
  @Override
  public void setTransitionVisibility(@NonNull View view, int visibility) {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
      super.setTransitionVisibility(view, visibility);
      return;
    }
    if (transitionVisibilityAvailable) {
      try {
        view.setTransitionVisibility(visibility);
      } catch (NoSuchMethodError e) {
        // The flag is static, so after one missing-method failure every later call on this path
        // returns without doing anything.
        transitionVisibilityAvailable = false;
      }
    }
  }
}
