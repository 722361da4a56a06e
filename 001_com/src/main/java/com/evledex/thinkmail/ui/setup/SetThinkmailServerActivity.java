package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

/**
 * Asks for the address of the account's own mail server (host[:port] or a full URL), keeps it
 * as the server of the address's domain, checks it by logging in, and saves the account.
 */
public class SetThinkmailServerActivity extends ThinkMailBaseActivity implements View.OnClickListener {

    static final String EXTRA_UUID = "uuid";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_PASSWORD = "password";
    static final String EXTRA_NEW_ACCOUNT = "newAccount";

    private EditText serverView;
    private Account account;

    public static void actionSetThinkmailServerActivity(Activity context, String uuid, String email, String password) {
        context.startActivity(intent(context, SetThinkmailServerActivity.class, uuid, email, password, true));
    }

    static Intent intent(android.content.Context context, Class<?> screen, String uuid, String email, String password,
            boolean newAccount) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(EXTRA_UUID, uuid);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_NEW_ACCOUNT, newAccount);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_server);
        String uuid = getIntent().getStringExtra(EXTRA_UUID);
        Preferences preferences = Preferences.getPreferences(this);
        account = preferences.getAccount(uuid);
        if (account == null) {
            account = Account.getRegister(preferences, uuid);
        }
        serverView = (EditText) findViewById(R.id.server_address);
        String storeUri = account == null ? null : account.getStoreUri();
        if (storeUri != null && storeUri.startsWith("http")) {
            serverView.setText(storeUri.split("::::")[0]);
        }
        findViewById(R.id.server_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String address = serverView.getText().toString().trim();
        if (address.length() == 0 || account == null) {
            UICommon.showShortToast(TipType.error, getString(R.string.server_address_empty), 0);
            return;
        }
        String url = address.startsWith("http://") || address.startsWith("https://") ? address
                : "http://" + address + "/RmWeb/mail";
        account.setEmail(getIntent().getStringExtra(EXTRA_EMAIL));
        UMCAndMiddleWareLoginUtils.saveProviderSetting(this, ThinkMailStringUtils.splitEmail(account.getEmail())[1], url);
        account.setStoreUri(url + "::::" + account.getEmail() + "::::" + getIntent().getStringExtra(EXTRA_PASSWORD));
        account.setTransportUri(account.getStoreUri());
        account.saveRegister(Preferences.getPreferences(this));
        AccountHttpSetupCheckSettings.AccountHttpSetupCheckSettings(this, account);
    }

    /** The check screen has shown why a login failed; the address can be changed and tried again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1) {
            return;
        }
        if (resultCode == RESULT_OK) {
            LoginActivity.save139LoginAccount(this, account);
            if (getIntent().getBooleanExtra(EXTRA_NEW_ACCOUNT, true)) {
                Accounts.listAccounts(this, true);
            }
            finish();
        }
    }
}
