package com.evledex.thinkmail.lib;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.provider.AddressProvider;
import com.evledex.thinkmail.lib.provider.CacheProvider;
import com.evledex.thinkmail.lib.service.MailService;

import mail139.umcsdk.UMCSDK;

/**
 * The app's Application: it keeps itself as {@link #instance} so that code without a Context
 * can reach the application's resources and services, and sets up the login SDK, the request
 * queue and the message cache before any screen opens.
 */
public class ThinkMailSDKManager extends Application {

    public static ThinkMailSDKManager instance;

    /** How far below the top of the screen toasts are shown, in pixels. */
    public static final int TOAST_MARGIN_TOP_OFFSET = 100;

    private static boolean sMessageListSenderAboveSubject = true;
    private static boolean sShowContactName = false;
    private static final FontSizes sFontSizes = new FontSizes();

    public static boolean messageListSenderAboveSubject() {
        return sMessageListSenderAboveSubject;
    }

    /** Whether senders are shown by the names the device's contacts give them. */
    public static boolean showContactName() {
        return sShowContactName;
    }

    public static FontSizes getFontSizes() {
        return sFontSizes;
    }

    /** The theme of the message and contact views: the chosen skin's style. */
    public static int getThinkMailMessageViewTheme() {
        return com.evledex.thinkmail.ui.setting.skin.Common.THEME_COLOR;
    }

    /** The style resource of a theme given by getThinkMailMessageViewTheme. */
    public static int getThinkMailThemeResourceId(int theme) {
        return theme;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UMCSDK.getInstance().init(this);
        VolleyConnectManager.initConnect(this);
        CacheProvider.initProviderInfo();
        AddressProvider.initProviderInfo();
    }

    /** Turns the mail service on (and starts it) while there is an account, and off when there is none. */
    public static void setServicesEnabled(Context context) {
        boolean enabled = Preferences.getPreferences(context).getAccounts().length > 0;
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, MailService.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        if (enabled) {
            context.startService(new Intent(context, MailService.class));
        }
    }

    /**
     * Whether the accounts' stores need no upgrade before use. Each store brings its schema up to
     * date when it is opened, so none waits.
     */
    public static boolean areDatabasesUpToDate() {
        return true;
    }

    public Application getApplication() {
        return this;
    }

    /** The string resource with this name, or the name itself when there is none. */
    public String getString(String resName) {
        int id = getResources().getIdentifier(resName, "string", getPackageName());
        return id == 0 ? resName : getString(id);
    }

    private static final String PREVIEW_LINES = "messageListPreviewLines";
    private static final String WRITE_HABIT = "writeHabit";
    private static final String FOOTER_DISPLAY_COUNT = "messageListFooterDisplayCount";

    /** The settings that hold for every account, kept with the accounts. */
    private static android.content.SharedPreferences globalSettings() {
        return Preferences.getPreferences(instance).getStorage();
    }

    /** How many lines of each message's text the message list shows. */
    public static int messageListPreviewLines() {
        return globalSettings().getInt(PREVIEW_LINES, 2);
    }

    public static void setMessageListPreviewLines(int lines) {
        globalSettings().edit().putInt(PREVIEW_LINES, lines).commit();
    }

    /** What the compose screen asks for first: 0 the text, 1 the recipients. */
    public static int getWriteHabit() {
        return globalSettings().getInt(WRITE_HABIT, 0);
    }

    public static void setWriteHabit(int writeHabit) {
        globalSettings().edit().putInt(WRITE_HABIT, writeHabit).commit();
    }

    /** How many messages the message list shows before it offers more. */
    public static int messageListFooterDisplayCount() {
        return globalSettings().getInt(FOOTER_DISPLAY_COUNT, 50);
    }

    public static void setmessageListFooterDisplayCount(int count) {
        globalSettings().edit().putInt(FOOTER_DISPLAY_COUNT, count).commit();
    }
}
