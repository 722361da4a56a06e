package com.evledex.thinkmail.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.FolderList;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses a message's labels among the account's: the labels it has ("fids", ";id;;id;") come
 * checked; OK ends the screen with the result 600 and the chosen ones in "fids".
 */
public class AccountLabels extends Activity {

    public static final int RESULT_LABELS = 600;

    private final List<LocalStore.LocalFolder> mLabels = new ArrayList<LocalStore.LocalFolder>();
    private ListView mList;

    public static void actionLabelFloders(Activity activity, String uuid, String fids) {
        Intent intent = new Intent(activity, AccountLabels.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("fids", fids);
        activity.startActivityForResult(intent, RESULT_LABELS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_labels);
        Account account = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra("uuid"));
        String fids = getIntent().getStringExtra("fids");
        List<String> names = new ArrayList<String>();
        try {
            for (LocalStore.LocalFolder folder : account.getLocalStore().getPersonalNamespaces(false)) {
                if (folder.getType() == FolderList.LABEL_FOLDER_TYPE) {
                    mLabels.add(folder);
                    names.add(folder.getDisplayName());
                }
            }
        } catch (MessagingException e) {
            // no labels to choose
        }
        mList = (ListView) findViewById(R.id.label_list);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < mLabels.size(); i++) {
            mList.setItemChecked(i, fids != null && fids.contains(";" + mLabels.get(i).getFid() + ";"));
        }
        findViewById(R.id.label_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder chosen = new StringBuilder();
                SparseBooleanArray checked = mList.getCheckedItemPositions();
                for (int i = 0; i < mLabels.size(); i++) {
                    if (checked.get(i)) {
                        chosen.append(';').append(mLabels.get(i).getFid()).append(';');
                    }
                }
                setResult(RESULT_LABELS, new Intent().putExtra("fids", chosen.toString()));
                finish();
            }
        });
    }
}
