/*
 * Holds fixed string keys for custom events: mail actions such as quick reply, move, drag delete,
 * undo, read or unread, star, to-do and the quick menu use the UM_E_ prefix, and connection and
 * send failures use UM_Err_.
 */
package com.evledex.thinkmail.ui.util;

/**
 * The string values, not the constant names, are the event keys, so editing a value changes the
 * key under which that event is identified.
 */
public class CustomEventConstant
{
    // 快速回复
    public static final String UM_QUICKREPLAY = "UM_E_QuickReply";
    
    // 展开联系人
    public static final String UM_EXPANDCONATCT = "UM_E_ExpandContacts";
    
    // 展开联系人弹出名片
    public static final String UM_EXPANDCONTACTINFO = "UM_E_ExpandContactInfo";
    
    // 移动
    public static final String UM_OPTMOVE = "UM_E_OptMove";
    
    // 撤销移动
    public static final String UM_UNDOMOVE = "UM_E_UndoMove";
    
    // 拖拽删除
    public static final String UM_OPTDELETEBYDRAG = "UM_E_OptDeleteByDrag";
    
    // 撤销删除
    public static final String UM_UNDODELETE = "UM_E_UndoDelete";
    
    // 标记为已读/未读
    public static final String UM_OPTMARKREADUNREAD = "UM_E_OptMarkReadUnRead";
    
    // 标星
    public static final String UM_OPTSTAR = "UM_E_OptStar";
    
    // 标识为待办
    public static final String UM_OPTMARKTODO = "UM_E_OptMarkTodo";
    
    // 快捷菜单
    public static final String UM_OPTIONQUCIKMENU = "UM_E_OptQuickMenu";
    
    // 连接错误
    public static final String UM_ERR_CONNECTERROR = "UM_Err_ConnectionError";
    
    // 发送邮件失败
    public static final String UM_ERR_SENDMAILFAILED = "UM_Err_SendMailFailed";
}
