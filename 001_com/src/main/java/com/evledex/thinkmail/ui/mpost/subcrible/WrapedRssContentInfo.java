package com.evledex.thinkmail.ui.mpost.subcrible;

import java.io.Serializable;
import java.util.List;

/** The articles of a subscription column, the one to show, and the column's name. */
public class WrapedRssContentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public final List<RssData> mRssDataList;
    public final int mIndex;
    public final String mName;

    public WrapedRssContentInfo(List<RssData> list, int index, String name) {
        mRssDataList = list;
        mIndex = index;
        mName = name;
    }
}
