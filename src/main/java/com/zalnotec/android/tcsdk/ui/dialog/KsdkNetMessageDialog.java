/*
 * Builds, in code, a non-cancelable two-button dialog for network problems: a message on a white
 * rounded panel above a row of two equal-width buttons. Both buttons act on KsdkInitActivity
 * through its static instance: the positive one finishes that activity, and the negative one calls
 * its init. Either button then dismisses the dialog.
 */
package com.zalnotec.android.tcsdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.ui.KsdkInitActivity;
import com.zalnotec.android.tcsdk.utils.CzUtils;
import com.zalnotec.android.tcsdk.utils.Utils;

/**
 * Feature：网络问题弹框 <br/>
 */
public class KsdkNetMessageDialog extends Dialog implements View.OnClickListener {
    /**
     * These fixed ids are given to the buttons so that onClick can tell them apart with a switch.
     */
    private static final int BTN_POSITIVE = 1003;
    private static final int BTN_NEGATIVE = 1004;
    private Context mctx;
    private LinearLayout mainlayout;
    private LinearLayout layout;
    private TextView tvMessage;
    private Button btnPositive;
    private Button btnNegative;
    private String strPositive;
    private String strNegative;
    private String message;

    public KsdkNetMessageDialog(Context c, String message, String strPositive, String strNegative) {
        super(c);
        mctx = c;
        this.message = message;
        this.strPositive = strPositive;
        this.strNegative = strNegative;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before setContentView below, as Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);

        mainlayout = new LinearLayout(mctx);
        mainlayout.setBackground(Utils.createRoundCornerShapeDrawable(5, 0, Color.WHITE));
        mainlayout.setOrientation(LinearLayout.VERTICAL);
        mainlayout.setGravity(Gravity.CENTER);

        this.setContentView(mainlayout);
        LinearLayout.LayoutParams lp;

        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // At a DPI of 320, the message gets margins of 50 px on the left, 60 px on top, 50 px on
        // the right and 50 px on the bottom. At a DPI of 480, these become 75, 90, 75 and 75 px.
        lp.setMargins(CzUtils.getScreenDPI(mctx) * 50 / 320, CzUtils.getScreenDPI(mctx) * 60 / 320, CzUtils.getScreenDPI(mctx) * 50 / 320, CzUtils.getScreenDPI(mctx) * 50 / 320);

        tvMessage = new TextView(mctx);
        tvMessage.setTextSize(14);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextColor(Color.BLACK);
        mainlayout.addView(tvMessage, lp);

        // This inner LinearLayout keeps the default horizontal orientation, so the two buttons sit
        // side by side.
        layout = new LinearLayout(mctx);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(CzUtils.getScreenDPI(mctx) * 15 / 320, 0, CzUtils.getScreenDPI(mctx) * 15 / 320, CzUtils.getScreenDPI(mctx) * 60 / 320);


        mainlayout.addView(layout, lp);

        // Width 0 with weight 1 splits the row equally between the two buttons after the 15-unit
        // side margins.
        lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(CzUtils.getScreenDPI(mctx) * 15 / 320, 0, 15 * CzUtils.getScreenDPI(mctx) / 320, 0);

        btnPositive = new Button(mctx);
        btnPositive.setId(BTN_POSITIVE);
        btnPositive.setText(strPositive);
        btnPositive.setTextSize(18);
        btnPositive.setTextColor(Color.WHITE);
        btnPositive.setBackground(Utils.createRoundCornerShapeDrawable(9 * CzUtils.getScreenDPI(mctx) / 320, 0,
                Color.parseColor("#B7B7B7")));

        layout.addView(btnPositive, lp);

        btnNegative = new Button(mctx);
        btnNegative.setId(BTN_NEGATIVE);
        btnNegative.setText(strNegative);
        btnNegative.setTextSize(18);
        btnNegative.setTextColor(Color.WHITE);
        btnNegative.setBackground(Utils.createRoundCornerShapeDrawable(9 * CzUtils.getScreenDPI(mctx) / 320, 0,
                Color.parseColor("#E4573B")));

        layout.addView(btnNegative, lp);

        // Text and listeners are set only here, so message and button labels are fixed once the
        // dialog is first created.
        tvMessage.setText(message);

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch relies on the ids set above; any other id just falls through to dismiss.
        switch (v.getId()) {
            case BTN_POSITIVE:
                // Reads the static field directly, so KsdkInitActivity must already have set its
                // instance before this button is pressed.
                KsdkInitActivity.instance.finish();

                break;
            case BTN_NEGATIVE:
                // Goes through getInstance and calls init on that activity; the dialog is
                // dismissed right after.
                KsdkInitActivity.getInstance().init();
                break;
            default:
                break;
        }
        // Both branches end here, so the dialog always closes after a button press.
        this.dismiss();

    }

}
