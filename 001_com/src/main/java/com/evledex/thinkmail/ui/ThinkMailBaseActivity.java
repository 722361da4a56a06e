/*
 * Provides the base activity for the mail screens. Before super.onCreate it sets the theme and
 * window background and builds a custom action bar; afterwards it enables swipe-back from the left
 * edge, registers a permission-guarded receiver for logout and password-change broadcasts, and
 * adds itself to the shared ActivityManager list, leaving it again in onDestroy. A logout
 * broadcast removes one account, or every available account, with its local and cloud data, then
 * opens the login screen. A password change shows a dialog whose button sends that logout
 * broadcast. Lifecycle calls are forwarded to LockPatternCommonUtils and MobclickAgent, and
 * onResume restarts the activity when the global theme colour differs from the static mTheme.
 */
package com.evledex.thinkmail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.ActionBar;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ActivityManager;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.manager.DeviceManagerControl;
import com.evledex.thinkmail.lib.misc.SwipeGestureDetector;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;
import com.evledex.thinkmail.lib.provider.CloudMsgManager;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.lockpattern.LockPatternCommonUtils;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.setup.LoginActivity;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.evledex.thinkmail.ui.view.WindowBackgroundColorDrawable;
import com.suning.SNEmail.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ThinkMailBaseActivity extends SwipeBackActivity implements
		ThinkMailActivityCommon.K9ActivityMagic
{
	private ThinkMailActivityCommon mBase;
	/**
	 * Static, so it is shared by every instance; onResume compares it with Common.THEME_COLOR to
	 * decide whether to reload.
	 */
	public static int mTheme = R.style.theme_blue;
	public static String TAG = "ThinkMailBaseActivity";
	public LockPatternCommonUtils commonUtils;
	protected SwipeBackLayout mSwipeBackLayout;
	protected ActionBar mActionBar;
	protected CustomActionbarView mActionbarView;
	/**
	 * Kept so that a repeated password-change broadcast does not stack a second dialog while one
	 * is showing.
	 */
	private CustomContentDialog customContentDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must come before super.onCreate so that views are inflated with this theme; it is
		// theme_blue regardless of mTheme.
		setTheme(R.style.theme_blue);
		getWindow().setBackgroundDrawable(new WindowBackgroundColorDrawable());

		// dispatchTouchEvent and setupGestureDetector both use mBase, so it must be set during
		// onCreate.
		this.mBase = ThinkMailActivityCommon.newInstance(this);
		initActionbar();
		super.onCreate(savedInstanceState);

		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		commonUtils = new LockPatternCommonUtils(
				ThinkMailBaseActivity.this);

		// Any exception during registration is swallowed; if registerReceiver throws, addActivity
		// is skipped as well.
		try
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(DeviceManagerControl.LOGOUT_BROADCAST_ACTION);
			filter.addAction(LibCommon.PASSWORD_CHANGE_ACTION);
			// The permission argument means only broadcasters holding
			// LibCommon.BROADCAST_PERMISSION reach this receiver.
			registerReceiver(broadcastReceiver, filter, LibCommon.BROADCAST_PERMISSION, null);
			ActivityManager.getInstance().addActivity(this);
		}
		catch (Exception e)
		{
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, Intent intent)
		{
			try
			{
				String action = intent.getAction();
				if (action != null)
				{
					if (action.equalsIgnoreCase(DeviceManagerControl.LOGOUT_BROADCAST_ACTION))
					{
						String email = intent.getStringExtra("account");
						Preferences pref = Preferences.getPreferences(context);
						MessagingController mController = MessagingController.getInstance(getApplication());
						ArrayList<Account> accounts = new ArrayList<Account>();
						// A named account clears just that account; with no "account" extra, every
						// available account is cleared.
						if (email != null)
						{
							Account account = LibCommon.getAccount(context, email);
							accounts.add(account);
						}
						else
						{
							accounts.addAll(pref.getAvailableAccounts());
						}
						if (accounts != null && accounts.size() > 0)
						{
							for (Account account : accounts)
							{
								mController.notifyAccountCancelAll(context, account);
								Account.clearRegister(Preferences.getPreferences(context));
								pref.deleteAccount(account);
								// A failure to delete the local store is ignored so the cloud
								// cleanup and the remaining accounts still go ahead.
								try
								{
									account.getLocalStore().delete();
								}
								catch (Exception e)
								{
								}
								if (context != null && account != null)
								{
									try
									{
										CloudMsgManager.getInstance(context).clearAllCloudMsg(account.getUuid());
										CloudAttachManager.getInstance(context).clearAllCloudAttach(account.getUuid());
									}
									catch (Exception e)
									{}
								}
							}
							// Runs once, after every account has been processed: it calls exit on
							// the activity list, then starts the new-login flow from this
							// activity.
							try
							{
								com.evledex.thinkmail.lib.ActivityManager.getInstance().exit();
								LoginActivity.actionNewLoginAccount(ThinkMailBaseActivity.this);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					else if (action.equalsIgnoreCase(LibCommon.PASSWORD_CHANGE_ACTION))
					{
						// Aborting the ordered broadcast keeps it from lower-priority receivers,
						// such as other open activities of this class, so only one dialog appears.
						abortBroadcast();
						final String email = intent.getStringExtra("account");
						Account account = LibCommon.getAccount(context, email);
						if (account != null)
						{
							if(customContentDialog==null||!customContentDialog.isShowing()){
								customContentDialog=new CustomContentDialog(
										context, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.setAction(DeviceManagerControl.LOGOUT_BROADCAST_ACTION);
												intent.putExtra("account", email);
												// Reuses the logout path: the ordered broadcast is
												// handled by the LOGOUT branch above with this same
												// email.
												context.sendOrderedBroadcast(intent, null);
												customContentDialog.dismiss();
												// Cleared so that the next password change can build
												// a new dialog.
												customContentDialog = null;
											}
										}, null,
										getString(R.string.excetpion_account,
												email), getString(R.string.retrylogin),
										null);
								customContentDialog.show();
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("theme", mTheme);
	}

	private void initActionbar()
	{
		// Guards against building a second custom bar if the method is called again.
		if (mActionBar == null)
		{
			mActionBar = getSupportActionBar();
			mActionbarView = new CustomActionbarView(this, getActionbarType());
			mActionbarView.setTitle(getTitle().toString());

			TypedArray a = obtainStyledAttributes(R.styleable.App_Themes);
			if (a != null)
			{
				mActionbarView.setHomeDrawable(a.getDrawable(4));
				// The TypedArray is recycled straight after use, as TypedArray requires.
				a.recycle();
			}

			mActionbarView.setHomeClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
			// If the support action bar is not available, the custom view is still built but never
			// attached.
			if (mActionBar != null) {
				mActionBar.setCustomView(mActionbarView);
			}
		}
	}

	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		// setTitle can be called before initActionbar has built the view, so the null check is
		// needed.
		if (mActionbarView != null)
		{
			mActionbarView.setTitle(title.toString());
		}
	}

	/**
	 * Subclasses override this to pick a different bar layout; the default is home button plus
	 * title.
	 */
	protected CustomActionbarView.ActionbarType getActionbarType()
	{
		return CustomActionbarView.ActionbarType.TYPE_HOME_TITLE;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// mBase sees every touch before normal view dispatch, which is what makes
		// setupGestureDetector's swipe detection work.
		mBase.preDispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void setupGestureDetector(SwipeGestureDetector.OnSwipeGestureListener listener)
	{
		mBase.setupGestureDetector(listener);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		commonUtils.onStart();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		commonUtils.onResume();

		// A theme colour changed on another screen is applied on return by restarting this
		// activity and recording the new value.
		if (Common.THEME_COLOR != mTheme) {
			mTheme = Common.THEME_COLOR;
			reload();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		commonUtils.onStop();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 关键盘
	 */
	public void hideSoft()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to pass, so nothing is hidden.
		View view = this.getCurrentFocus();
		if (view != null)
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 弹出键盘
	 */
	public void showSoft(View view)
	{
		view.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) view
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(view, 0);
	}
	
	protected boolean isSoftShow(){
		InputMethodManager imm = (InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE)); 
		// isActive() with no argument reports whether any view is active in the input method, not
		// this activity's field in particular.
		return imm.isActive();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleanup errors are swallowed, and an exception in one step skips the steps after it in
		// this block.
		try
		{
			ActivityManager.getInstance().removeActivity(this);
			this.unregisterReceiver(broadcastReceiver);
			this.commonUtils.onDestroy();
			System.gc();
		}
		catch (Exception e)
		{
		}
	}

	protected void reload() {
		Intent intent = this.getIntent();
		// Calling overridePendingTransition(0, 0) on both sides of finish, together with
		// FLAG_ACTIVITY_NO_ANIMATION, removes the exit and enter animations. Reusing getIntent
		// keeps the original extras.
		overridePendingTransition(0, 0);
		// restart without a transition animation
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}
}
