/*
 * Shows a non-cancelable loading dialog with a layout and theme found by name, made of a spinning
 * image and a message. The views exist only once onCreate has run, so setAnimation and
 * loaddailogClosed depend on the dialog having been shown first.
 */
package com.zalnotec.android.tcsdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.utils.CzUtils;

public class LoadingDialog extends Dialog {

    private Context mctx;
    private ImageView imageView;
    private RotateAnimation rotate;
    private TextView textView;
    private String msg = "加载中···";

    /**
     * msg always replaces the initial text, and the style named "MyDialogStyle" sets the theme (id
     * 0 if it is missing).
     */
    public LoadingDialog(@NonNull Context context, String msg) {
        super(context, context.getResources().getIdentifier("MyDialogStyle", "style", CzUtils.getPackageName(context)));
        this.mctx = context;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mctx.getResources().getIdentifier("dailog_loading", "layout", CzUtils.getPackageName(mctx)));
        setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // imageView is assigned only here, so it stays null until the dialog is first shown.
        imageView = findViewById(mctx.getResources().getIdentifier("dailog_loading_img", "id", CzUtils.getPackageName(mctx)));
        textView = findViewById(mctx.getResources().getIdentifier("dailog_loading_msg", "id", CzUtils.getPackageName(mctx)));
        textView.setText(msg);
    }

    //隐藏dialog
    public void loaddailogClosed() {
        this.dismiss();
        imageView.clearAnimation();
    }

    /**
     * Same spin as the init dialog but slower, at 1500 ms per turn. It must be called after show,
     * because the view is looked up in onCreate.
     */
    public void setAnimation() {
        rotate = new RotateAnimation(0.0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1500);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        imageView.setAnimation(rotate);
    }
}
