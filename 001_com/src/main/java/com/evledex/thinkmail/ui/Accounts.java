package com.evledex.thinkmail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.slide.FolderListFragmentListener;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.suning.SNEmail.R;

/**
 * The main screen: the current account's mail, the inbox first, with the folder drawer behind
 * it to switch folders, accounts and the conversation mode.
 */
public class Accounts extends ThinkMailBaseActivity {

    private FolderList mFolderList;
    private SlideMessageListFragment mMessageList;
    private SlidingMenu mSlidingMenu;

    public static void actionAccounts(Context context) {
        context.startActivity(new Intent(context, Accounts.class));
    }

    /** Opens the accounts screen; after a login, clearTop closes the screens above it. */
    public static void listAccounts(Context context, boolean clearTop) {
        Intent intent = new Intent(context, Accounts.class);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accounts);
        setTitle(getString(R.string.accounts_title));
        mSlidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
        Account account = Preferences.getPreferences(this).getCurrentAccount();
        if (account == null) {
            return;
        }
        mFolderList = new FolderList();
        mFolderList.setFolderListFragmentListener(mFolderListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_content, mFolderList).commit();
        showFolder(account, LocalStore.INBOX, FolderInfoHolder.getDisplayName(this, account, LocalStore.INBOX));
        if (account.getStoreUri() == null) {
            // an account not set up with a server yet has only what is kept
            return;
        }
        IMessagingControllerFactory.create(account, this).listFolders(account, true, new MessagingListener() {
            @Override
            public void listFolders(Account account, Folder[] folders) {
                if (mFolderList.mFolderAdapter != null) {
                    mFolderList.mFolderAdapter.refreshLocal();
                }
                mMessageList.refresh();
            }
        });
    }

    /** Shows the folder's mail (and closes the drawer). */
    private void showFolder(Account account, String folderName, String title) {
        mMessageList = SlideMessageListFragment.newInstance(account.getUuid(), folderName, title);
        mMessageList.setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingMenu.toggle();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mMessageList).commit();
        mSlidingMenu.showContent();
    }

    @Override
    public void onBackPressed() {
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }

    private final FolderListFragmentListener mFolderListener = new FolderListFragmentListener() {
        @Override
        public void openFolder(Account account, FolderInfoHolder folder) {
            showFolder(account, folder.name, folder.displayName);
        }

        @Override
        public void doMoveMessageAfterSelectFolder(FolderInfoHolder desFolder) {
        }

        @Override
        public void onSwitchAccount(Account oldAccount, Account newAccount) {
            Preferences.getPreferences(Accounts.this).setCurrentAccount(newAccount);
            finish();
            actionAccounts(Accounts.this);
        }

        @Override
        public void openLabelFolder(Account account, FolderInfoHolder folder) {
            showFolder(account, folder.name, folder.displayName);
        }

        @Override
        public void openAttachment(Account account) {
        }

        @Override
        public void openFlagFolder(Account account, FolderInfoHolder folder) {
            showFolder(account, folder.name, folder.displayName);
        }

        @Override
        public void switchThreadMode(Account account, FolderInfoHolder folder) {
            LibCommon.saveThreadMode(Accounts.this, !LibCommon.getThreadMode(Accounts.this));
            showFolder(account, mMessageList.getCurrentFolder(), mMessageList.getArguments().getString("title"));
        }

        @Override
        public void openTodoFolder(Account account, FolderInfoHolder folder) {
            showFolder(account, folder.name, folder.displayName);
        }

        @Override
        public void openOutBoxFolder(Account account, FolderInfoHolder folder) {
            showFolder(account, folder.name, folder.displayName);
        }
    };
}
