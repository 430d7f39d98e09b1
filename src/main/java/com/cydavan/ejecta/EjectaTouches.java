package com.cydavan.ejecta;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Buffers touches between reads. The copy-on-write list lets addTouch run while getTouchList
 * iterates.
 */
public class EjectaTouches {

    private final int MAX_TOUCH_SIZE = 1;
    private List<EjectaTouch> touchList;

    public EjectaTouches() {
        touchList = new CopyOnWriteArrayList<>();
    }

    public void addTouch(int x, int y, int index, int action) {
        EjectaTouch touch = new EjectaTouch(x, y, index, action);

        touchList.add(touch);
    }

    /**
     * Drains the buffer and returns at most one touch, preferring up, then down, then move. Any
     * exception yields an empty list.
     */
    public List<EjectaTouch> getTouchList() {
        List<EjectaTouch> result = new ArrayList<>();

        try {
            List<EjectaTouch> upList = new ArrayList<>();
            List<EjectaTouch> downList = new ArrayList<>();
            List<EjectaTouch> moveList = new ArrayList<>();

            Iterator<EjectaTouch> iterator = cloneTouchList().iterator();

            while (iterator.hasNext()) {
                EjectaTouch touch = iterator.next();
                // Masking strips the pointer index bits. Actions other than up, down and move are
                // ignored.
                int action = MotionEvent.ACTION_MASK & touch.getAction();

                if (action == MotionEvent.ACTION_UP) {
                    upList.add(touch);
                    // Scanning stops at the first up, and touches after it are dropped when the
                    // buffer is cleared.
                    break;
                }
                else if (action == MotionEvent.ACTION_DOWN) {
                    downList.add(touch);
                }
                else if (action == MotionEvent.ACTION_MOVE) {
                    moveList.add(touch);
                }
            }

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

            clearTouchList();
        }
        catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Each touch is cloned so the returned items are separate objects from the buffered ones.
     */
    private List<EjectaTouch> cloneTouchList() throws CloneNotSupportedException {
        List<EjectaTouch> clone = new ArrayList<>();
        Iterator<EjectaTouch> iterator = touchList.iterator();

        while (iterator.hasNext()) {
            clone.add(iterator.next().clone());
        }

        return clone;
    }

    private void clearTouchList() {
        touchList.clear();
    }
}
