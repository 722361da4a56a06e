package com.evledex.thinkmail.ui.local;

import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.util.Comparator;

/**
 * 按名称排序(不区分大小写)
 */
public class FileCompareByName implements Comparator<NetDiskFileItem> {

    @Override
    public int compare(NetDiskFileItem lhs, NetDiskFileItem rhs) {
        return lhs.getName().compareToIgnoreCase(rhs.getName());
    }
}
