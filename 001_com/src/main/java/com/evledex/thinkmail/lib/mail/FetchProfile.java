package com.evledex.thinkmail.lib.mail;

import java.util.ArrayList;

/** What of a message a fetch brings: its envelope (header fields), its body. */
public class FetchProfile extends ArrayList<FetchProfile.Item> {

    private static final long serialVersionUID = 1L;

    public enum Item {
        ENVELOPE, BODY
    }
}
