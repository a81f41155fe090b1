/*
 * Singleton that owns one EnFloatingView and rehosts it in the content frame of whichever activity
 * last called attach. attach has to run before add, since add builds the view with the stored
 * application context. detach pulls the view out of the old container so the next attach can add
 * it again, and remove drops it entirely so the following add builds a fresh one.
 */
package com.zalnotec.android.tcsdk.floatingview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnotec.android.tcsdk.utils.CzUtils;

/**
 * Keeps the one floating ball and moves it into the content view of the started activity.
 */
public class FloatingView {
    private static final FloatingView INSTANCE = new FloatingView();
    private EnFloatingView mEnFloatingView;
    private FrameLayout mContainer;
    private Context mAppContext;

    private FloatingView() {
    }

    public static FloatingView get() {
        return INSTANCE;
    }

    // made once, with the application context of the last attached activity
    public void add() {
        if (mEnFloatingView != null) {
            return;
        }
        mEnFloatingView = new EnFloatingView(mAppContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Anchors the ball at the top-left, 100 dp down, converted to pixels for the screen
        // density.
        params.topMargin = CzUtils.dip2px(mAppContext, 100);
        mEnFloatingView.setLayoutParams(params);
        // With no container yet the view is only built; the next attach adds it.
        if (mContainer != null) {
            mContainer.addView(mEnFloatingView);
        }
    }

    public void remove() {
        if (mEnFloatingView != null && mContainer != null) {
            mContainer.removeView(mEnFloatingView);
        }
        mEnFloatingView = null;
    }

    public void attach(Activity activity) {
        mAppContext = activity.getApplicationContext();
        mContainer = (FrameLayout) activity.findViewById(android.R.id.content);
        if (mEnFloatingView != null) {
            // Re-adding works because detach removed the view from its old parent; addView throws
            // for a child that still has one.
            mContainer.addView(mEnFloatingView);
        }
    }

    public void detach(Activity activity) {
        if (mEnFloatingView != null && mContainer != null) {
            mContainer.removeView(mEnFloatingView);
        }
        mContainer = null;
    }
}
