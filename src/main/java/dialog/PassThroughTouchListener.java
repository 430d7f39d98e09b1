package dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * Attaching it changes nothing, because the view still receives every touch.
 */
public final class PassThroughTouchListener implements View.OnTouchListener {
    // Never consumes the event, so touches pass through
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
