/*
 * Shows a contact panel with back and close controls and three entries: one opens a fixed
 * group-join URI, one opens a chat URI and one opens the dialer with a fixed number. getLayoutId
 * stores the activity in mctx, and every later resource lookup goes through it, so getLayoutId has
 * to run before initViews, and initListener and initData then need the views initViews found.
 * initData makes the content panel a square whose side is the shorter screen edge. A failed launch
 * shows a toast, except the dialer entry, which copies the number to the clipboard instead.
 */
package com.zalnotec.android.tcsdk.uifloatingwindow;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.utils.CzUtils;

public class FWContactActivity extends SdkBaseActivity {
    /**
     * Set in getLayoutId and passed to every getIdentifier lookup by package name.
     */
    private Context mctx;
    private RelativeLayout back;
    private RelativeLayout colsed;
    private LinearLayout linearLayout;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout qqq;
    private RelativeLayout qq;
    private RelativeLayout call;

    @Override
    public int getLayoutId() {
        mctx = this;
        // Resources are found by name at runtime rather than through generated constants, so a
        // missing name yields id 0 instead of a build error.
        return getResources().getIdentifier("activity_floating_window_contact", "layout",
                CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        back = (RelativeLayout) findViewById(getResources().getIdentifier("fw_contact_back", "id",
                CzUtils.getPackageName(mctx)));
        colsed = (RelativeLayout) findViewById(getResources().getIdentifier("fw_contact_colsed",
                "id", CzUtils.getPackageName(mctx)));
        linearLayout = (LinearLayout) findViewById(getResources().getIdentifier("fw_contact_linearLayout",
                "id", CzUtils.getPackageName(mctx)));
        qqq = (RelativeLayout) findViewById(getResources().getIdentifier("fw_contact_RelativeLayout_qqq",
                "id", CzUtils.getPackageName(mctx)));
        qq = (RelativeLayout) findViewById(getResources().getIdentifier("fw_contact_RelativeLayout_qq",
                "id", CzUtils.getPackageName(mctx)));
        call = (RelativeLayout) findViewById(getResources().getIdentifier("fw_contact_RelativeLayout_call",
                "id", CzUtils.getPackageName(mctx)));

    }

    @Override
    public void initListener() {

        // Back and close do the same thing: they only finish the activity.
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
        qqq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent has data but no action; startActivity throws when no installed app
                // handles the URI, and the catch turns that into a toast.
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DGROUP_KEY_PLACEHOLDER"));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    showToast(" 未安装手Q或安装的版本不支持");
                }
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The intent is built inside the try, so a failure while parsing the URI also
                    // ends in the toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("请先安装QQ！");
                }
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call
                    // itself, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "10000000000"));
                    startActivity(intent);
                } catch (Exception e) {
                    // With no dialer the number is copied, so the user can still call it.
                    plainText("10000000000");
                }
            }
        });
    }

    @Override
    public void initData() {
        screenHeight = CzUtils.getScreenHeight(mctx);
        screenWidth = CzUtils.getScreenWidth(mctx);
        // The cast needs the panel's parent to be a RelativeLayout; any other parent type throws
        // ClassCastException here.
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        // The side is the shorter edge: on a 1080 by 1920 screen the panel becomes 1080 by 1080,
        // and on 1920 by 1080 it is also 1080 by 1080.
        if (screenWidth < screenHeight) {
            layoutParams.height = screenWidth;
            layoutParams.width = screenWidth;
        } else {
            layoutParams.height = screenHeight;
            layoutParams.width = screenHeight;
        }
        // Setting the params again requests a layout pass, so the new size takes effect.
        linearLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void processClick(View view) {

    }

    /**
     * Puts the text on the system clipboard as plain text under a fixed label, then confirms with
     * a toast.
     */
    private void plainText(String text) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context
                .CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("Label", text);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        showToast("已复制");
    }
}
