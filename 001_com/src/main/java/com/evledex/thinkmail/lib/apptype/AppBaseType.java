package com.evledex.thinkmail.lib.apptype;

import com.suning.SNEmail.R;

/**
 * What differs between the builds of the app: the mail domains offered on the login screen,
 * the name, logos and copyright.
 */
public abstract class AppBaseType {

    private final String appName;
    private final int logo;
    private final String[] domains;

    protected AppBaseType(String appName, int logo, String... domains) {
        this.appName = appName;
        this.logo = logo;
        this.domains = domains;
    }

    /** Domains, each starting with "@", offered to complete the address on the login screen. */
    public String[] getDomainsArray() {
        return domains;
    }

    public String getAppName() {
        return appName;
    }

    /** Drawable shown on the login screen. */
    public int getBasicLogo() {
        return logo;
    }

    /** Drawable shown on the about screen. */
    public int getAboutLogo() {
        return logo;
    }

    /** String resource of the copyright line. */
    public int getCopyRight() {
        return R.string.copyright;
    }

    public String getAppChannel() {
        return "default";
    }
}
