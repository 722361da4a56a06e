package com.evledex.thinkmail.ui.setup.accountsetup;

import android.app.Activity;

import com.evledex.thinkmail.lib.Provider;

public class AccountSetupFactory {

    /** The set-up for the provider: one for an HTTP mail server, null for any other kind. */
    public static AccountSetup newInstance(Provider provider, Activity activity) {
        if (provider == null || provider.incomingUriTemplate == null) {
            return null;
        }
        String scheme = provider.incomingUriTemplate.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) ? new AccountSetup(provider, activity) : null;
    }
}
