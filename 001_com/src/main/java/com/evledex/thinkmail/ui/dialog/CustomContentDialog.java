package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with an OK button and, when a cancel text is given, a cancel button. A button
 * does what its listener says, if it has one, and closes the dialog.
 */
public class CustomContentDialog extends Dialog {

    public CustomContentDialog(Context context, View.OnClickListener okListener,
            View.OnClickListener cancelListener, String message, String okText, String cancelText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, okText == null ? context.getString(android.R.string.ok) : okText, okListener));
        if (cancelText != null) {
            buttons.addView(button(context, cancelText, cancelListener));
        }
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
