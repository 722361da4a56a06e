package com.evledex.thinkmail.ui.mpost.util;

import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import java.util.List;

/** Finds subscription mail among the kept mail. */
public class SubcribleController {

    /**
     * The place of the mail among the subscription mail of its column (title is the column's
     * "address;name"), newest first; 0 when it isn't there.
     */
    public static int getPositionForMail(LocalStore store, String uid, String title) {
        String address = title == null ? "" : title.split(";", 2)[0];
        List<LocalStore.HttpMimeMessage> messages = store.getTopMessageData(Integer.MAX_VALUE);
        int position = 0;
        for (LocalStore.HttpMimeMessage message : messages) {
            Address[] from = message.getFrom();
            if (from.length > 0 && from[0].getAddress().equalsIgnoreCase(address)) {
                if (message.getUid().equals(uid)) {
                    return position;
                }
                position++;
            }
        }
        return 0;
    }
}
