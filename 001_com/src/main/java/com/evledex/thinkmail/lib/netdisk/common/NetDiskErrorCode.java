package com.evledex.thinkmail.lib.netdisk.common;

public enum NetDiskErrorCode {

    UNKNOWN_ERROR, //未知错误

    NETWORK_ERROR, //网络错误

    SAVE_NETDISK_ERROR,//保存到网盘出错

    SID_INVALID //SID无效
}
