/*
 * Lets the user remove the gesture lock by re-entering the mail password of the account
 * LockPatternUtils records as current. onCreate looks that account up and shows its address. The
 * confirm menu item compares the typed text with the account password. On a match it clears the
 * lock, hides the keyboard and closes; otherwise it shows an error toast.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

public class ResetLockPatternActivity extends ThinkMailBaseActivity {
	private EditText edt_login_password;
	private TextView mail_account_tv;
	private Account mAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Swipe-to-go-back is turned off, so the screen can only be left by confirming or pressing
        // back.
        mSwipeBackLayout.setEnableGesture(false);
		setContentView(R.layout.lock_pattern_reset);
		// The account stored as current by the lock utility is the one whose password is checked;
		// the next lines need the lookup to return an account.
		mAccount = Preferences.getPreferences(ResetLockPatternActivity.this)
				.getAccount(LockPatternUtils.getInstance(
						ResetLockPatternActivity.this)
						.getLockPaternCurrentAccount());
		mail_account_tv = (TextView) findViewById(R.id.mail_account_tv);
		mail_account_tv.setText(mAccount.getEmail());
		edt_login_password = (EditText) findViewById(R.id.edt_login_password);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.comfirm:
			String passWord = edt_login_password.getText().toString();
			// getText().toString() is never null here, so this effectively rejects only empty
			// input.
			if (passWord != null && !passWord.equals("")) {
				// Plain string equality against the stored account password; no trimming is done.
				if (passWord.equals(mAccount.getPassword())) {
					UICommon.showShortToast(TipType.info,
							R.string.pw_reset_lock_pattern, 0);
					// 清空手势密码
					LockPatternUtils.getInstance(
							ResetLockPatternActivity.this).clearLock();

					hideSoft();
					finish();
				} else {
					UICommon.showShortToast(TipType.error,
							R.string.pw_wrong_lock_pattern, 0);
				}
			} else {
				UICommon.showShortToast(TipType.error,
						R.string.emptypwd, 0);
			}
			break;
		}
		// Every item, including confirm, still passes to the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.reset_lockpattern_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Hides the keyboard after the default back handling.
		hideSoft();
		finish();
	}
}
