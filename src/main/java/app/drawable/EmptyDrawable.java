/*
 * A drawable that draws nothing and ignores alpha and color filters. It reports opacity 0, which
 * is the PixelFormat.UNKNOWN value.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;

import androidx.annotation.NonNull;

public final class EmptyDrawable extends BaseDrawable {

    @Override
    public void draw(@NonNull Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
