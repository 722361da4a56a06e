package com.evledex.thinkmail.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The accounts stored on the device: one preferences file holds the ordered list of account
 * uuids and each account's settings under keys that start with its uuid.
 */
public class Preferences {

    private static final String FILE = "ThinkMail.Main";
    private static final String KEY_UUIDS = "accountUuids";
    private static final String KEY_CURRENT = "currentAccount";
    private static final String KEY_DEFAULT = "defaultAccount";

    private static Preferences preferences;

    private final Context context;
    private final SharedPreferences storage;
    private Map<String, Account> accounts;

    private static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** One registry for the application; a new application (after a restart) gets a new one. */
    private Preferences(Context context) {
        this.context = appContext(context);
        this.storage = this.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getPreferences(Context context) {
        if (preferences == null || preferences.context != appContext(context)) {
            preferences = new Preferences(context);
        }
        return preferences;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getStorage() {
        return storage;
    }

    public synchronized void loadAccounts() {
        accounts = new LinkedHashMap<String, Account>();
        for (String uuid : getUuids()) {
            accounts.put(uuid, new Account(this, uuid));
        }
    }

    /** The accounts that have been saved, in the order they were added. */
    public synchronized Account[] getAccounts() {
        if (accounts == null) {
            loadAccounts();
        }
        List<Account> saved = new ArrayList<Account>();
        List<String> uuids = getUuids();
        for (Account account : accounts.values()) {
            if (uuids.contains(account.getUuid())) {
                saved.add(account);
            }
        }
        return saved.toArray(new Account[saved.size()]);
    }

    public synchronized List<Account> getAvailableAccounts() {
        List<Account> available = new ArrayList<Account>();
        for (Account account : getAccounts()) {
            available.add(account);
        }
        return available;
    }

    public synchronized Account getAccount(String uuid) {
        if (accounts == null) {
            loadAccounts();
        }
        return uuid == null ? null : accounts.get(uuid);
    }

    public synchronized Account getAccountByEmail(String email) {
        for (Account account : getAccounts()) {
            if (account.getEmail() != null && account.getEmail().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** A new account, kept in memory until it is saved. */
    public synchronized Account newAccount() {
        if (accounts == null) {
            loadAccounts();
        }
        Account account = new Account(this, UUID.randomUUID().toString());
        accounts.put(account.getUuid(), account);
        return account;
    }

    public synchronized void deleteAccount(Account account) {
        if (account == null) {
            return;
        }
        if (accounts != null) {
            accounts.remove(account.getUuid());
        }
        List<String> uuids = getUuids();
        uuids.remove(account.getUuid());
        SharedPreferences.Editor editor = storage.edit();
        for (String key : storage.getAll().keySet()) {
            if (key.startsWith(account.getUuid() + ".")) {
                editor.remove(key);
            }
        }
        editor.putString(KEY_UUIDS, join(uuids));
        if (account.getUuid().equals(storage.getString(KEY_CURRENT, null))) {
            editor.remove(KEY_CURRENT);
        }
        if (account.getUuid().equals(storage.getString(KEY_DEFAULT, null))) {
            editor.remove(KEY_DEFAULT);
        }
        editor.commit();
    }

    /** Called by Account.save: adds the account to the stored list. */
    synchronized void addSavedAccount(Account account) {
        List<String> uuids = getUuids();
        if (!uuids.contains(account.getUuid())) {
            uuids.add(account.getUuid());
            storage.edit().putString(KEY_UUIDS, join(uuids)).commit();
        }
        if (accounts != null) {
            accounts.put(account.getUuid(), account);
        }
    }

    /** The account in use: the one last set, else the default one, else the first. */
    public synchronized Account getCurrentAccount() {
        Account current = getAccount(storage.getString(KEY_CURRENT, null));
        if (current == null) {
            current = getDefaultAccount();
        }
        return current;
    }

    /** The account whose recipients the contact picker chooses: the account in use. */
    public synchronized Account getSelectAccount() {
        return getCurrentAccount();
    }

    public synchronized void setCurrentAccount(Account account) {
        storage.edit().putString(KEY_CURRENT, account.getUuid()).commit();
    }

    public synchronized Account getDefaultAccount() {
        Account account = getAccount(storage.getString(KEY_DEFAULT, null));
        if (account == null) {
            Account[] all = getAccounts();
            account = all.length > 0 ? all[0] : null;
        }
        return account;
    }

    public synchronized void setDefaultAccount(Account account) {
        storage.edit().putString(KEY_DEFAULT, account.getUuid()).commit();
    }

    private List<String> getUuids() {
        List<String> uuids = new ArrayList<String>();
        for (String uuid : storage.getString(KEY_UUIDS, "").split(",")) {
            if (uuid.length() > 0) {
                uuids.add(uuid);
            }
        }
        return uuids;
    }

    private static String join(List<String> uuids) {
        StringBuilder joined = new StringBuilder();
        for (String uuid : uuids) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(uuid);
        }
        return joined.toString();
    }
}
