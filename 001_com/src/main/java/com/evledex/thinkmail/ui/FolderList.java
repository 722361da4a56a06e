package com.evledex.thinkmail.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.evledex.thinkmail.ui.setting.AccountSettingInfo;
import com.evledex.thinkmail.ui.slide.FolderListFragmentListener;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder drawer: the current account's folders by their names, flagged mail, to-dos, the
 * outbox and the labels; the other accounts to switch to, the conversation mode, and the ways
 * to the settings and the contacts. As a chooser (ACTION_CHOOSE_FOLDER) it lists only the
 * folders messages can move to.
 */
public class FolderList extends Fragment {

    public static final int ACTION_OPEN_FOLDER = 0;
    public static final int ACTION_CHOOSE_FOLDER = 1;

    /** The colours of the labels, by the colour number a label has. */
    public static final int[] LabelColors = new int[] { R.color.label_color_0, R.color.label_color_1,
            R.color.label_color_2, R.color.label_color_3, R.color.label_color_4, R.color.label_color_5 };
    public static final int[] Label139Colors = new int[] { R.color.label139_color_0, R.color.label139_color_1,
            R.color.label139_color_2, R.color.label139_color_3, R.color.label139_color_4,
            R.color.label139_color_5 };

    /** The names of the folders the app makes up from the mail's flags. */
    public static final String STAR_FOLDER = "STAR_FOLDER";
    public static final String TODO_FOLDER = "TODO_FOLDER";
    public static final String OUTBOX_FOLDER = "THINKMAIL_INTERNAL_OUTBOX";

    /** The folder kind labels have on the server. */
    public static final int LABEL_FOLDER_TYPE = 5;

    private static final int MAX_ACCOUNTS = 5;

    private FolderListFragmentListener mListener;
    private int mAction = ACTION_OPEN_FOLDER;
    public FolderAdapter mFolderAdapter;
    private TextView mAccountView;

    /** Whether one more account may be signed in. */
    public static boolean isSupportAddAcount(Context context) {
        return Preferences.getPreferences(context).getAccounts().length < MAX_ACCOUNTS;
    }

    public void setFolderListFragmentListener(FolderListFragmentListener listener) {
        mListener = listener;
    }

    /** Opens folders, or chooses where messages go. */
    public void setCurrentDoWhatAction(int action) {
        mAction = action;
        if (mFolderAdapter != null) {
            mFolderAdapter.refreshLocal();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.folder_list, container, false);
        mAccountView = (TextView) view.findViewById(R.id.folder_account);
        ListView list = (ListView) view.findViewById(R.id.folder_list);
        mFolderAdapter = new FolderAdapter();
        list.setAdapter(mFolderAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(mFolderAdapter.getItem(position));
            }
        });
        mFolderAdapter.refreshLocal();
        return view;
    }

    private Account getAccount() {
        return Preferences.getPreferences(getActivity()).getCurrentAccount();
    }

    private void onEntryClick(Entry entry) {
        Account account = getAccount();
        if (mListener == null || entry.kind == Entry.HEADER) {
            return;
        }
        switch (entry.kind) {
            case Entry.FOLDER:
                if (mAction == ACTION_CHOOSE_FOLDER) {
                    mListener.doMoveMessageAfterSelectFolder(entry.folder);
                } else {
                    mListener.openFolder(account, entry.folder);
                }
                break;
            case Entry.FLAGGED:
                mListener.openFlagFolder(account, entry.folder);
                break;
            case Entry.TODO:
                mListener.openTodoFolder(account, entry.folder);
                break;
            case Entry.OUTBOX:
                mListener.openOutBoxFolder(account, entry.folder);
                break;
            case Entry.LABEL:
                mListener.openLabelFolder(account, entry.folder);
                break;
            case Entry.ACCOUNT:
                mListener.onSwitchAccount(account, entry.account);
                break;
            case Entry.THREAD_MODE:
                mListener.switchThreadMode(account, entry.folder);
                mFolderAdapter.refreshLocal();
                break;
            case Entry.SETTINGS:
                AccountSettingInfo.actionAccountSettingInfo(getActivity());
                break;
            case Entry.CONTACTS:
                ContactUserActivity.actionShowContactUserActivity(getActivity(), account);
                break;
            default:
                break;
        }
    }

    /** One row of the drawer. */
    static class Entry {
        static final int HEADER = 0;
        static final int FOLDER = 1;
        static final int FLAGGED = 2;
        static final int TODO = 3;
        static final int OUTBOX = 4;
        static final int LABEL = 5;
        static final int ACCOUNT = 6;
        static final int THREAD_MODE = 7;
        static final int SETTINGS = 8;
        static final int CONTACTS = 9;

        final int kind;
        final String title;
        FolderInfoHolder folder;
        Account account;

        Entry(int kind, String title) {
            this.kind = kind;
            this.title = title;
        }
    }

    public class FolderAdapter extends BaseAdapter {

        private final List<Entry> mEntries = new ArrayList<Entry>();

        /** Lists the account's kept folders again. */
        public void refreshLocal() {
            mEntries.clear();
            Account account = getActivity() == null ? null : getAccount();
            if (account != null) {
                mAccountView.setText(account.getEmail());
                build(account);
            }
            notifyDataSetChanged();
        }

        private void build(Account account) {
            List<LocalStore.LocalFolder> folders;
            try {
                folders = account.getLocalStore().getPersonalNamespaces(false);
            } catch (MessagingException e) {
                folders = new ArrayList<LocalStore.LocalFolder>();
            }
            List<Entry> labels = new ArrayList<Entry>();
            for (LocalStore.LocalFolder folder : folders) {
                FolderInfoHolder holder = new FolderInfoHolder(getActivity(), folder, account);
                Entry entry = new Entry(folder.getType() == LABEL_FOLDER_TYPE ? Entry.LABEL : Entry.FOLDER,
                        holder.displayName);
                entry.folder = holder;
                if (entry.kind == Entry.LABEL) {
                    labels.add(entry);
                } else if (LocalStore.INBOX.equals(folder.getName())) {
                    mEntries.add(0, entry);
                } else {
                    mEntries.add(entry);
                }
            }
            if (mAction == ACTION_CHOOSE_FOLDER) {
                return;
            }
            mEntries.add(local(Entry.FLAGGED, STAR_FOLDER, getString(R.string.folder_flagged)));
            mEntries.add(local(Entry.TODO, TODO_FOLDER, getString(R.string.folder_todo)));
            mEntries.add(local(Entry.OUTBOX, OUTBOX_FOLDER, getString(R.string.folder_outbox)));
            if (!labels.isEmpty()) {
                mEntries.add(new Entry(Entry.HEADER, getString(R.string.folder_labels)));
                mEntries.addAll(labels);
            }
            Account[] accounts = Preferences.getPreferences(getActivity()).getAccounts();
            if (accounts.length > 1) {
                mEntries.add(new Entry(Entry.HEADER, getString(R.string.folder_accounts)));
                for (Account other : accounts) {
                    if (!other.equals(account)) {
                        Entry entry = new Entry(Entry.ACCOUNT, other.getEmail());
                        entry.account = other;
                        mEntries.add(entry);
                    }
                }
            }
            mEntries.add(new Entry(Entry.THREAD_MODE, getString(LibCommon.getThreadMode(getActivity())
                    ? R.string.folder_thread_mode_on : R.string.folder_thread_mode_off)));
            mEntries.add(new Entry(Entry.SETTINGS, getString(R.string.folder_settings)));
            mEntries.add(new Entry(Entry.CONTACTS, getString(R.string.folder_contacts)));
        }

        /** An entry of a folder the app makes up, which the server doesn't keep. */
        private Entry local(int kind, String name, String title) {
            Entry entry = new Entry(kind, title);
            entry.folder = new FolderInfoHolder();
            entry.folder.name = name;
            entry.folder.displayName = title;
            entry.folder.isForLocal = true;
            return entry;
        }

        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public Entry getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return mEntries.get(position).kind != Entry.HEADER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.folder_list_item, parent, false);
            }
            Entry entry = mEntries.get(position);
            TextView title = (TextView) convertView.findViewById(R.id.folder_name);
            TextView count = (TextView) convertView.findViewById(R.id.folder_unread);
            title.setText(entry.title);
            title.setSelected(entry.kind == Entry.HEADER);
            int unread = entry.folder != null && !entry.folder.isForLocal ? entry.folder.unreadMessageCount : 0;
            count.setText(unread > 0 ? String.valueOf(unread) : "");
            return convertView;
        }
    }
}
