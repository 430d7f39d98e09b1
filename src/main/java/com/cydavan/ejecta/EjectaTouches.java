/*
 * Buffers touch events and hands them out in batches. addTouch appends to a copy-on-write list, so
 * iteration is not disturbed by concurrent adds. Each getTouchList call copies the pending events,
 * picks one kind by priority, trims the result and empties the buffer.
 */
package com.cydavan.ejecta;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EjectaTouches {

    /**
     * Cap on how many events one getTouchList call returns; with 1, only the first event of the
     * chosen kind survives.
     */
    private final int MAX_TOUCH_SIZE = 1;
    private List<TouchPointerState> touchList;

    public EjectaTouches() {
        touchList = new CopyOnWriteArrayList<>();
    }

    public void addTouch(int x, int y, int index, int action) {
        TouchPointerState touch = new TouchPointerState();
        touch.touchX = x;
        touch.touchY = y;
        touch.pointerId = index;
        touch.touchAction = action;

        touchList.add(touch);
    }

    public List<TouchPointerState> getTouchList() {
        List<TouchPointerState> result = new ArrayList<>();

        try {
            List<TouchPointerState> upList = new ArrayList<>();
            List<TouchPointerState> downList = new ArrayList<>();
            List<TouchPointerState> moveList = new ArrayList<>();

            Iterator<TouchPointerState> iterator = cloneTouchList().iterator();

            while (iterator.hasNext()) {
                TouchPointerState touch = iterator.next();
                // Masking drops the pointer-index bits, so multi-touch actions such as
                // ACTION_POINTER_DOWN stay distinct from ACTION_DOWN and land in none of the three
                // lists.
                int action = MotionEvent.ACTION_MASK & touch.touchAction;

                if (action == MotionEvent.ACTION_UP) {
                    upList.add(touch);
                    // Scanning stops at the first UP, so an UP wins over any DOWN or MOVE.
                    // Example: pending [DOWN, MOVE, UP] returns [UP].
                    break;
                }
                else if (action == MotionEvent.ACTION_DOWN) {
                    downList.add(touch);
                }
                else if (action == MotionEvent.ACTION_MOVE) {
                    moveList.add(touch);
                }
            }

            // Priority is up, then down, then move. Example: pending [MOVE, DOWN, DOWN] returns
            // only the first DOWN after trimming.
            if (upList.size() > 0) {
                result.addAll(upList);
            }
            else if (downList.size() > 0) {
                result.addAll(downList);
            }
            else if (moveList.size() > 0) {
                result.addAll(moveList);
            }

            if (result.size() > MAX_TOUCH_SIZE) {
                result.subList(MAX_TOUCH_SIZE, result.size()).clear();
            }

            // Reached only if copying succeeded; if copy() throws, the catch returns an empty list
            // and the pending events stay for the next call.
            clearTouchList();
        }
        catch (Exception ignored) {
        }

        return result;
    }

    private List<TouchPointerState> cloneTouchList() throws CloneNotSupportedException {
        List<TouchPointerState> clone = new ArrayList<>();
        Iterator<TouchPointerState> iterator = touchList.iterator();

        while (iterator.hasNext()) {
            clone.add(iterator.next().copy());
        }

        return clone;
    }

    private void clearTouchList() {
        touchList.clear();
    }
}
