package com.evledex.thinkmail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts screen: the mail accounts stored on the device, each by its description or
 * address.
 */
public class Accounts extends ThinkMailBaseActivity {

    private ArrayAdapter<String> adapter;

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
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.accounts_list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> names = new ArrayList<String>();
        for (Account account : Preferences.getPreferences(this).getAccounts()) {
            names.add(account.getDescription() != null ? account.getDescription() : account.getEmail());
        }
        adapter.clear();
        for (String name : names) {
            adapter.add(name);
        }
    }
}
