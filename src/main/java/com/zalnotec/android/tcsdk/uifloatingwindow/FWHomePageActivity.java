/*
 * Shows the floating-window home page: a square panel of shortcut tiles plus a leftover strip that
 * closes the page when tapped. The layout is resolved by name, then initViews binds the views,
 * initListener wires each tile, and initData sizes both regions from the screen size. Most tiles
 * open another floating-window screen. Switching user notifies the Delegate listener, removes the
 * floating button and opens login. The strategy and message tiles share one dialog path: it either
 * launches a fixed companion package when installed or offers its download page in a browser.
 */
package com.zalnotec.android.tcsdk.uifloatingwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.call.Delegate;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.ui.KsdkLoginActivity;
import com.zalnotec.android.tcsdk.ui.dialog.DownloadDailog;
import com.zalnotec.android.tcsdk.utils.CzUtils;

public class FWHomePageActivity extends SdkBaseActivity {

    /**
     * Set to this activity in getLayoutId. Every resource lookup and utility call below reads it,
     * so getLayoutId must have run before initViews, initListener or initData.
     */
    private Context mctx;
    private RelativeLayout relativeLayout;
    private LinearLayout linearLayout;
    private TextView mobile;
    private RelativeLayout go_center;
    private RelativeLayout go_contact;
    private RelativeLayout go_cp_list;
    private RelativeLayout go_gf_list;
    private TextView switch_user;
    private RelativeLayout go_wall;
    private RelativeLayout go_msg;
    private RelativeLayout go_strategy;
    /**
     * Screen size in pixels, filled in initData. Comparing width with height picks the portrait or
     * landscape arrangement here and in showDownloadDailog.
     */
    private int screenHeight;
    private int screenWidth;

    @Override
    public int getLayoutId() {
        mctx = this;
        // Layouts and view ids are looked up by name in the package CzUtils reports, not through
        // generated R constants. getIdentifier returns 0 when a name is not found.
        return getResources().getIdentifier("activity_floating_window_page", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        linearLayout = (LinearLayout) findViewById(getResources().getIdentifier("fw_page_linearLayout", "id", CzUtils.getPackageName(mctx)));
        relativeLayout = (RelativeLayout) findViewById(getResources().getIdentifier("fw_page_relativeLayout", "id", CzUtils.getPackageName(mctx)));
        mobile = (TextView) findViewById(getResources().getIdentifier("fw_page_textView_mobile", "id", CzUtils.getPackageName(mctx)));
        go_center = (RelativeLayout) findViewById(getResources().getIdentifier("fw_page_go_center", "id", CzUtils.getPackageName(mctx)));
        go_contact = (RelativeLayout) findViewById(getResources().getIdentifier("fw_page_go_contact", "id", CzUtils.getPackageName(mctx)));
        go_cp_list = (RelativeLayout) findViewById(getResources().getIdentifier("fw_page_go_cp_list", "id", CzUtils.getPackageName(mctx)));
        go_gf_list = (RelativeLayout) findViewById(getResources().getIdentifier("fw_page_go_gf_list", "id", CzUtils.getPackageName(mctx)));
        switch_user = (TextView) findViewById(getResources().getIdentifier("fw_page_switch_user", "id", CzUtils.getPackageName(mctx)));
        go_wall = (RelativeLayout) findViewById(getResources().getIdentifier("fw_page_go_wall", "id", CzUtils.getPackageName(mctx)));
        go_msg = (RelativeLayout) findViewById(getResources().getIdentifier("fw_page_go_msg", "id", CzUtils.getPackageName(mctx)));
        go_strategy = (RelativeLayout) findViewById(getResources().getIdentifier("fw_page_go_strategy", "id", CzUtils.getPackageName(mctx)));
    }

    @Override
    public void initListener() {
        // relativeLayout is the region left over beside the square panel, so a tap outside the
        // tiles closes this page.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        go_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(FWPersonalCenterActivity.class, false);
            }
        });
        go_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(FWContactActivity.class, false);
            }
        });
        go_cp_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(FWCpListActivity.class, false);
            }
        });
        go_gf_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(FWGfListActivity.class, false);
            }
        });
        switch_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Delegate listener hears about the account switch, with event code 1004,
                // before the floating button is removed and the login screen opens.
                Delegate.listener.callback(1004, "", "", 0, "用户切换账号");
                FloatingView.get().remove();
                jumpActivity(KsdkLoginActivity.class, true);
            }
        });
        go_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pay status of 0 sends the user to set up a pay password first. Any other value
                // opens the wall screen directly.
                if (KSDKMsgUtil.getPayStatus(mctx) == 0) {
                    jumpActivity(FWPayPasswordEditActivity.class, false);
                }else {
                    jumpActivity(FWWallActivity.class, false);
                }
            }
        });
        // The strategy and message tiles both go through isGoDownload, so they show the same
        // prompt and take the same action.
        go_strategy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGoDownload();
            }
        });
        go_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGoDownload();

            }
        });
    }

    /**
     * Chooses the prompt and what confirming does. If the companion package is installed, the
     * dialog offers to open it; otherwise it offers to download it.
     */
    private void isGoDownload() {
        if (isAppInstall(mctx)) {
            showDownloadDailog("是否前往APP？", false);
        } else {
            showDownloadDailog("是否前往下载APP？", true);
        }
    }

    private void showDownloadDailog(String content, final boolean isDownload) {
        DownloadDailog downloadDailog = new DownloadDailog(mctx, content);
        Window dialogWindow = downloadDailog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // In portrait the dialog sits at the bottom, centred horizontally by gravity, 35dp above
        // the edge. In landscape it is bottom-left, shifted right to centre a 270dp span in the
        // left square panel. Example: screenHeight 1080 px at density 3 gives (1080 - 810) / 2 =
        // 135 px.
        if (screenWidth < screenHeight) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.x = 0; // 新位置X坐标
            lp.y = CzUtils.dip2px(mctx, 35); // 新位置Y坐标
        } else {
            dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            lp.x = (screenHeight - CzUtils.dip2px(mctx, 270)) / 2; // 新位置X坐标
            lp.y = CzUtils.dip2px(mctx, 35); // 新位置Y坐标
        }
        dialogWindow.setAttributes(lp);
        downloadDailog.show();
        downloadDailog.setOnSureOnClickListener(new DownloadDailog.onSureOnClickListener() {
            @Override
            public void onSureClick() {
                // isDownload is captured as final. true opens the download page in a browser
                // chooser, and false starts the launcher activity of the installed package.
                if (isDownload) {
                    openBrowser(mctx, "http://www.gamehub.example");
                } else {
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.app.tcyouwan"));
                }
            }
        });
    }

    @Override
    public void processClick(View v) {

    }

    @Override
    public void initData() {
        // The panel takes the shorter screen side in both directions and relativeLayout gets what
        // remains. Portrait 1080x1920 gives a 1080x1080 panel and a 1080x840 strip; landscape
        // 1920x1080 gives a 1080x1080 panel and an 840x1080 strip.
        mobile.setText(KSDKMsgUtil.getUserName(mctx));
        screenHeight = CzUtils.getScreenHeight(mctx);
        screenWidth = CzUtils.getScreenWidth(mctx);
        // These casts require both views to sit directly inside a RelativeLayout parent; any other
        // parent type throws ClassCastException here.
        RelativeLayout.LayoutParams linearLayout_layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayout_layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        //如果screenWidth小于screenHeight 证明是竖屏，否则是横屏
        if (screenWidth < screenHeight) {
            linearLayout_layoutParams.height = screenWidth;
            linearLayout_layoutParams.width = screenWidth;
            relativeLayout_layoutParams.height = screenHeight - screenWidth;
            relativeLayout_layoutParams.width = screenWidth;
        } else {
            linearLayout_layoutParams.height = screenHeight;
            linearLayout_layoutParams.width = screenHeight;
            relativeLayout_layoutParams.height = screenHeight;
            relativeLayout_layoutParams.width = screenWidth - screenHeight;
        }
        linearLayout.setLayoutParams(linearLayout_layoutParams);
        relativeLayout.setLayoutParams(relativeLayout_layoutParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * getPackageInfo throws when the package is absent. The exception is swallowed, packageInfo
     * stays null and the method returns false.
     */
    public boolean isAppInstall(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.app.tcyouwan", 0);
        } catch (Exception e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a VIEW intent for the URL and starts a chooser only when some activity resolves it,
     * which avoids ActivityNotFoundException. With no handler it shows a toast instead.
     */
    public void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // 有其他应用可以处理该意图
            intent.resolveActivity(context.getPackageManager());
            // 唤醒选择界面
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            showToast("链接错误或无浏览器");
        }
    }
}
