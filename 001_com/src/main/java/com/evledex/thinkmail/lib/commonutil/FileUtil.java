package com.evledex.thinkmail.lib.commonutil;

import com.evledex.thinkmail.ui.util.UICommon;

/** File helpers of the mail library. */
public class FileUtil {

    /** The small icon of a file in a folder list, by the kind its name's extension tells. */
    public static int getFoldSmallIconResourceId(String name) {
        return UICommon.getAttachIconResource(name);
    }
}
