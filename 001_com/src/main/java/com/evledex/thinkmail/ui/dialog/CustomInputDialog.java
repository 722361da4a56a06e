package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A text field with a hint, at most maxLength characters, and a cancel and an OK button; the
 * buttons do what their listeners say.
 */
public class CustomInputDialog extends Dialog {

    private final EditText input;

    public CustomInputDialog(Context context, View.OnClickListener cancelListener, View.OnClickListener okListener,
            String hint, String cancelText, String okText, int maxLength, boolean singleLine) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        input = new EditText(context);
        input.setHint(hint);
        input.setSingleLine(singleLine);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        layout.addView(input);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, cancelText, cancelListener));
        buttons.addView(button(context, okText, okListener));
        layout.addView(buttons);
        setContentView(layout);
    }

    private static Button button(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public String getInputText() {
        return input.getText().toString().trim();
    }

    public void setInputText(String text) {
        input.setText(text);
        input.setSelection(input.getText().length());
    }

    public void setInputSelectAll() {
        input.selectAll();
    }
}
