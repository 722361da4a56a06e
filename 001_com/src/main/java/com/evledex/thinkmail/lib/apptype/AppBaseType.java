package com.evledex.thinkmail.lib.apptype;

/**
 * What differs between the builds of the app: the mail domains offered on the login screen,
 * the name, logos and copyright.
 */
public abstract class AppBaseType {

    /** Domains, each starting with "@", offered to complete the address on the login screen. */
    public abstract String[] getDomainsArray();

    public abstract String getAppName();

    /** Drawable shown on the login screen. */
    public abstract int getBasicLogo();

    /** Drawable shown on the about screen. */
    public abstract int getAboutLogo();

    /** String resource of the copyright line. */
    public abstract int getCopyRight();

    public String getAppChannel() {
        return "default";
    }
}
