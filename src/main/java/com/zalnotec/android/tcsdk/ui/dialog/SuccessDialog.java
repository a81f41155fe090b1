/*
 * Shows a non-cancelable success message with a close control and an optional go-to-login button,
 * using a layout and theme found by name. The constructor stores the message and whether the
 * button is shown, and onCreate finds the views, wires the clicks and then applies those values.
 * Neither control dismisses the dialog itself; each only calls its listener, so closing is up to
 * the caller.
 */
package com.zalnotec.android.tcsdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.utils.CzUtils;

public class SuccessDialog extends Dialog {
    private onColseOnClickListener onColseOnClickListener;
    private onGoLoginOnClickListener onGoLoginOnClickListener;
    private String msg = "成功";
    /**
     * When this is false the login button is set to GONE and takes no space in the layout; when
     * true it is VISIBLE.
     */
    private boolean show_button = false;

    private Button go_login;
    private RelativeLayout colse;
    private TextView msg_text;
    private Context mctx;

    public SuccessDialog(@NonNull Context context, String msg, boolean show_button) {
        super(context, context.getResources().getIdentifier("dialog", "style", CzUtils.getPackageName(context)));
        this.mctx = context;
        this.msg = msg;
        this.show_button = show_button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses are ignored, so the close control and the listener behind it are the only
        // way to end the dialog.
        this.setCancelable(false);
        setContentView(mctx.getResources().getIdentifier("dailog_success", "layout", CzUtils.getPackageName(mctx)));
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        msg_text.setText(msg);
        // The visibility is applied after the listeners are attached, so a hidden button still
        // keeps its listener.
        if (show_button) {
            go_login.setVisibility(View.VISIBLE);
        } else {
            go_login.setVisibility(View.GONE);
        }
    }

    private void initView() {
        colse = (RelativeLayout) findViewById(mctx.getResources().getIdentifier("dailog_register_success_colse", "id", CzUtils.getPackageName(mctx)));
        go_login = (Button) findViewById(mctx.getResources().getIdentifier("dailog_register_success_gologin", "id", CzUtils.getPackageName(mctx)));
        msg_text = (TextView) findViewById(mctx.getResources().getIdentifier("dailog_textview_success_msg", "id", CzUtils.getPackageName(mctx)));
    }

    private void initEvent() {
        // Unlike the download dialog, the close control here does not call dismiss; with no
        // listener set, tapping it leaves the dialog open.
        colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onColseOnClickListener != null) {
                    onColseOnClickListener.onColseClick();
                }
            }
        });
        go_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGoLoginOnClickListener != null) {
                    onGoLoginOnClickListener.onGoLoginClick();
                }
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
     * Passing null removes the callback; the close tap then has no effect.
     */
    public void setOnColseOnClickListener(onColseOnClickListener onColseOnClickListener) {
        this.onColseOnClickListener = onColseOnClickListener;
    }

    public interface onGoLoginOnClickListener {
        void onGoLoginClick();
    }

    public void setOnGoLoginOnClickListener(onGoLoginOnClickListener onGoLoginOnClickListener) {
        this.onGoLoginOnClickListener = onGoLoginOnClickListener;

    }
}
