package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 选择联系人底部的提交按钮：在原文字后显示已选数量，例如 "确定(3)"，未选时不可点
 */
public class MultipleTextView extends TextView {

    private CharSequence baseText;

    public MultipleTextView(Context context) {
        super(context);
    }

    public MultipleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void selNumChange(int count, boolean allowEmpty) {
        if (baseText == null) {
            baseText = getText();
        }
        setText(count > 0 ? baseText + "(" + count + ")" : baseText);
        setEnabled(count > 0 || allowEmpty);
    }
}
