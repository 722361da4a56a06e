package com.evledex.thinkmail.lib.netdisk;

import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;

/**
 * Hands out the one net disk manager of the process, so that every screen shares its sid and
 * root folder caches.
 */
public class NetDiskFactory {

    private static INetDiskManager netDiskManager = null;

    public static synchronized INetDiskManager getNetDiskManager() {
        if (netDiskManager == null) {
            netDiskManager = new NetDiskManager();
        }
        return netDiskManager;
    }
}
