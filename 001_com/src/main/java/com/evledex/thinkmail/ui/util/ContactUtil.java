package com.evledex.thinkmail.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.Intents;

/**
 * 通讯录相关的操作
 */
public class ContactUtil {

    /**
     * 保存到手机通讯录：打开系统的新建/查看联系人界面，带上邮箱、名字和号码
     */
    public static void createContact(Context context, String email, String name, String phone) {
        final Intent intent = new Intent(Intents.SHOW_OR_CREATE_CONTACT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("mailto", email, null));
        intent.putExtra(Intents.EXTRA_CREATE_DESCRIPTION, email);
        if (name != null) {
            intent.putExtra(Intents.Insert.NAME, name);
        }
        if (phone != null) {
            intent.putExtra(Intents.Insert.PHONE, phone);
        }
        context.startActivity(intent);
    }
}
