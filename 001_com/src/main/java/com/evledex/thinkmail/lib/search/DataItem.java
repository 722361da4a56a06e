package com.evledex.thinkmail.lib.search;

/** One entry of a drop-down: its text, a count shown beside it, and whether it is selected. */
public class DataItem {

    public String content;
    public int count;
    public boolean select;

    public DataItem(String content) {
        this.content = content;
    }
}
