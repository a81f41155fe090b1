/*
 * Base for the SDK's screens: each subclass gets a title-less full-screen window, orientation and
 * outside-touch rules from ConfigInfo, and registration with ActivityUtils for its lifetime.
 * onCreate drives a fixed template of layout id, then views, listeners and data, in that order.
 * jumpActivity and showToast are shared helpers for moving between screens and showing short
 * messages.
 */
package com.zalnotec.android.tcsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalnotec.android.tcsdk.config.ConfigInfo;
import com.zalnotec.android.tcsdk.tools.ActivityUtils;

/**
 * Base of the SDK screens: no title bar, full screen, registered with ActivityUtils while alive.
 */
public abstract class SdkBaseActivity extends Activity {

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initListener();

    public abstract void initData();

    public abstract void processClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this runs ahead of
        // the layout being set below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (!ConfigInfo.allowPORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setFinishOnTouchOutside(ConfigInfo.touchOUTSIDE);
        ActivityUtils.getInstance().attach(this);
        setContentView(getLayoutId());
        // initViews runs after setContentView so findViewById works, and before initListener and
        // initData, which therefore can use the views it found.
        initViews();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.getInstance().detach(this);
    }

    public void jumpActivity(Class<?> cls, boolean finishThis) {
        jumpActivity(cls, null, finishThis);
    }

    public void jumpActivity(Class<?> cls, Bundle bundle, boolean finishThis) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // The next screen is started first; finishing afterwards takes this one off the back
        // stack.
        if (finishThis) {
            finish();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
