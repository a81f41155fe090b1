/*
 * Shows a modal, non-cancelable prompt that asks whether to go and download an app, using a layout
 * and theme looked up by name at run time. The constructor stores the message, and onCreate builds
 * the view in three steps: initView finds the views, initEvent wires the buttons, and initData
 * fills in the text. Each button first calls its optional listener and then dismisses the dialog,
 * so callers react only through the two listener interfaces.
 */
package com.zalnotec.android.tcsdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.utils.CzUtils;

public class DownloadDailog extends Dialog {
    private onColseOnClickListener onColseOnClickListener;
    private onSureOnClickListener onSureOnClickListener;

    private Button sure;
    private Button cancel;
    private TextView msg_text;
    /**
     * The constructor always overwrites this initial text with its msg argument, so the default is
     * never shown.
     */
    private String msg = "是否前往下载APP？";

    private Context mctx;

    public DownloadDailog(@NonNull Context context, String msg) {
        // The theme id comes from the style named "dialog" in the package CzUtils.getPackageName
        // returns; getIdentifier yields 0 when no such resource exists.
        super(context, context.getResources().getIdentifier("dialog", "style", CzUtils.getPackageName(context)));
        this.mctx = context;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses do not close the dialog, so the two buttons are the only way out.
        this.setCancelable(false);
        setContentView(mctx.getResources().getIdentifier("dailog_download_app", "layout", CzUtils.getPackageName(mctx)));
        // initView has to run first, because initEvent and initData both use the views it assigns
        // and would hit null fields otherwise.
        initView();
        initEvent();
        initData();
    }

    private void initData() {

        msg_text.setText(msg);
    }

    private void initView() {
        sure = findViewById(mctx.getResources().getIdentifier("dailog_download_button_sure", "id", CzUtils.getPackageName(mctx)));
        cancel = findViewById(mctx.getResources().getIdentifier("dailog_download_button_cancel", "id", CzUtils.getPackageName(mctx)));
        msg_text = findViewById(mctx.getResources().getIdentifier("dailog_download_textview_msg", "id", CzUtils.getPackageName(mctx)));

    }

    private void initEvent() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel tells the close listener, as sure tells its own, and closes the dialog.
                if (onColseOnClickListener != null) {
                    onColseOnClickListener.onColseClick();
                }
                DownloadDailog.this.dismiss();

            }
        });
        // The listener runs before dismiss, so a handler that starts a download or an activity
        // still sees the dialog as showing.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSureOnClickListener != null) {
                    onSureOnClickListener.onSureClick();
                }
                DownloadDailog.this.dismiss();
            }
        });
    }

    /**
     * 监听接口回调
     */
    public interface onColseOnClickListener {
        void onColseClick();
    }

    /**
     * Null is allowed and just means the dialog closes without telling anyone; setting a new
     * listener replaces the old one.
     */
    public void setOnColseOnClickListener(onColseOnClickListener onColseOnClickListener) {
        this.onColseOnClickListener = onColseOnClickListener;

    }

    public interface onSureOnClickListener {
        void onSureClick();
    }

    public void setOnSureOnClickListener(onSureOnClickListener onSureOnClickListener) {
        this.onSureOnClickListener = onSureOnClickListener;

    }
}
