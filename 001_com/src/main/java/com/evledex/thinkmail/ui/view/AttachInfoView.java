package com.evledex.thinkmail.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.store.LocalStore.LocalAttachmentBodyPart;
import com.suning.SNEmail.R;

/** One attachment of a message: its name and size, the download's progress; a tap opens it. */
public class AttachInfoView extends LinearLayout {

    private LocalAttachmentBodyPart mPart;

    public AttachInfoView(Context context) {
        super(context);
    }

    public AttachInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAttachInfo(Part part, Message message, MessagingListener listener,
            IMessagingController controller, Account account) {
        mPart = (LocalAttachmentBodyPart) part;
        ((TextView) findViewById(R.id.attachment_name)).setText(mPart.getName());
        ((TextView) findViewById(R.id.attachment_size)).setText(Formatter.formatFileSize(getContext(),
                mPart.getSize()));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showFile();
            }
        });
    }

    public void setProgress(int progress) {
        ProgressBar bar = (ProgressBar) findViewById(R.id.attachment_progress);
        bar.setVisibility(progress < 100 ? VISIBLE : GONE);
        bar.setProgress(progress);
    }

    /** Opens the attachment in the app the device has for its type. */
    public void showFile() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(mPart.getUri(), mPart.getMimeType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            com.evledex.thinkmail.ui.util.UICommon.showShortToast(com.evledex.thinkmail.ui.util.TipType.warn,
                    getContext().getString(R.string.attachment_no_viewer), 0);
        }
    }
}
