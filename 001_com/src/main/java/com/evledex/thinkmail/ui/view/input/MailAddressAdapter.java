package com.evledex.thinkmail.ui.view.input;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.provider.AddressProvider;
import com.suning.SNEmail.R;

/**
 * The address suggestions of the compose screen: the recent addresses, company directory and
 * personal contacts of the current account whose name or address holds the typed text, from the
 * address provider.
 */
public class MailAddressAdapter extends CursorAdapter {

    public MailAddressAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Account account = Preferences.getPreferences(mContext).getCurrentAccount();
        if (account == null || TextUtils.isEmpty(constraint)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(AddressProvider.CONTENT_URI_USER_FILTER,
                account.getEmail()), Uri.encode(constraint.toString()));
        try {
            return mContext.getContentResolver().query(uri, null, null, null, null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.mail_address_suggestion_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactUserInfo user = user(cursor);
        ((TextView) view.findViewById(R.id.suggestion_name)).setText(user.getFirstName());
        ((TextView) view.findViewById(R.id.suggestion_email)).setText(user.getEmail());
    }

    /** The contact of the row, which the address field adds when it is picked. */
    @Override
    public Object getItem(int position) {
        Cursor cursor = (Cursor) super.getItem(position);
        return cursor == null ? null : user(cursor);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("email"));
    }

    private static ContactUserInfo user(Cursor cursor) {
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String name = cursor.getString(cursor.getColumnIndex("firstName"));
        return new ContactUserInfo(TextUtils.isEmpty(name) ? email : name, email,
                cursor.getString(cursor.getColumnIndex("phone")));
    }
}
