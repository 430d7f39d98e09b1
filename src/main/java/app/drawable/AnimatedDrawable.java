/*
 * A drawable that also implements Animatable but does nothing. It draws nothing, ignores alpha and
 * color filters, reports opacity 0 and never reports itself as running.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Animatable;

import androidx.annotation.NonNull;

public final class AnimatedDrawable extends BaseDrawable implements Animatable {

    public static final int STATE_NONE = 0;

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

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * start has no effect, so this stays false.
     */
    @Override
    public boolean isRunning() {
        return false;
    }
}
