/*
 * Overrides each ViewUtilsImpl operation to call the matching View method directly, without the
 * availability flags or reflection that the parent classes use; ViewUtils creates it only on API
 * 29 and later.
 */
package app.view;

import android.graphics.Matrix;
import android.view.View;

import androidx.annotation.NonNull;

public final class ViewUtilsApi29 extends ViewUtilsApi18 {

  @Override
  public final void setLeftTopRightBottom(@NonNull View v, int left, int top, int right, int bottom) {
    v.setLeftTopRightBottom(left, top, right, bottom);
  }

  @Override
  public final void setTransitionAlpha(@NonNull View v, float alpha) {
    v.setTransitionAlpha(alpha);
  }

  @Override
  public final float getTransitionAlpha(@NonNull View v) {
    return v.getTransitionAlpha();
  }

  @Override
  public final void setTransitionVisibility(@NonNull View view, int visibility) {
    // No API 28 branch is needed here, because ViewUtils creates this class only on API 29 and
    // later.
    view.setTransitionVisibility(visibility);
  }

  @Override
  public final void transformMatrixToGlobal(@NonNull View view, @NonNull Matrix matrix) {
    view.transformMatrixToGlobal(matrix);
  }

  @Override
  public final void transformMatrixToLocal(@NonNull View view, @NonNull Matrix matrix) {
    view.transformMatrixToLocal(matrix);
  }
}
