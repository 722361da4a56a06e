package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line telling what is being uploaded.
 */
public class UploadProcessDialog extends Dialog {

    private final TextView content;

    public UploadProcessDialog(Context context, String text, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        LinearLayout layout = new LinearLayout(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        content = new TextView(context);
        content.setText(text);
        layout.addView(content);
        setContentView(layout);
    }

    public void setContent(String text) {
        content.setText(text);
    }
}
