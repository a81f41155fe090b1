/*
 * A six-cell payment PIN entry built from a layout that is inflated by resource name. Each
 * character typed into the EditText is moved into the codes list and the field is cleared. The
 * delete key removes the last entry. After every change, showCode fills the six TextViews,
 * setColor highlights the underline of the next cell, and callBack tells the listener either that
 * input is complete, with the joined code, or that input changed. The layout item_pay_password
 * must contain every pay_password_* id that initView looks up.
 */
package com.zalnotec.android.tcsdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.ArrayList;
import java.util.List;

public class PayPassword extends RelativeLayout {

    private Context context;
    private TextView tv_code1;
    private TextView tv_code2;
    private TextView tv_code3;
    private TextView tv_code4;
    private TextView tv_code5;
    private TextView tv_code6;
    private View v1;
    private View v2;
    private View v3;
    private View v4;
    private View v5;
    private View v6;
    private EditText et_code;
    /**
     * Holds the entries in typing order, at most six. Each element is the whole field text at that
     * moment, which is usually one character but can be longer if several characters arrive at
     * once.
     */
    private List<String> codes = new ArrayList<>();
    private InputMethodManager imm;

    public PayPassword(Context context) {
        super(context);
        this.context = context;
        loadView();
    }

    public PayPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView();
    }

    private void loadView() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passing this as the root attaches the inflated layout as a child of this RelativeLayout,
        // so the later findViewById calls search it.
        View view = LayoutInflater.from(context).inflate(getResources().getIdentifier("item_pay_password", "layout", CzUtils.getPackageName(context)), this);
        initView(view);
        initEvent();
    }

    private void initView(View view) {
        // All views are resolved by their resource names at runtime; a name missing from the
        // layout leaves its field without a matching view.
        tv_code1 = view.findViewById(getResources().getIdentifier("pay_password_code1", "id", CzUtils.getPackageName(context)));
        tv_code2 = view.findViewById(getResources().getIdentifier("pay_password_code2", "id", CzUtils.getPackageName(context)));
        tv_code3 = view.findViewById(getResources().getIdentifier("pay_password_code3", "id", CzUtils.getPackageName(context)));
        tv_code4 = view.findViewById(getResources().getIdentifier("pay_password_code4", "id", CzUtils.getPackageName(context)));
        tv_code5 = view.findViewById(getResources().getIdentifier("pay_password_code5", "id", CzUtils.getPackageName(context)));
        tv_code6 = view.findViewById(getResources().getIdentifier("pay_password_code6", "id", CzUtils.getPackageName(context)));
        et_code = view.findViewById(getResources().getIdentifier("pay_password_et_code", "id", CzUtils.getPackageName(context)));

        v1 = view.findViewById(getResources().getIdentifier("pay_password_v1", "id", CzUtils.getPackageName(context)));
        v2 = view.findViewById(getResources().getIdentifier("pay_password_v2", "id", CzUtils.getPackageName(context)));
        v3 = view.findViewById(getResources().getIdentifier("pay_password_v3", "id", CzUtils.getPackageName(context)));
        v4 = view.findViewById(getResources().getIdentifier("pay_password_v4", "id", CzUtils.getPackageName(context)));
        v5 = view.findViewById(getResources().getIdentifier("pay_password_v5", "id", CzUtils.getPackageName(context)));
        v6 = view.findViewById(getResources().getIdentifier("pay_password_v6", "id", CzUtils.getPackageName(context)));

    }

    private void initEvent() {
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText("") below fires afterTextChanged again with empty text; this length
                // check makes that nested call do nothing.
                if (s != null && s.length() > 0) {
                    et_code.setText("");
                    // Once six entries are stored, further input is still cleared from the field
                    // but is dropped.
                    if (codes.size() < 6) {
                        codes.add(s.toString());
                        showCode();
                    }
                }
            }
        });

        et_code.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so one press removes one entry instead of two. The
                // event is consumed only when something was removed; with an empty list, false
                // lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (codes.size() > 0) {
                        codes.remove(codes.size() - 1);
                        showCode();
                        return true;
                    }
                }
                return false;
            }
        });

    }


    /**
     * Cells at or beyond the list size are set to an empty string, which clears digits left over
     * after a delete. For example, codes ["1","2","3"] fill cells 1–3 and blank cells 4–6.
     */
    private void showCode() {
        String code1 = "";
        String code2 = "";
        String code3 = "";
        String code4 = "";
        String code5 = "";
        String code6 = "";

        if (codes.size() >= 1) {
            code1 = codes.get(0);
        }
        if (codes.size() >= 2) {
            code2 = codes.get(1);
        }
        if (codes.size() >= 3) {
            code3 = codes.get(2);
        }
        if (codes.size() >= 4) {
            code4 = codes.get(3);
        }
        if (codes.size() >= 5) {
            code5 = codes.get(4);
        }
        if (codes.size() >= 6) {
            code6 = codes.get(5);
        }

        tv_code1.setText(code1);
        tv_code2.setText(code2);
        tv_code3.setText(code3);
        tv_code4.setText(code4);
        tv_code5.setText(code5);
        tv_code6.setText(code6);
        setColor();
        callBack();
    }

    /**
     * Every underline is first reset to grey, and then the underline of the next cell to fill is
     * highlighted. Size 0 highlights v1 and size 3 highlights v4. Sizes 5 and 6 both highlight v6,
     * so a full code keeps the last cell marked.
     */
    private void setColor() {

        int defaultColor = Color.parseColor("#999999");
        int selectColor = Color.parseColor("#00acb2");

        v1.setBackgroundColor(defaultColor);
        v2.setBackgroundColor(defaultColor);
        v3.setBackgroundColor(defaultColor);
        v4.setBackgroundColor(defaultColor);
        v5.setBackgroundColor(defaultColor);
        v6.setBackgroundColor(defaultColor);

        if (codes.size() == 0) {
            v1.setBackgroundColor(selectColor);
        }
        if (codes.size() == 1) {
            v2.setBackgroundColor(selectColor);
        }
        if (codes.size() == 2) {
            v3.setBackgroundColor(selectColor);
        }
        if (codes.size() == 3) {
            v4.setBackgroundColor(selectColor);
        }
        if (codes.size() == 4) {
            v5.setBackgroundColor(selectColor);
        }
        if (codes.size() >= 5) {
            v6.setBackgroundColor(selectColor);
        }
    }

    /**
     * Runs after each change, including deletes. When there are exactly six entries, onSucess
     * receives the joined code, for example "123456"; otherwise onInput fires. With no listener
     * set, nothing happens.
     */
    private void callBack() {
        if (onInputListener == null) {
            return;
        }
        if (codes.size() == 6) {
            onInputListener.onSucess(getPhoneCode());
        } else {
            onInputListener.onInput();
        }
    }

    private OnInputListener onInputListener;

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public interface OnInputListener {
        void onSucess(String code);

        void onInput();
    }

    /**
     * Does nothing if the input manager or the field is missing. Otherwise the keyboard request is
     * posted to run 200 ms later on the field instead of immediately.
     */
    public void showSoftInput() {
        if (imm != null) {
            if (null != et_code) {
                et_code.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(et_code, 0);
                    }
                }, 200);

            }

        }
    }

    /**
     * Concatenates the entries in order, and returns an empty string when there are none.
     */
    public String getPhoneCode() {
        StringBuilder builder = new StringBuilder();
        for (String str : codes) {
            builder.append(str);
        }
        return builder.toString();
    }

}
