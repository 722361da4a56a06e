package com.evledex.thinkmail.ui.lockpattern;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Keeps gesture patterns in the app's preferences, one per key, each as the string of its
 * cells' indexes (row * 3 + column), and the uuid of the account the lock belongs to.
 */
public class LockPatternUtils {

    private static final String FILE = "lock_pattern";
    private static final String KEY_PREFIX = "pattern.";
    private static final String KEY_ACCOUNT = "currentAccount";

    private static LockPatternUtils instance;

    private final Context context;
    private final SharedPreferences storage;

    private LockPatternUtils(Context context) {
        this.context = context.getApplicationContext();
        storage = this.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized LockPatternUtils getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LockPatternUtils(context);
        }
        return instance;
    }

    private static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder text = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            text.append(cell.getRow() * 3 + cell.getColumn());
        }
        return text.toString();
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern, String key) {
        storage.edit().putString(KEY_PREFIX + key, patternToString(pattern)).commit();
    }

    /** @return 1 when the pattern is the one saved under the key, else 0 */
    public int checkPattern(List<LockPatternView.Cell> pattern, String key) {
        String saved = getLockPaternString(key);
        return saved.length() > 0 && saved.equals(patternToString(pattern)) ? 1 : 0;
    }

    /** The pattern saved under the key, or "" when there is none. */
    public String getLockPaternString(String key) {
        return storage.getString(KEY_PREFIX + key, "");
    }

    public void saveLockPatternCurrentAccount(String uuid) {
        storage.edit().putString(KEY_ACCOUNT, uuid).commit();
    }

    public String getLockPaternCurrentAccount() {
        return storage.getString(KEY_ACCOUNT, "");
    }

    /** Removes every pattern and the lock's account. */
    public void clearLock() {
        storage.edit().clear().commit();
    }

    public void clearLock(String key) {
        storage.edit().remove(KEY_PREFIX + key).commit();
    }
}
