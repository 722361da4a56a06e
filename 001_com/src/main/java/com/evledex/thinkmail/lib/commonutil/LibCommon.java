package com.evledex.thinkmail.lib.commonutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.evledex.pns.sdk.PushManager;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EmailAddressValidator;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.apptype.AppJiangSuCIQMailType;
import com.evledex.thinkmail.lib.apptype.AppOAMailType;
import com.evledex.thinkmail.lib.apptype.AppRichMailType;
import com.evledex.thinkmail.lib.apptype.AppSuNingMailType;
import com.evledex.thinkmail.lib.apptype.AppSuNingWorkMailType;
import com.evledex.thinkmail.lib.apptype.AppThinkMailType;
import com.evledex.thinkmail.lib.apptype.AppTianAnMailType;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.forward.HttpRequest;
import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Shared helpers: the build's app type, the sessions saved at login, and tests on accounts.
 */
public class LibCommon {

    public static final String PASSWORD_CHANGE_ACTION = "com.evledex.thinkmail.PASSWORD_CHANGE";
    /** Held by this app alone (signature level): its receivers of its own broadcasts ask senders for it. */
    public static final String BROADCAST_PERMISSION = "com.suning.SNEmail.permission.BROADCAST";
    public static final String ACCOUNTS_CHANGE_ACTION = "com.evledex.thinkmail.ACCOUNTS_CHANGE";
    public static final String ACCOUNTS_CLEAR_ACTION = "com.evledex.thinkmail.ACCOUNTS_CLEAR";
    public static final String CALENDAR_STATUS_CHANGED = "com.evledex.thinkmail.CALENDAR_STATUS_CHANGED";

    /** Where the sessions of the accounts are kept, one value per address. */
    private static final String LOGIN_FILE = "login";
    private static final String KEY_UUID = "device.uuid";

    public static boolean isThinkMailType() {
        return AppTypeManager.getAppType() instanceof AppThinkMailType;
    }

    public static boolean isOAMailType() {
        return AppTypeManager.getAppType() instanceof AppOAMailType;
    }

    public static boolean isSuNingMailType() {
        return AppTypeManager.getAppType() instanceof AppSuNingMailType;
    }

    public static boolean isSuNingWorkMailType() {
        return AppTypeManager.getAppType() instanceof AppSuNingWorkMailType;
    }

    public static boolean isTianAnMailType() {
        return AppTypeManager.getAppType() instanceof AppTianAnMailType;
    }

    public static boolean is139MailTyep() {
        return AppTypeManager.getAppType() instanceof AppRichMailType;
    }

    public static boolean isJSciqMailType() {
        return AppTypeManager.getAppType() instanceof AppJiangSuCIQMailType;
    }

    public static String getAppName() {
        return AppTypeManager.getAppName();
    }

    public static String getPackageName() {
        return ThinkMailSDKManager.instance.getPackageName();
    }

    /** The value saved under this key, or "" when there is none. */
    public static String getLoginStringValue(Context context, String key) {
        return context.getSharedPreferences(LOGIN_FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    /** Saves an account's session as "sid,cookie,mobile" under its address. */
    public static void saveLoginStringValue(Context context, String email, String value) {
        SharedPreferences login = context.getSharedPreferences(LOGIN_FILE, Context.MODE_PRIVATE);
        login.edit().putString(email, value).commit();
    }

    /** The saved session of an address as "sid", "cookie" and "mobile"; empty when none. */
    public static HashMap<String, String> getLoginStringValueMap(Context context, String email) {
        HashMap<String, String> map = new HashMap<String, String>();
        String value = getLoginStringValue(context, email);
        if (value.length() > 0) {
            String[] fields = value.split(",", -1);
            map.put("sid", fields[0]);
            map.put("cookie", fields.length > 1 ? fields[1] : "");
            map.put("mobile", fields.length > 2 ? fields[2] : "");
        }
        return map;
    }

    /** The session id saved at the address's last login, or "" before any login. */
    public static String buildHttpSid(Context context, String email) {
        String sid = getLoginStringValueMap(context, email).get("sid");
        return sid == null ? "" : sid;
    }

    /** True when the address has no saved session. */
    public static boolean isNevelLogin(Context context, String email) {
        return buildHttpSid(context, email).length() == 0;
    }

    public static Account getAccount(Context context, String email) {
        return email == null ? null : Preferences.getPreferences(context).getAccountByEmail(email);
    }

    public static boolean isExistAccount(Context context, String email) {
        return getAccount(context, email) != null;
    }

    /** True for an account on an own HTTP mail server (store URI http://host/RmWeb/mail). */
    public static boolean isOurHttpServer(Account account) {
        return account != null && isOurHttpServer(account.getStoreUri());
    }

    public static boolean isOurHttpServer(String storeUri) {
        return storeUri != null && (storeUri.startsWith("http://") || storeUri.startsWith("https://"));
    }

    /**
     * The base URL of the account's own HTTP mail server, such as http://host/RmWeb/mail: its
     * store URI up to any "::::" fields; null for an account on another kind of server.
     */
    public static String getHttpUrlByAccount(Account account) {
        if (!isOurHttpServer(account)) {
            return null;
        }
        return account.getStoreUri().split("::::")[0];
    }

    /** True for a bare mail address. */
    public static boolean checkEmail(String email) {
        return new EmailAddressValidator().isValidAddressOnly(email);
    }

    /** The base URL that forwarding calls the account's mail server at. */
    public static String getForwardBaseMailUrl(Account account) {
        return getHttpUrlByAccount(account);
    }

    /** The account's saved session: "sid" and "cookie". */
    public static HashMap<String, String> getLoginInfo(Account account, Context context) {
        return getLoginStringValueMap(context, account.getEmail());
    }

    /**
     * A new compose id from the account's mail server, asked for on the calling thread; "" when
     * the server can't be reached.
     */
    public static String getComposeId(Account account, Context context) {
        try {
            String reply = HttpRequest.sendHttpPost(context, account.getEmail(), getHttpUrlByAccount(account)
                    + "?func=mbox:getComposeId&sid=" + buildHttpSid(context, account.getEmail()), "",
                    getLoginInfo(account, context).get("cookie"), "utf-8");
            return new JSONObject(reply).optString("var");
        } catch (Exception e) {
            return "";
        }
    }

    /** The file path of a file or media Uri. */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
                null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The headers of a request for the address: its session cookie. */
    public static HashMap<String, String> buildHttpHeader(Context context, String email) {
        HashMap<String, String> headers = new HashMap<String, String>();
        String cookie = getLoginStringValueMap(context, email).get("cookie");
        if (cookie != null && cookie.length() > 0) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    /** True for an account on the OA app's own mail server. */
    public static boolean isOAMailAccount(Account account) {
        return isOAMailType() && isOurHttpServer(account);
    }

    /** The scheme and host of the account's HTTP mail server, such as http://host:8080. */
    public static String getHttpUrlDomainByAccount(Account account) {
        String url = getHttpUrlByAccount(account);
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /**
     * The Thinkdrive address of the account of the address: its HTTP mail server's scheme and host
     * with the drive path, such as http://host:8080/drive; null when it has no HTTP mail server.
     */
    public static String getThinkDriveBaseUrl(String email) {
        String domain = getHttpUrlDomainByAccount(getAccount(ThinkMailSDKManager.instance.getApplication(), email));
        return domain == null ? null : NetDiskManager.getFullUrl(domain, NetDiskManager.URL_SUB_PATH);
    }

    /**
     * The address of the file-type icon of a file, on the mail server of the address, such as
     * http://host/images/fileicon/pdf.png; "" when the address has no HTTP mail server here.
     */
    public static String getNetFileIcon(String email, String fileName) {
        String domain = getHttpUrlDomainByAccount(getAccount(ThinkMailSDKManager.instance.getApplication(), email));
        if (domain == null) {
            return "";
        }
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String type = dot < 0 ? "other" : fileName.substring(dot + 1).toLowerCase();
        return domain + "/images/fileicon/" + type + ".png";
    }

    /** This device's id, made once and kept; it is sent as the RMKEY of logins. */
    public static synchronized String getUUid(Context context) {
        SharedPreferences login = context.getSharedPreferences(LOGIN_FILE, Context.MODE_PRIVATE);
        String uuid = login.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            login.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /** A URI's "user:password" user info split at the first colon. */
    public static String[] splitUserInfo(String userInfo) {
        return userInfo.split(":", 2);
    }

    /** True for a non-empty string of digits. */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /** The account's signature, or the app's default one when it has none. */
    public static String getDefaultSign(Account account) {
        if (account.getSignInfo() != null) {
            return account.getSignInfo();
        }
        return "Best Regards,\n使用" + getAppName() + "发送";
    }

    /** Has push messages for the account's address sent to this device. */
    public static void bindUid(Account account) {
        PushManager.getInstance().bindUid(ThinkMailSDKManager.instance, account.getEmail());
    }

    public static void unBindUid(Account account) {
        PushManager.getInstance().unBindUid(ThinkMailSDKManager.instance, account.getEmail());
    }

    /**
     * Which address book the contact managers are fetching: the personal one (linkman/group
     * funcs) or the company one. The contact screens set them before a fetch.
     */
    public static boolean isContactsPersonal = false;
    public static boolean isContactsPersonalOrganization = false;

    /** Accounts on an own HTTP mail server have a company address book on their contact server. */
    public static boolean isHaveCompanyContactsAccount(Account account) {
        return isOurHttpServer(account);
    }

    /** The phone book shows for every account. */
    public static boolean isHaveLocalContactsAccount(Account account) {
        return account != null;
    }

    /**
     * Whether to-dos of the address's mail can have reminders: the calendar they go to signs in
     * by the mobile number its last login brought.
     */
    public static boolean isOpenReminder(String email) {
        String mobile = getLoginStringValueMap(ThinkMailSDKManager.instance, email).get("mobile");
        return mobile != null && mobile.length() > 0;
    }

    /** Whether the device has a network connection. */
    public static boolean isNetworkConnected(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean is139Server(Account account) {
        return account != null && account.getEmail() != null && account.getEmail().toLowerCase().endsWith("@139.com");
    }

    public static boolean isSuningAccount(Account account) {
        return account != null && account.getEmail() != null && account.getEmail().trim().endsWith("10035.com.cn");
    }

    /** True for an account on one of the build's own mail domains. */
    public static boolean isEvledexMail(Account account) {
        if (account == null || account.getEmail() == null) {
            return false;
        }
        for (String domain : AppTypeManager.getAppType().getDomainsArray()) {
            if (account.getEmail().toLowerCase().endsWith(domain.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** True for an address whose name is a number, such as a phone number's 139 mail. */
    public static boolean isNumericDomain(String address) {
        int at = address == null ? -1 : address.indexOf('@');
        return at > 0 && isNumeric(address.substring(0, at));
    }

    private static final String KEY_THREAD_MODE = "threadMode";

    /** Whether the message lists group messages into conversations. */
    public static boolean getThreadMode(Context context) {
        return Preferences.getPreferences(context).getStorage().getBoolean(KEY_THREAD_MODE, false);
    }

    public static void saveThreadMode(Context context, boolean threadMode) {
        Preferences.getPreferences(context).getStorage().edit().putBoolean(KEY_THREAD_MODE, threadMode).commit();
    }

    /** The account's first address to show: its email. */
    public static String getAccountDisplayName(Account account) {
        return account.getEmail() == null ? "" : account.getEmail();
    }

    /** The account's second address: its alias when it differs from the first, else "". */
    public static String getAccountDisplayName2(Account account, String email) {
        String alias = account.getAlias();
        if (alias == null || alias.length() == 0 || alias.equalsIgnoreCase("null") || alias.equalsIgnoreCase(email)) {
            return "";
        }
        return alias;
    }

    /** The account's third address: the first of its other aliases that differs from both, else "". */
    public static String getAccountDisplayName3(Account account, String email, String email2) {
        String infos = account.getAllAliasInfos();
        if (infos == null) {
            return "";
        }
        for (String alias : infos.split(";")) {
            alias = alias.trim();
            if (alias.length() > 0 && !alias.equalsIgnoreCase("null") && !alias.equalsIgnoreCase(email)
                    && !alias.equalsIgnoreCase(email2)) {
                return alias;
            }
        }
        return "";
    }

    /** The name a folder is shown by: the inbox by its Chinese name, the others as the server names them. */
    public static String replaceFolderNameFor139Folder(String folderName) {
        if (folderName == null) {
            return "";
        }
        return "INBOX".equals(folderName) ? "收件箱" : folderName;
    }
}
