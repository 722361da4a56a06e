package com.evledex.thinkmail.ui.upgrade.net;

/**
 * 对接个人云客户端的ThinkDrive系统返回消息体，基类定义
 */
public interface DroidType {
}
