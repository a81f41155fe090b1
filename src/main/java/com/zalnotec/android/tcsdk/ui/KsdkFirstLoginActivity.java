/*
 * Entry screen offering three routes: its three buttons open KsdkFastGameActivity,
 * KsdkFreeRegisterActivity or KsdkLoginActivity through jumpActivity with false, and the close
 * area finishes the screen. It keeps no data; KsdkFastGameActivity finishes it through
 * ActivityUtils after a successful login.
 */
package com.zalnotec.android.tcsdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.utils.CzUtils;

public class KsdkFirstLoginActivity extends SdkBaseActivity {
    private Context mctx;
    private Button button1, button2, button3;
    private RelativeLayout colse;

    @Override
    public int getLayoutId() {
        // Set here so the identifier lookups in initViews have a Context.
        mctx = this;
        return getResources().getIdentifier("activity_ksdk_firstlogin","layout",
                CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        // View ids are resolved by name at runtime; a name missing from the package gives id 0.
        button1 = (Button) findViewById(getResources().getIdentifier("first_login_button1", "id",
                CzUtils.getPackageName(mctx)));
        button2 = (Button) findViewById(getResources().getIdentifier("first_login_button2", "id",
                CzUtils.getPackageName(mctx)));
        button3 = (Button) findViewById(getResources().getIdentifier("first_login_button3", "id",
                CzUtils.getPackageName(mctx)));
        colse = (RelativeLayout) findViewById(getResources().getIdentifier("first_login_colsed", "id",
                CzUtils.getPackageName(mctx)));

    }

    @Override
    public void initListener() {
        colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same false flag is passed for all three destinations.
                jumpActivity(KsdkFastGameActivity.class,false);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpActivity(KsdkFreeRegisterActivity.class,false);
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpActivity(KsdkLoginActivity.class,false);

            }
        });
    }

    /**
     * Left empty: this screen loads nothing and only routes taps.
     */
    @Override
    public void initData() {

    }

    @Override
    public void processClick(View view) {

    }
}
