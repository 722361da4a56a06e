package com.evledex.thinkmail.ui;

import com.evledex.thinkmail.lib.MessageReference;

import java.util.ArrayList;

/**
 * Hands the list a message was opened from to the message view: the references of the list's
 * rows and the one clicked with its position.
 */
public class MessageListManager {

    private static ArrayList<MessageReference> sMsgList;
    private static ArrayList<MessageReference> sMsgRefsList;
    private static MessageReference sMsg;
    private static int sIndex;

    public static void setMsgList(ArrayList<MessageReference> list) {
        sMsgList = list;
    }

    /** The message clicked and its position in the list. */
    public static void setData(MessageReference msg, int index) {
        sMsg = msg;
        sIndex = index;
    }

    public static MessageReference getMsg() {
        return sMsg;
    }

    public static void setMsgRefsList(ArrayList<MessageReference> list) {
        sMsgRefsList = list;
    }

    public static ArrayList<MessageReference> getMsgRefsList() {
        return sMsgRefsList;
    }
}
