/*
 * Carries one touch event's pointer id, coordinates and action. When run, it hands them to
 * nativeTouch on the EjectaRenderer instance, so the event can be posted as a Runnable and
 * delivered on whichever thread runs it.
 */
package com.cydavan.ejecta;

public final class TouchDispatchRunnable implements Runnable {
    public final int pointerId;
    public final int touchX;
    public final int touchY;
    public final int touchAction;

    public TouchDispatchRunnable(int pointerId,
                                 int touchX,
                                 int touchY,
                                 int touchAction) {
        this.pointerId = pointerId;
        this.touchX = touchX;
        this.touchY = touchY;
        this.touchAction = touchAction;
    }

    @Override
    public final void run() {
        EjectaRenderer.getInstance().nativeTouch(pointerId, touchX, touchY, touchAction);
    }
}
