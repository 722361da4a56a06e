package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A titled message with a left button (only when a left text is given) and a right button. A
 * button does what its listener says, if it has one, and closes the dialog; a dialog that may
 * not be cancelled stays until a button is pressed.
 */
public class CustomContentDialog2 extends Dialog {

    public CustomContentDialog2(Context context, View.OnClickListener leftListener,
            View.OnClickListener rightListener, String message, String title, String leftText,
            String rightText, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        layout.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        if (leftText != null) {
            buttons.addView(button(context, leftText, leftListener));
        }
        buttons.addView(button(context, rightText, rightListener));
        layout.addView(buttons);
        setContentView(layout);
    }

    private Button button(Context context, String text, final View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return button;
    }
}
