package com.evledex.thinkmail.ui.thread;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;

import java.util.List;

/** What the message view asks of the screen it is in. */
public interface ShowThreadFragmentListener {

    /** The user wants to move the messages out of the folder. */
    void onMoveMessage(Account account, Folder folder, List<Message> messages);
}
