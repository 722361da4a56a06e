package com.evledex.thinkmail.lib.helper.net;

import android.content.Context;

import java.io.File;

public class CacheUtils {

    /** The app's cache folder on external storage, or its internal one when there is none. */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
