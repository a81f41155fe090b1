/*
 * Builds in code a white square card with a logo, a dashed divider, a registration-success line,
 * and account and password rows. The rows' values stay empty until saveTextUserPwd is called. The
 * constructor creates the whole view tree. saveTextUserPwd only writes into the two value
 * TextViews. Pixel sizes are scaled by CzUtils.getScreenDPI(mctx)/320, so the given numbers are
 * pixels at a density of 320.
 */
package com.zalnotec.android.tcsdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.utils.CzUtils;

public class UserMsgSaveLinearLayout extends LinearLayout {
    private Context mctx;
    private LinearLayout main;
    private TextView title;
    private ImageView titlelogo;
    private TextView title1;
    private LinearLayout layout2;
    private LinearLayout layout1;
    private LinearLayout layout3;
    private TextView bottom;
    private TextView user;
    private TextView pwd;
    private TextView username;
    private TextView password;
    private LinearLayout layout0;
    private TextView text_sm;
    private TextView text_remind;


    public UserMsgSaveLinearLayout(Context context) {
        super(context);
        this.mctx=context;
        main = new LinearLayout(mctx);
        main.setOrientation(VERTICAL);
        main.setGravity(Gravity.CENTER_HORIZONTAL);
        main.setBackgroundColor(Color.WHITE);
        // The multiplication is done before the integer division, so a density of 480 gives
        // 400*480/320 = 600 px and 240 gives 300 px. Dividing 480/320 first would truncate to 1.
        addView(main,400 *CzUtils.getScreenDPI(mctx)/320,400*CzUtils.getScreenDPI(mctx)/320);

        title = new TextView(mctx);
        title.setText("示例平台账号保存");
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout3 = new LinearLayout(mctx);
        main.addView(layout3,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        titlelogo = new ImageView(mctx);
        // The logo is found by name in mctx.getPackageName(), not through CzUtils.getPackageName
        // as in the other views, and uses the single-argument getDrawable.
        titlelogo.setImageDrawable(mctx.getResources().getDrawable(mctx.getResources().getIdentifier("ic_klw","drawable", mctx.getPackageName())));
        // The logo is 200x56 and has a 30 margin on its left and top, all scaled; at a density of
        // 320 these are exact pixels.
        LayoutParams layoutParams1 = new LayoutParams(200*CzUtils.getScreenDPI(mctx)/320,56*CzUtils.getScreenDPI(mctx)/320);
        layoutParams1.setMargins(30*CzUtils.getScreenDPI(mctx)/320,30*CzUtils.getScreenDPI(mctx)/320,0,0);
        layout3.addView(titlelogo,layoutParams1);

        title1 = new TextView(mctx);
        title1.setText("-----------------------------------");
        title1.setTextColor(0xFFAAAAAA);
        title1.setTypeface(Typeface.DEFAULT_BOLD);
        main.addView(title1,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        text_remind = new TextView(mctx);
        text_remind.setText("恭喜您注册成功");
        text_remind.setTextColor(Color.BLACK);
        text_remind.setTextSize(12);
        main.addView(text_remind,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        // A vertical column: the explanation line, then two horizontal rows that each pair a 12sp
        // label with a value TextView.
        layout0 = new LinearLayout(mctx);
        layout0.setOrientation(VERTICAL);
        main.addView(layout0,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        text_sm = new TextView(mctx);
        text_sm.setText("  请妥善保管您的账号信息,您的账号如下:");
        text_sm.setTextSize(12);
        text_sm.setTextColor(Color.BLACK);
        layout0.addView(text_sm,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        layout1 = new LinearLayout(mctx);
        layout1.setOrientation(HORIZONTAL);
        layout0.addView(layout1,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        user= new TextView(mctx);
        user.setText("  账号:");
        user.setTextSize(12);
        user.setTextColor(Color.BLACK);
        layout1.addView(user,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Starts empty and keeps the default text size, unlike its 12sp label; saveTextUserPwd
        // fills it.
        username = new TextView(mctx);
        username.setTextColor(Color.BLACK);
        layout1.addView(username,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        layout2 = new LinearLayout(mctx);
        layout2.setOrientation(HORIZONTAL);
        layout0.addView(layout2,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        pwd = new TextView(mctx);
        pwd.setText("  密码:");
        pwd.setTextSize(12);
        pwd.setTextColor(Color.BLACK);
        layout2.addView(pwd,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        password = new TextView(mctx);
        password.setTextColor(Color.BLACK);
        layout2.addView(password,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);


        // A 36sp line of spaces that only adds blank height at the bottom of the card.
        bottom =new TextView(mctx);
        bottom.setTextSize(36);
        bottom.setText("          ");
        main.addView(bottom,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);


    }
    /**
     * The parameters user and pwd hide the label fields of the same names, so inside this method
     * they are the account strings. The password is displayed as plain text.
     */
    public void saveTextUserPwd(String user, String pwd){
        username.setText(user);
        password.setText(pwd);
    }
}
