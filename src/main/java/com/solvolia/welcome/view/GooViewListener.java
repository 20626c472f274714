/*
 * Lets a view be dragged by touch and decides, on release, whether it was pulled far enough to
 * vanish. Touch-down records the raw screen start point, and moves shift the view by the offset
 * from it. Lifting or cancelling snaps the view back. A lift beyond the range calls `onDisappear`,
 * and every other release calls `onReset`. Both are public, non-final hooks, so subclasses can add
 * behavior.
 */
package com.solvolia.welcome.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags a badge with the finger. Let go farther than the range from where it started, it
 * disappears (onDisappear); else it goes back (onReset).
 */
public class GooViewListener implements View.OnTouchListener {
    private final View view;
    private final float range;
    private float startX, startY;

    public GooViewListener(Context context, View view) {
        this.view = view;
        // The range is 80 dp converted to pixels; at density 2 that is 160 px.
        this.range = 80 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The offset is computed before `startX` and `startY` are updated. On `ACTION_DOWN` it is
        // stale and unused. On `MOVE`, `UP` and `CANCEL` it is the distance from the touch-down
        // point.
        float dx = event.getRawX() - startX, dy = event.getRawY() - startY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                // This stops a scrolling parent such as a list from taking over the gesture
                // mid-drag.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(dx);
                view.setTranslationY(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setTranslationX(0);
                view.setTranslationY(0);
                // This is a Euclidean distance. For example, a 60 px by 80 px pull gives 100 px,
                // which is out of range when the range is 80 px.
                boolean isOutOfRange = Math.hypot(dx, dy) > range;
                // A cancelled gesture never makes the view disappear; it resets with
                // `isOutOfRange` passed along.
                if (isOutOfRange && event.getAction() == MotionEvent.ACTION_UP)
                    onDisappear(new PointF(event.getRawX(), event.getRawY()));
                else
                    onReset(isOutOfRange);
                break;
        }
        // Consuming every event, including `DOWN`, is what makes the later `MOVE` and `UP` events
        // reach this listener.
        return true;
    }

    public void onDisappear(PointF mDragCenter) {
        view.setVisibility(View.INVISIBLE);
    }

    public void onReset(boolean isOutOfRange) {
        view.setVisibility(View.VISIBLE);
    }
}
