package com.evledex.thinkmail.ui.view.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.suning.SNEmail.R;

/**
 * One recipient of the compose screen's address field, shown by name. A tap selects it (and
 * tells the field, which lets an invalid address be typed again); a tap on the selected one
 * removes it.
 */
public class MailAddressItemLayout extends LinearLayout implements View.OnClickListener {

    /** Hears the taps on an address item. */
    public interface OnAddressItemChangeListener {
        void delAddressItem(MailAddressItemLayout view);

        void clickAddressItem(MailAddressItemLayout view);
    }

    private MailContact mContact;
    private OnAddressItemChangeListener mListener;

    public MailAddressItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setContact(MailContact contact) {
        mContact = contact;
        TextView text = (TextView) findViewById(R.id.mail_address_item_text);
        text.setText(contact.getName());
        text.setTextColor(getResources().getColor(contact.isValid() ? R.color.text_blue_color
                : R.color.mail_address_invalid_color));
    }

    public MailContact getContact() {
        return mContact;
    }

    public void setOnAddressItemDelListener(OnAddressItemChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (isSelected()) {
            mListener.delAddressItem(this);
        } else {
            setSelected(true);
            mListener.clickAddressItem(this);
        }
    }
}
