package com.evledex.thinkmail.ui.slide;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;

/** What the folder drawer asks of the screen it is in. */
public interface FolderListFragmentListener {

    void openFolder(Account account, FolderInfoHolder folder);

    /** The drawer was a chooser: the user chose where the messages go. */
    void doMoveMessageAfterSelectFolder(FolderInfoHolder desFolder);

    void onSwitchAccount(Account oldAccount, Account newAccount);

    void openLabelFolder(Account account, FolderInfoHolder folder);

    void openAttachment(Account account);

    void openFlagFolder(Account account, FolderInfoHolder folder);

    void switchThreadMode(Account account, FolderInfoHolder folder);

    void openTodoFolder(Account account, FolderInfoHolder folder);

    void openOutBoxFolder(Account account, FolderInfoHolder folder);
}
