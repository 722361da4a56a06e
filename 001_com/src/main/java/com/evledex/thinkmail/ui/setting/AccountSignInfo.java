package com.evledex.thinkmail.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.suning.SNEmail.R;

/**
 * Edits an account's signature. Saving hands the account's uuid back with result 1 to the
 * caller's request 1, so it shows the new signature.
 */
public class AccountSignInfo extends ThinkMailBaseActivity implements View.OnClickListener {

	private static final String EXTRA_UUID = "uuid";

	private Account mAccount;
	private EditText signEdit;

	public static void actionSignInfo(Activity activity, String uuid) {
		Intent intent = new Intent(activity, AccountSignInfo.class);
		intent.putExtra(EXTRA_UUID, uuid);
		activity.startActivityForResult(intent, 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_signinfo);
		setTitle(R.string.sign);
		mAccount = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_UUID));
		signEdit = (EditText) findViewById(R.id.sign_edit);
		signEdit.setText(LibCommon.getDefaultSign(mAccount));
		findViewById(R.id.sign_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mAccount.setSignInfo(signEdit.getText().toString());
		mAccount.save(Preferences.getPreferences(this));
		Intent data = new Intent();
		data.putExtra(EXTRA_UUID, mAccount.getUuid());
		setResult(1, data);
		finish();
	}
}
