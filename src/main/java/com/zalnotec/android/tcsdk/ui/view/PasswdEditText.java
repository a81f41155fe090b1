/*
 * An EditText that shows an eye icon at its right edge and switches its text between hidden and
 * visible password input when a touch is released over that icon. Every constructor ends in init,
 * which installs the closed-eye icon only when no right-hand compound drawable is already set. On
 * a touch inside the icon, onTouchEvent flips isOpen, redraws the icon through setmDrawableRight,
 * changes the input type and moves the cursor to the end. isOpen is the state that the touch
 * handler and the icon share.
 */
package com.zalnotec.android.tcsdk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zalnotec.android.tcsdk.utils.CzUtils;

public class PasswdEditText extends EditText {

    private Drawable mDrawableRight;  //EditText右侧的图片
    /**
     * False means hidden text and a closed eye, so the first tap on the icon reveals the password.
     */
    private boolean isOpen = false;
    private Context context;

    public PasswdEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be stored before init runs, because setmDrawableRight needs it to
        // resolve the package name for the icon lookup.
        this.context = context;
        init();
    }
    public PasswdEditText(Context context) {
        this(context, null);
        this.context = context;
    }

    public PasswdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        this.context = context;
    }

    private void init() {
        // Index 2 of getCompoundDrawables is the right drawable; the order is left, top, right,
        // bottom.
        mDrawableRight = getCompoundDrawables()[2];
        if (mDrawableRight == null) {
            setmDrawableRight(isOpen);      //设置眼睛图片
        }
    }

    /**
     * 根据密码是否可见设置右侧的眼睛图标
     */
    public void setmDrawableRight(boolean isOpen){
        Drawable drawable ;
        int drawableID ;
        if (!isOpen){
            // The icon is looked up by name in the package from CzUtils.getPackageName, so that
            // package must contain the drawables ic_close_eye and ic_open_eye.
            drawableID = getResources().getIdentifier("ic_close_eye","drawable", CzUtils.getPackageName(context));
        } else {
            drawableID = getResources().getIdentifier("ic_open_eye","drawable", CzUtils.getPackageName(context));
        }

        // getDrawable with a Theme argument exists only from API 21, so older devices fall back to
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(drawableID, null);
        } else {
            drawable = getResources().getDrawable(drawableID);
        }
        mDrawableRight = drawable;
        // setCompoundDrawables draws using the drawable's own bounds, so the icon is given a 15dp
        // square here; without bounds it would not show.
        mDrawableRight.setBounds(0, 0, CzUtils.dip2px(getContext(),15), CzUtils.dip2px(getContext(),15));
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                mDrawableRight, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawable = getCompoundDrawables()[2];
            // The hit area runs from the start of the right drawable region to the inner edge of
            // the right padding. For example, width 300, paddingRight 10 and totalPaddingRight 55
            // accept 245 < x < 290.
            boolean isInnerWidth = event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < (getWidth() - getPaddingRight());
            if (drawable != null && isInnerWidth) {
                isOpen = !isOpen;
                setmDrawableRight(isOpen);
                if (isOpen) {
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // 切换后将EditText光标置于末尾
                setSelection(getText().length());
            }
        }
        // The event is still passed to the superclass, so normal focus and cursor handling happens
        // even after the icon toggles.
        return super.onTouchEvent(event);
    }
}
