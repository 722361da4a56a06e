package com.evledex.thinkmail.lib.mail.contact.personal;

import android.content.Context;
import android.util.Log;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.manager.IncrementContactManager;

/**
 * 与服务器同步手机联系人：取服务器上上次同步之后改动过的联系人（139 通讯录增量接口）存入本地库。
 */
public class HttpPhoneContactController {

    private static final String TAG = "HttpPhoneContactController";
    private static HttpPhoneContactController instance;

    public static synchronized HttpPhoneContactController getInstance(Context context) {
        if (instance == null) {
            instance = new HttpPhoneContactController();
        }
        return instance;
    }

    /** 取服务器端的改动（新增、修改、删除的联系人） */
    public void requestServerDirtyData(Context context, Account account) {
        new IncrementContactManager(account, new IncrementContactManager.IncrementContactUpdateListener() {
            @Override
            public void onUpdateContactSucceed() {
                Log.d(TAG, "server contacts synced");
            }

            @Override
            public void onUpdateContactFailed() {
                Log.d(TAG, "server contacts sync failed");
            }
        }, context).updateContactInfo();
    }
}
