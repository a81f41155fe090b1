/*
 * Builds a full-window, non-cancelable progress dialog entirely in code: a transparent window
 * sized to the given width and height, with a centred loading icon above a bold white caption.
 * Sizes and margins are scaled from the screen DPI relative to 320. Callers start and stop the
 * icon's spin with setAnimation and stopAnimation.
 */
package com.zalnotec.android.tcsdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.utils.CzUtils;

public class InitProgressDialog extends Dialog {

    private Context mctx;
    private LinearLayout mainlayout;

    private ImageView imageview;
    private LinearLayout layout;
    private RotateAnimation rotate;
    private TextView textview;

    public InitProgressDialog(Context context, int w, int h) {
        super(context);
        mctx = context;

        // Neither outside taps nor the back key close this dialog, so the owner must dismiss it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        // Window features must be requested before any content view is set, which happens a few
        // lines below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // w and h are taken as pixels, or as one of the LayoutParams size constants, for the
        // window itself.
        this.getWindow().setLayout(w, h);

        this.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        mainlayout = new LinearLayout(mctx);
        mainlayout.setBackgroundColor(Color.TRANSPARENT);

        setContentView(mainlayout);
        mainlayout.setGravity(Gravity.CENTER);

        layout = new LinearLayout(mctx);
        layout.setGravity(Gravity.CENTER);

        mainlayout.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp;
        // The 66-unit icon is scaled by DPI/320 with integer division; at a DPI of 240 it is
        // 66*240/320 = 49 px, since 49.5 is truncated.
        lp = new LinearLayout.LayoutParams((66 * CzUtils.getScreenDPI(mctx) / 320), (66 * CzUtils.getScreenDPI(mctx) / 320));
        lp.setMargins(0, 20 * CzUtils.getScreenDPI(mctx) / 320, 0, 20 * CzUtils.getScreenDPI(mctx) / 320);

        imageview = new ImageView(mctx);
        imageview.setImageDrawable(mctx.getResources().getDrawable(mctx.getResources().getIdentifier("ic_init_loading", "drawable", mctx.getPackageName())));

        layout.addView(imageview, lp);


        textview = new TextView(mctx);
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20 * CzUtils.getScreenDPI(mctx) / 320, 0, 0);

        textview.setText("正在初始化...");
        textview.setTextSize(15);
        textview.setTextColor(Color.WHITE);
        textview.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(textview, lp);
    }

    /**
     * Sets a linear, endlessly repeating 0 to 360 degree turn around the icon's centre, one turn
     * per 1000 ms. The image view is created in the constructor, so this can be called at any time
     * after construction.
     */
    public void setAnimation() {
        rotate = new RotateAnimation(0.0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        imageview.setAnimation(rotate);

    }

    /**
     * Removes the rotation set by setAnimation and leaves the icon at rest.
     */
    public void stopAnimation() {

        imageview.clearAnimation();
    }
}
