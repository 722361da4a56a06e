package com.evledex.thinkmail.ui.mpost.subcrible;

import java.io.Serializable;

/** An article of a subscription: its title and the address of its page. */
public class RssData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String href;

    public RssData(String title, String href) {
        this.title = title;
        this.href = href;
    }
}
