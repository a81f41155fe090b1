/*
 * A FrameLayout the user drags with one finger and that, once released, glides to whichever side
 * of the screen is nearer. ACTION_DOWN records the start positions and the width the view may
 * travel, ACTION_MOVE offsets the view by the finger's travel, and ACTION_UP decides between a
 * click and a drag and then snaps to an edge.
 */
package com.zalnotec.android.tcsdk.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.zalnotec.android.tcsdk.utils.CzUtils;

/**
 * A view that follows the finger and, on release, snaps to the nearest side edge.
 */
public class FloatingMagnetView extends FrameLayout {
    private static final int MOVE_TO_EDGE_DURATION = 200;
    // the width the view can move in: screen width less the view's own width
    protected float mScreenWidth;
    private float mDownRawX;
    private float mDownRawY;
    private float mDownX;
    private float mDownY;
    private float mLastRawX;
    private float mLastRawY;

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a snap animation still running, so the new drag starts from where the view
                // is now.
                animate().cancel();
                mScreenWidth = CzUtils.getScreenWidth(getContext()) - getWidth();
                mDownRawX = mLastRawX = event.getRawX();
                mDownRawY = mLastRawY = event.getRawY();
                mDownX = getX();
                mDownY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                // New position is start position plus raw finger travel; for example a view at
                // x=50, finger down at 300 and now at 380 gives x=130. Raw coordinates are used
                // because the event's own x is relative to the view and would shift as it moves.
                setX(mDownX + mLastRawX - mDownRawX);
                setY(mDownY + mLastRawY - mDownRawY);
                break;
            case MotionEvent.ACTION_UP:
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                if (isOnClickEvent()) {
                    performClick();
                }
                moveToEdge();
                break;
            default:
                break;
        }
        // Every touch is consumed, so the view keeps getting MOVE and UP for the whole gesture.
        return true;
    }

    // a touch that barely moved is a click
    protected boolean isOnClickEvent() {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return Math.abs(mLastRawX - mDownRawX) < slop && Math.abs(mLastRawY - mDownRawY) < slop;
    }

    protected boolean isNearestLeft() {
        // Compares against half the movable width: with a 1080 px screen and a 120 px view,
        // mScreenWidth is 960 and any x below 480 snaps left.
        return getX() < mScreenWidth / 2;
    }

    private void moveToEdge() {
        animate().x(isNearestLeft() ? 0 : mScreenWidth).setDuration(MOVE_TO_EDGE_DURATION).start();
    }
}
