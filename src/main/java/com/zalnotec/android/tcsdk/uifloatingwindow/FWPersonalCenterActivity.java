/*
 * Shows a personal-center panel whose rows each open another floating-window screen through
 * jumpActivity, while back and close simply finish it. initData sizes the panel to a square with
 * the shorter screen side and fills in the stored user name and, if present, the mobile number.
 * Switching user notifies the registered Delegate listener, removes the floating view and opens
 * the login screen.
 */
package com.zalnotec.android.tcsdk.uifloatingwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.call.Delegate;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.ui.KsdkLoginActivity;
import com.zalnotec.android.tcsdk.utils.CzUtils;

public class FWPersonalCenterActivity extends SdkBaseActivity {

    /**
     * Set in getLayoutId and used by every later resource lookup, so getLayoutId must run before
     * initViews and initData.
     */
    private Context mctx;
    private TextView textView_moblie;
    private RelativeLayout back;
    private RelativeLayout colsed;
    private RelativeLayout go_sub_admin;
    private RelativeLayout go_password_edit;
    private RelativeLayout go_pay_password_edit;
    private RelativeLayout go_mobile_change;
    private RelativeLayout go_real_name;
    private TextView switch_user;
    private TextView go_mobile_text;
    private LinearLayout linearLayout;
    private int screenWidth;
    private int screenHeight;
    @Override
    public int getLayoutId() {
        mctx = this;
        return getResources().getIdentifier("activity_floating_window_personal_center", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        // Each view is found by its resource name through getIdentifier, so the layout must define
        // all of these ids.
        linearLayout= (LinearLayout) findViewById(getResources().getIdentifier("fw_center_linearLayout", "id", CzUtils.getPackageName(mctx)));
        textView_moblie= (TextView) findViewById(getResources().getIdentifier("fw_center_textView_mobile", "id", CzUtils.getPackageName(mctx)));
        back= (RelativeLayout) findViewById(getResources().getIdentifier("fw_center_back", "id", CzUtils.getPackageName(mctx)));
        colsed= (RelativeLayout) findViewById(getResources().getIdentifier("fw_center_colsed", "id", CzUtils.getPackageName(mctx)));
        go_sub_admin= (RelativeLayout) findViewById(getResources().getIdentifier("fw_center_go_sub_admin", "id", CzUtils.getPackageName(mctx)));
        go_password_edit= (RelativeLayout) findViewById(getResources().getIdentifier("fw_center_go_password_edit", "id", CzUtils.getPackageName(mctx)));
        go_pay_password_edit= (RelativeLayout) findViewById(getResources().getIdentifier("fw_center_go_pay_password_edit", "id", CzUtils.getPackageName(mctx)));
        go_mobile_change= (RelativeLayout) findViewById(getResources().getIdentifier("fw_center_go_mobile_change", "id", CzUtils.getPackageName(mctx)));
        go_real_name= (RelativeLayout) findViewById(getResources().getIdentifier("fw_center_go_real_name", "id", CzUtils.getPackageName(mctx)));
        switch_user= (TextView) findViewById(getResources().getIdentifier("fw_center_switch_user", "id", CzUtils.getPackageName(mctx)));
        go_mobile_text= (TextView) findViewById(getResources().getIdentifier("fw_center_go_mobile_text", "id", CzUtils.getPackageName(mctx)));
    }

    @Override
    public void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        colsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        go_sub_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sub-screens pass false to jumpActivity, and only the login jump under
                // switch_user passes true.
                jumpActivity(FWSubAdminActivity.class,false);
            }
        });
        go_password_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(FWPasswordEditActivity.class,false);
            }
        });
        go_pay_password_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(FWPayPasswordEditActivity.class,false);
            }
        });
        go_mobile_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored mobile that is non-null and non-empty leads to the change flow. A null
                // or empty one leads to the bind flow instead.
                if (KSDKMsgUtil.getMobile(mctx) != null && !KSDKMsgUtil.getMobile(mctx).equals("")) {
                    jumpActivity(FWMobileChange1Activity.class,false);
                } else {
                    jumpActivity(FWMobileBindActivity.class,false);
                }
            }
        });
        go_real_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(FWRealNameActivity.class,false);
            }
        });
        switch_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Delegate listener is called before the floating view is removed and the
                // login screen opens, and this line assumes Delegate.listener has been set.
                Delegate.listener.callback(1004,"","",0,"用户切换账号");
                FloatingView.get().remove();
                jumpActivity(KsdkLoginActivity.class,true);
            }
        });

    }

    @Override
    public void initData() {
        // Despite the field name, this shows the stored user name, not the mobile number.
        textView_moblie.setText(KSDKMsgUtil.getUserName(mctx));
        screenHeight = CzUtils.getScreenHeight(mctx);
        screenWidth = CzUtils.getScreenWidth(mctx);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        // Portrait when width is less than height. Both sides use the shorter dimension, so a
        // 1920x1080 landscape screen gives a 1080x1080 panel.
        if (screenWidth < screenHeight) {
            //竖屏
            linearParams.height = screenWidth;
            linearParams.width = screenWidth;
        } else {
            //横屏
            linearParams.height = screenHeight;
            linearParams.width = screenHeight;
        }
        linearLayout.setLayoutParams(linearParams);
        // Without a stored mobile the label keeps the text set in the layout.
        if (KSDKMsgUtil.getMobile(mctx) != null && !KSDKMsgUtil.getMobile(mctx).equals("")) {
            go_mobile_text.setText(KSDKMsgUtil.getMobile(mctx));
        }
    }

    @Override
    public void processClick(View v) {

    }
}
