/*
 * Shows an announcement page in a transparent WebView, with a close control and a button that both
 * leave the page the same way. Before finishing, each one adds the floating view back when
 * KSDKMsgUtil.getSuspend returns 1. Loading stops on any SSL error, and key presses are not passed
 * on to the superclass.
 */
package com.zalnotec.android.tcsdk.ui;

import android.graphics.Color;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.utils.CzUtils;

/**
 * 活动公告页
 */
public class KsdkUpEventsActivity extends SdkBaseActivity {

    private RelativeLayout colsed;
    private WebView webView;
    private Button button;

    @Override
    public int getLayoutId() {
        return getResources().getIdentifier("activity_ksdk_upcoming_events", "layout", CzUtils.getPackageName(this));
    }

    @Override
    public void initViews() {
        webView = (WebView) findViewById(getResources().getIdentifier("upcoming_events_web", "id", CzUtils.getPackageName(this)));
        colsed = (RelativeLayout) findViewById(getResources().getIdentifier("upcoming_events_colsed", "id", CzUtils.getPackageName(this)));
        button = (Button) findViewById(getResources().getIdentifier("upcoming_events_button", "id", CzUtils.getPackageName(this)));
    }

    @Override
    public void processClick(View v) {

    }

    @Override
    public void initListener() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating view is added back only when the suspend value is exactly 1; any
                // other value just closes the page.
                if(KSDKMsgUtil.getSuspend(KsdkUpEventsActivity.this) == 1) {
                    FloatingView.get().add();
                }
                finish();
            }
        });
        colsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same handling as the button above, so the two exits behave the same.
                if(KSDKMsgUtil.getSuspend(KsdkUpEventsActivity.this) == 1) {
                    FloatingView.get().add();
                }
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // A transparent background lets the layout behind the WebView show through wherever the
        // page draws nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() stops the load on an SSL error instead of going ahead, so the notice
                // stays blank if the certificate check fails.
                handler.cancel();
            }
        });
        webView.loadUrl("https://sdk.mobilegame.example/sdk/notice/klwbuy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 不交给父类处理，按键（包括返回键）不关闭页面
        return false;
    }
}
