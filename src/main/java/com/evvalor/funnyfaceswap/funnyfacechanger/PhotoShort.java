/*
 * Turns a FrameLayout holding one ImageView into a movable, scalable overlay. The constructor
 * gives it a border that is drawn only in the selected state. onTouchEvent turns each gesture into
 * a translation, a scale or a click. ACTION_DOWN starts a gesture and clears the moved and pinched
 * flags. A second finger makes the gesture a pinch until the next ACTION_DOWN, and ACTION_UP
 * clicks only if neither flag was set.
 */
package com.evvalor.funnyfaceswap.funnyfacechanger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One sticker or text on the photo area. One finger drags it, two fingers pinch it larger or
 * smaller; while touched it is selected and shows a border, until disableAll(). A tap that does not
 * move it runs its click listener.
 */
public class PhotoShort extends FrameLayout {

    /** The ImageView of the PhotoShort built last; its creator fills it right after. */
    public static ImageView image;

    /**
     * A lone finger must travel more than this many pixels before a drag starts; a smaller jitter
     * still counts as a tap.
     */
    private final int touchSlop;
    private float lastX, lastY, startSpan, startScale;
    private boolean moved, pinched;

    public PhotoShort(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        GradientDrawable border = new GradientDrawable();
        border.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), Color.parseColor("#00bcd4"));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, border);
        setBackground(background);
        image = new ImageView(context);
        addView(image);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                // Raw screen coordinates are used because the view moves under the finger, and
                // coordinates local to the view would shift with each translation.
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                pinched = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinched = true;
                // Span and scale are fixed here, so every later move scales from these start
                // values rather than adding up. For example, a start span of 20 at scale 1
                // followed by a span of 40 gives a scale of 2.
                startSpan = span(event);
                startScale = getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // A start span of zero, with both fingers at one point, is skipped because
                    // dividing by it would give an infinite scale.
                    if (startSpan > 0) {
                        setScaleX(startScale * span(event) / startSpan);
                        setScaleY(getScaleX());
                    }
                } else if (!pinched) {
                    float dx = event.getRawX() - lastX, dy = event.getRawY() - lastY;
                    // Once the slop is passed, every later delta is applied in full. A move of
                    // (40, 30) has a length of 50, which is past the slop, so the view shifts by
                    // exactly 40 and 30.
                    if (moved || Math.hypot(dx, dy) > touchSlop) {
                        moved = true;
                        setTranslationX(getTranslationX() + dx);
                        setTranslationY(getTranslationY() + dy);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && !pinched) {
                    performClick();
                }
                break;
        }
        // Returning true claims every event of the gesture, so the parent does not receive them.
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Ends this view's selection. */
    public void disableAll() {
        setSelected(false);
    }
}
