package com.evledex.thinkmail.lib.mail.store;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.MessagingException;

import java.util.HashMap;
import java.util.Map;

/**
 * An account's mail kept on the device, in an SQLite database of its own.
 */
public class LocalStore {

    private static final Map<String, LocalStore> STORES = new HashMap<String, LocalStore>();

    private final Context context;
    private final String databaseName;

    private LocalStore(Account account, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.databaseName = account.getUuid() + ".db";
    }

    public static synchronized LocalStore getInstance(Account account, Context context) throws MessagingException {
        LocalStore store = STORES.get(account.getUuid());
        if (store == null) {
            store = new LocalStore(account, context);
            STORES.put(account.getUuid(), store);
        }
        return store;
    }

    /** Deletes the account's database. */
    public void delete() {
        synchronized (LocalStore.class) {
            STORES.values().remove(this);
        }
        context.deleteDatabase(databaseName);
    }
}
