package com.evledex.thinkmail.lib.apptype;

/**
 * The build's app type. This build is the ThinkMail app, the one its packages are named after.
 */
public class AppTypeManager {

    public enum PLUSIN_TYPE_ENUM {
        PLUSIN_TYPE_DOCVIEW
    }

    private static final AppBaseType APP_TYPE = new AppThinkMailType();

    public static AppBaseType getAppType() {
        return APP_TYPE;
    }

    public static String getAppName() {
        return APP_TYPE.getAppName();
    }

    public static String getAppChannel() {
        return APP_TYPE.getAppChannel();
    }

    public static int getBasicLogo() {
        return APP_TYPE.getBasicLogo();
    }

    public static int getAboutLogo() {
        return APP_TYPE.getAboutLogo();
    }

    public static int getCopyRight() {
        return APP_TYPE.getCopyRight();
    }
}
