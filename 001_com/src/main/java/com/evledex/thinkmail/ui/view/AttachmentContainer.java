package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The attachment list of a message, one row each; tells its listener of each row added. */
public class AttachmentContainer extends LinearLayout {

    /** Told after an attachment row is added. */
    public interface OnAddAttachmentForThreadListener {
        void onAddAttachment();
    }

    private OnAddAttachmentForThreadListener mListener;

    public AttachmentContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public AttachmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnAddAttachmentForThreadListener(OnAddAttachmentForThreadListener listener) {
        mListener = listener;
    }

    public void addAttachmentForThread(AttachInfoView view) {
        addView(view);
        if (mListener != null) {
            mListener.onAddAttachment();
        }
    }
}
