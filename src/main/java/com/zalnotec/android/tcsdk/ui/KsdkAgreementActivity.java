/*
 * Shows an agreement page in a WebView, with a close control that finishes the activity. Layout
 * and view ids are looked up by name at run time through getIdentifier, using the package name
 * from CzUtils, so the resources must exist under exactly these names.
 */
package com.zalnotec.android.tcsdk.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.utils.CzUtils;

public class KsdkAgreementActivity extends SdkBaseActivity{

    private RelativeLayout colosed;
    private WebView webView;

    @Override
    public int getLayoutId() {
        return getResources().getIdentifier("activity_ksdk_agreement","layout", CzUtils.getPackageName(this));
    }

    @Override
    public void initViews() {
        webView = (WebView) findViewById(getResources().getIdentifier("agreement_webView","id", CzUtils.getPackageName(this)));
        colosed = (RelativeLayout) findViewById(getResources().getIdentifier("agreement_colsed","id", CzUtils.getPackageName(this)));
    }

    @Override
    public void initListener() {
        colosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        webView.loadUrl("https://sdk.vendor.example/sdk/kagree");
        // With LOAD_CACHE_ELSE_NETWORK, any cached copy of the page is shown even if it is stale,
        // and the network is used only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    @Override
    public void processClick(View v) {

    }
}
