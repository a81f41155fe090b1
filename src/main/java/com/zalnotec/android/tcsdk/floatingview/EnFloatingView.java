/*
 * Floating icon built on FloatingMagnetView that opens FWHomePageActivity on a quick tap. A touch
 * down records its time, shows the active icon and cancels any pending hide. On touch up a hide
 * message is queued for two seconds later, and isOnClickEvent compares the elapsed time with the
 * last down to decide whether the gesture was a tap. When the hide message runs, the idle icon is
 * shown and the view is pushed past the nearer screen edge.
 */
package com.zalnotec.android.tcsdk.floatingview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnotec.android.tcsdk.uifloatingwindow.FWHomePageActivity;
import com.zalnotec.android.tcsdk.utils.CzUtils;

@SuppressLint("ViewConstructor")
public class EnFloatingView extends FloatingMagnetView {
    public static final int HIDE_ICON_DELAY = 2000;
    private static final int HIDE_ICON_MESSAGE = 1;
    //触屏时间间隔小于这个值则为普通点击事件
    private static final int TOUCH_TIME_THRESHOLD = 100;
    private long mLastTouchDownTime;
    private final ImageView mIcon;
    private ViewGroup.LayoutParams params;
    private Context mContext;

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * view, normally the UI thread, which lets it change the view directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_ICON_MESSAGE:
                    mIcon.setImageResource(getResources().getIdentifier("ic_suspension_button1", "drawable", CzUtils.getPackageName(mContext)));
                    // isNearestLeft and mScreenWidth come from the base class; the left branch
                    // hides 25dp of the view left of x = 0, while the right branch puts its left
                    // edge 25dp past mScreenWidth.
                    if(isNearestLeft()){
                        setX(-CzUtils.dip2px(mContext,25));
                    }else {
                        setX(mScreenWidth + CzUtils.dip2px(mContext,25));
                    }
                    break;
            }
        }
    };

    public EnFloatingView(@NonNull Context context) {
        super(context, null);
        mContext = context;
        // Layout, id and drawable resources are looked up by name under the package from CzUtils
        // rather than through generated R constants.
        inflate(context, getResources().getIdentifier("en_floating_view", "layout", CzUtils.getPackageName(context)), this);
        mIcon = findViewById(getResources().getIdentifier("icon", "id", CzUtils.getPackageName(mContext)));
        bringToFront();
        setX(CzUtils.dip2px(mContext, 25));
        params = mIcon.getLayoutParams();
    }

    public void setIconImage(@DrawableRes int resId) {
        mIcon.setImageResource(resId);
    }

    float xInScreen;
    float yInScreen;
    float xDownInScreen;
    float yDownInScreen;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchDownTime = System.currentTimeMillis();
                    mIcon.setImageResource(getResources().getIdentifier("ic_suspension_button", "drawable", CzUtils.getPackageName(mContext)));
                    // Cancels a queued hide so the icon does not collapse while the finger is
                    // down.
                    handler.removeMessages(HIDE_ICON_MESSAGE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mIcon.setImageResource(getResources().getIdentifier("ic_suspension_button", "drawable", CzUtils.getPackageName(mContext)));
                    break;
                case MotionEvent.ACTION_UP:
                    handler.sendEmptyMessageDelayed(HIDE_ICON_MESSAGE, HIDE_ICON_DELAY);
                    if (isOnClickEvent()) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, FWHomePageActivity.class);
                        // Required because mContext may not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }



    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    @Override
    protected boolean isOnClickEvent() {
        // Checked at ACTION_UP: a down at 1000 ms and an up at 1080 ms gives 80 < 100, a tap; an
        // up at 1150 ms counts as a drag.
        return System.currentTimeMillis() - mLastTouchDownTime < TOUCH_TIME_THRESHOLD;
    }
}
