package com.evledex.thinkmail.ui.setting;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.slide.FolderListFragmentListener;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the folder messages move to: the folder drawer as a chooser. The messages are handed
 * over by setMessages, the account and their folder by the extras "uuid" and "folder"; after the
 * move the screen ends with the result 1010, which closes the message view it came from.
 */
public class AccountMoveFolder extends SherlockFragmentActivity {

    public static final int RESULT_MOVED = 1010;

    private static List<Message> sMessages = new ArrayList<Message>();

    private Account mAccount;
    private String mFolder;
    private List<Message> mMessages;

    public static void setMessages(List<Message> messages) {
        sMessages = messages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_move_folder);
        mAccount = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra("uuid"));
        mFolder = getIntent().getStringExtra("folder");
        mMessages = sMessages;
        FolderList chooser = new FolderList();
        chooser.setCurrentDoWhatAction(FolderList.ACTION_CHOOSE_FOLDER);
        chooser.setFolderListFragmentListener(new FolderListFragmentListener() {
            @Override
            public void doMoveMessageAfterSelectFolder(FolderInfoHolder desFolder) {
                if (!desFolder.name.equals(mFolder)) {
                    IMessagingControllerFactory.create(mAccount, AccountMoveFolder.this).moveMessages(mAccount,
                            mFolder, mMessages, desFolder.name, null);
                    mAccount.setLastSelectedFolderName(desFolder.name);
                    setResult(RESULT_MOVED);
                }
                finish();
            }

            @Override
            public void openFolder(Account account, FolderInfoHolder folder) {
            }

            @Override
            public void onSwitchAccount(Account oldAccount, Account newAccount) {
            }

            @Override
            public void openLabelFolder(Account account, FolderInfoHolder folder) {
            }

            @Override
            public void openAttachment(Account account) {
            }

            @Override
            public void openFlagFolder(Account account, FolderInfoHolder folder) {
            }

            @Override
            public void switchThreadMode(Account account, FolderInfoHolder folder) {
            }

            @Override
            public void openTodoFolder(Account account, FolderInfoHolder folder) {
            }

            @Override
            public void openOutBoxFolder(Account account, FolderInfoHolder folder) {
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.folder_chooser, chooser).commit();
    }
}
