package com.evledex.thinkmail.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * One mail account's settings. They are kept by {@link Preferences} under keys that start with
 * the account's uuid; an account being set up can be kept apart as a "register" entry until it
 * is saved.
 */
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String REGISTER = "register.";

    private final transient Preferences preferences;
    private final String uuid;
    private String email;
    private String name;
    private String description;
    private String storeUri;
    private String transportUri;
    private int automaticCheckIntervalMinutes = -1;
    private String alias;
    private String allAliasInfos;
    private String signInfo;
    private int type = 1;
    private boolean notifyNewMail = true;
    private final NotificationSetting notificationSetting = new NotificationSetting();

    /** A new account of its own uuid, not kept until it is saved. */
    public Account(Context context) {
        this(Preferences.getPreferences(context), UUID.randomUUID().toString());
    }

    Account(Preferences preferences, String uuid) {
        this.preferences = preferences;
        this.uuid = uuid;
        load(uuid + ".");
    }

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStoreUri() {
        return storeUri;
    }

    public void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    public void setTransportUri(String transportUri) {
        this.transportUri = transportUri;
    }

    /**
     * The password kept in the store URI: the third field of a "::::"-joined URI, or the part
     * after the user name in a URI's "user:password" user info.
     */
    public String getPassword() {
        if (storeUri == null) {
            return null;
        }
        if (storeUri.contains("::::")) {
            String[] fields = storeUri.split("::::");
            return fields.length > 2 ? fields[2] : null;
        }
        try {
            String userInfo = new URI(storeUri).getUserInfo();
            if (userInfo != null && userInfo.contains(":")) {
                return userInfo.substring(userInfo.indexOf(':') + 1);
            }
        } catch (Exception e) {
            // not a URI: no password in it
        }
        return null;
    }

    public int getAutomaticCheckIntervalMinutes() {
        return automaticCheckIntervalMinutes;
    }

    public void setAutomaticCheckIntervalMinutes(int minutes) {
        this.automaticCheckIntervalMinutes = minutes;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAllAliasInfos() {
        return allAliasInfos;
    }

    public void setAllAliasInfos(String allAliasInfos) {
        this.allAliasInfos = allAliasInfos;
    }

    public String getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(String signInfo) {
        this.signInfo = signInfo;
    }

    /** Which of the account's addresses it sends from: 0 its alias, 1 its email, 2 another alias. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public NotificationSetting getNotificationSetting() {
        return notificationSetting;
    }

    /** Whether new mail is pushed to the device for the account. */
    public void setNotifyNewMail(boolean notifyNewMail) {
        this.notifyNewMail = notifyNewMail;
    }

    /** Which folders the folder lists show, by their display classes. */
    public enum FolderMode {
        NONE, ALL, FIRST_CLASS, FIRST_AND_SECOND_CLASS, NOT_SECOND_CLASS
    }

    public FolderMode getFolderDisplayMode() {
        return FolderMode.NOT_SECOND_CLASS;
    }

    /** The names of the server's own folders, as the HTTP mail server names them. */
    public String getDraftsFolderName() {
        return "草稿箱";
    }

    public String getSentFolderName() {
        return "已发送";
    }

    public String getTrashFolderName() {
        return "已删除";
    }

    public String getSpamFolderName() {
        return "垃圾邮件";
    }

    /** 1 when the folder lists hide the attachments folder, else 0. */
    public int isHideAttachmentFolder(Preferences preferences) {
        return "1".equals(getValue(preferences, "hideAttachmentFolder")) ? 1 : 0;
    }

    public void setIsHideAttachmentFolder(int hide, Preferences preferences) {
        setValue(preferences, "hideAttachmentFolder", String.valueOf(hide));
    }

    /** 1 when the folder lists hide the to-do folder, else 0. */
    public int isHideTodoFolder(Preferences preferences) {
        return "1".equals(getValue(preferences, "hideTodoFolder")) ? 1 : 0;
    }

    public void setIsHideTodoFolder(int hide, Preferences preferences) {
        setValue(preferences, "hideTodoFolder", String.valueOf(hide));
    }

    /**
     * The kind of server the account is on: 2 for 139 mail, 1 for an own HTTP mail server,
     * 0 for any other.
     */
    public int isOurServer(Preferences preferences) {
        if (email != null && email.toLowerCase().endsWith("@139.com")) {
            return 2;
        }
        return storeUri != null && (storeUri.startsWith("http://") || storeUri.startsWith("https://")) ? 1 : 0;
    }

    public String getSessionId(Preferences preferences) {
        return getValue(preferences, "sessionId");
    }

    public void setSessionId(Preferences preferences, String sessionId) {
        setValue(preferences, "sessionId", sessionId);
    }

    /** The session cookie that the mail server gave at login ("RMKEY=..."). */
    public String getRmKey(Preferences preferences) {
        return getValue(preferences, "rmKey");
    }

    public void setRmkey(Preferences preferences, String rmKey) {
        setValue(preferences, "rmKey", rmKey);
    }

    public void setRegisterMail(String registerMail, Preferences preferences) {
        setValue(preferences, "registerMail", registerMail);
    }

    public void setMobileTelNumber(String mobileTelNumber, Preferences preferences) {
        setValue(preferences, "mobileTelNumber", mobileTelNumber);
    }

    public void setPassidEmailAddress(String passidEmailAddress, Preferences preferences) {
        setValue(preferences, "passidEmailAddress", passidEmailAddress);
    }

    /** The address of the server that holds the account's contacts. */
    public void setContactServer(String contactServer, Preferences preferences) {
        setValue(preferences, "contactServer", contactServer);
    }

    /** The identity the account sends as: its address and name (one identity per account). */
    public Identity getIdentity(int index) {
        Identity identity = new Identity();
        identity.setEmail(email);
        identity.setName(name != null ? name : alias);
        return identity;
    }

    /** Whether the address is the account's own. */
    public boolean isAnIdentity(Address address) {
        return address != null && email != null && email.equalsIgnoreCase(address.getAddress());
    }

    /** How many messages a search on the server brings at most (the server's page). */
    public int getRemoteSearchNumResults() {
        return 20;
    }

    public void setLastSelectedFolderName(String folderName) {
        setValue(preferences, "lastSelectedFolderName", folderName);
    }

    /** The host (and port) of the contact server, without the scheme the login keeps with it. */
    public String getContactServer(Preferences preferences) {
        String server = getValue(preferences, "contactServer");
        if (server != null && server.contains("://")) {
            server = server.substring(server.indexOf("://") + 3);
        }
        return server;
    }

    public long getStructModifySeq(Preferences preferences) {
        String seq = getValue(preferences, "structModifySeq");
        return seq == null ? 0 : Long.parseLong(seq);
    }

    public void setStructModifySeq(long structModifySeq, Preferences preferences) {
        setValue(preferences, "structModifySeq", String.valueOf(structModifySeq));
    }

    /** The addresses of the account's VIP contacts. */
    public ArrayList<String> getVipContacts(Preferences preferences) {
        ArrayList<String> vips = new ArrayList<String>();
        String value = getValue(preferences, "vipContacts");
        if (value != null && value.length() > 0) {
            vips.addAll(Arrays.asList(value.split(",")));
        }
        return vips;
    }

    public void updateVipContact(ArrayList<String> vipContacts, Preferences preferences) {
        setValue(preferences, "vipContacts", TextUtils.join(",", vipContacts));
    }

    public String getVipFolderIdFor139Server(Preferences preferences) {
        return getValue(preferences, "vipFolderId");
    }

    public void setVipFolderIdFor139Server(String vipFolderId, Preferences preferences) {
        setValue(preferences, "vipFolderId", vipFolderId);
    }

    public LocalStore getLocalStore() throws MessagingException {
        return LocalStore.getInstance(this, preferences.getContext());
    }

    /** Stores the settings and adds the account to the device's list of accounts. */
    public synchronized void save(Preferences preferences) {
        SharedPreferences.Editor editor = preferences.getStorage().edit();
        store(editor, uuid + ".");
        editor.commit();
        preferences.addSavedAccount(this);
    }

    /** Keeps the settings of an account being set up, without listing it. */
    public synchronized void saveRegister(Preferences preferences) {
        SharedPreferences.Editor editor = preferences.getStorage().edit();
        store(editor, REGISTER + uuid + ".");
        editor.commit();
    }

    /** The account being set up under this uuid, or null when none was kept. */
    public static Account getRegister(Preferences preferences, String uuid) {
        if (uuid == null || !preferences.getStorage().contains(REGISTER + uuid + ".email")) {
            return null;
        }
        Account account = new Account(preferences, uuid);
        account.load(REGISTER + uuid + ".");
        return account;
    }

    /** Forgets every account being set up. */
    public static void clearRegister(Preferences preferences) {
        SharedPreferences storage = preferences.getStorage();
        SharedPreferences.Editor editor = storage.edit();
        for (String key : storage.getAll().keySet()) {
            if (key.startsWith(REGISTER)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /** Reads a setting that is saved on its own, at once. */
    protected String getValue(Preferences preferences, String key) {
        return preferences.getStorage().getString(uuid + "." + key, null);
    }

    /** Saves one setting at once. */
    protected void setValue(Preferences preferences, String key, String value) {
        preferences.getStorage().edit().putString(uuid + "." + key, value).commit();
    }

    private void store(SharedPreferences.Editor editor, String prefix) {
        editor.putString(prefix + "email", email);
        editor.putString(prefix + "name", name);
        editor.putString(prefix + "description", description);
        editor.putString(prefix + "storeUri", storeUri);
        editor.putString(prefix + "transportUri", transportUri);
        editor.putInt(prefix + "automaticCheckIntervalMinutes", automaticCheckIntervalMinutes);
        editor.putString(prefix + "alias", alias);
        editor.putString(prefix + "allAliasInfos", allAliasInfos);
        editor.putString(prefix + "signInfo", signInfo);
        editor.putInt(prefix + "type", type);
        editor.putBoolean(prefix + "notifyNewMail", notifyNewMail);
        editor.putBoolean(prefix + "ring", notificationSetting.shouldRing());
        editor.putBoolean(prefix + "vibrate", notificationSetting.shouldVibrate());
        editor.putBoolean(prefix + "quiet", notificationSetting.isQueit());
    }

    private void load(String prefix) {
        SharedPreferences storage = preferences.getStorage();
        email = storage.getString(prefix + "email", null);
        name = storage.getString(prefix + "name", null);
        description = storage.getString(prefix + "description", null);
        storeUri = storage.getString(prefix + "storeUri", null);
        transportUri = storage.getString(prefix + "transportUri", null);
        automaticCheckIntervalMinutes = storage.getInt(prefix + "automaticCheckIntervalMinutes", -1);
        alias = storage.getString(prefix + "alias", null);
        allAliasInfos = storage.getString(prefix + "allAliasInfos", null);
        signInfo = storage.getString(prefix + "signInfo", null);
        type = storage.getInt(prefix + "type", 1);
        notifyNewMail = storage.getBoolean(prefix + "notifyNewMail", true);
        notificationSetting.setRing(storage.getBoolean(prefix + "ring", true));
        notificationSetting.setVibrate(storage.getBoolean(prefix + "vibrate", false));
        notificationSetting.setQueit(storage.getBoolean(prefix + "quiet", false));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Account && ((Account) o).uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return description != null ? description : email;
    }
}
