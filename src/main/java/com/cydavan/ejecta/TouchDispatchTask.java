/*
 * Stores a touch pointer id, its integer x and y, and its action; run forwards all four unchanged
 * to nativeTouch on the instance returned by EjectaRenderer.getInstance.
 */
package com.cydavan.ejecta;

public final class TouchDispatchTask implements Runnable {
    public final int pointerId;
    public final int touchX;
    public final int touchY;
    public final int touchAction;

    public TouchDispatchTask(int pointerId,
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
