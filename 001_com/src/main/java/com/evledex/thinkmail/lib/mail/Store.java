package com.evledex.thinkmail.lib.mail;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/** Store URIs: how an account's mail server is written down in its settings. */
public class Store {

    /** The URI of the server settings, such as imap://user:password@host:143/, the user info encoded. */
    public static String createStoreUri(ServerSettings settings) {
        try {
            return new URI(settings.type.toLowerCase(Locale.US), settings.username + ":" + settings.password, settings.host,
                    settings.port, "/", null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Can't create a store URI for " + settings.host, e);
        }
    }
}
