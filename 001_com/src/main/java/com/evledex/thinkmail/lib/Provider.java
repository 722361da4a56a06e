package com.evledex.thinkmail.lib;

import java.io.Serializable;
import java.net.URI;

/**
 * A mail provider's settings, as read from res/xml/providers.xml or built for a domain.
 */
public class Provider implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String label;
    public String domain;
    public String note;
    public URI incomingUriTemplate;
    public String incomingUsernameTemplate;
    public URI outgoingUriTemplate;
    public String outgoingUsernameTemplate;
}
