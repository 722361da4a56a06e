/*
 * Shows the phone's contacts as a letter-indexed list, either for browsing or, when the launching
 * intent sets mIsForSelectUser, for picking recipients. onCreate wires the title bar, search bar
 * and letter indexer. If the contacts provider returns any rows, fillData registers an observer on
 * LocalContactMemoryCache, and setAdapter copies that cache into allData and builds a
 * LocalContactAdapter from it. Typing in the search box rebuilds the adapter over a filtered copy
 * of allData. The adapter keeps selections in the shared MailContactCache, so the activity only
 * counts them for the submit button and returns an empty RESULT_OK intent on exit.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactMemoryCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.evledex.thinkmail.ui.view.IndexerBar;
import com.evledex.thinkmail.ui.view.MultipleTextView;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

public class LocalContactActivity extends Activity implements
		View.OnClickListener, android.text.TextWatcher {
	public static String TAG = LocalContactActivity.class.getSimpleName();
	private View loading_view;
	private EditText et;
	private IndexerBar indexerBar;
	private ListView listview;
	private ImageView clear_img;
	/**
	 * Snapshot of LocalContactMemoryCache taken by setAdapter; search filters this list rather
	 * than the cache, and LocalContactAdapter sorts it in place when it is built from it.
	 */
	private final List<LocalContact> allData = new ArrayList<LocalContact>();
	private MultipleTextView submit_tv;

	private final String phoneFilter = "^("
			+ "(86)?13"
			+ ")[4-9][0-9]{8}$|"
			+ "^((86)?15)[012789][0-9]{8}$|^((86)?18)[23478][0-9]{8}$|^((86)?14)[7][0-9]{8}$|^((86)?17)[8][0-9]{8}$";
	/**
	 * 搜索键
	 */
	private ImageView searchBtn;
	/**
	 * 包含搜索框的区域布局
	 */
	private View searchView;
	/**
	 * 取消按钮
	 */
	private TextView cancel_text;
	private View actionBarView;
	private CustomActionbarView customActionbarView;
	private Context mContext;

	/**
	 * 是否为通信里选人界面
	 */
	private boolean mIsForSelectUser = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.theme_blue);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_contact_activity);
		mContext = this;
		// Chooses between selection mode (checkboxes and a visible submit button) and plain
		// browsing; browsing is the default when the extra is absent.
		mIsForSelectUser = getIntent().getBooleanExtra("mIsForSelectUser",
				false);

		SharedPreferences sp = getPreferences(Activity.MODE_PRIVATE);
		Preferences prefs = Preferences.getPreferences(this);
		prefs.getCurrentAccount();
		// Counts launches in this activity's private preferences and stops incrementing at 2, so
		// the stored value stays within 0 to 2.
		int tipNum = sp.getInt("tipNum", 0);
		if (tipNum < 2) {
			tipNum++;
			SharedPreferences.Editor e = sp.edit();
			e.putInt("tipNum", tipNum);
			e.commit();
		}
		indexerBar = (IndexerBar) findViewById(R.id.indexView);
		indexerBar
				.setOnTouchingLetterChangedListener(new IndexerBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						LocalContactAdapter adapter = (LocalContactAdapter) listview
								.getAdapter();
						if (adapter != null) {
							// getTagPosition returns -1 when no contact group starts with the
							// touched letter, and in that case the list is left where it is.
							int position = adapter.getTagPosition(s);
							if (position != -1) {
								listview.setSelection(position);
							}
						}

					}
				});
		submit_tv = (MultipleTextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		actionBarView = findViewById(R.id.actionBarView);
		customActionbarView = (CustomActionbarView) findViewById(R.id.customActionbarView);
		customActionbarView
				.setActionBarType(CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
		customActionbarView.setHomeDrawable(Common.getDrawable(R.drawable.ic_action_back_blue_selector, R.drawable.ic_action_back_purple_selector));
		if (mIsForSelectUser) {
			customActionbarView.setTitle(getString(R.string.choose_address));
			submit_tv.setVisibility(View.VISIBLE);

		} else {
			customActionbarView
					.setTitle(getString(R.string.mobile_phone_contact));
			submit_tv.setVisibility(View.GONE);

		}
		customActionbarView.setHomeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		loading_view = findViewById(R.id.loading_view);

		searchView = findViewById(R.id.searchView);

		cancel_text = (TextView) findViewById(R.id.cancel_text);
		cancel_text.setOnClickListener(this);
		searchBtn = (ImageView) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		et = (EditText) findViewById(R.id.search_edit);
		et.setHint("搜索：手机通讯录");
		et.addTextChangedListener(this);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 点击了完成按钮
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Activity activity = (Activity) LocalContactActivity.this.mContext;
					if (activity != null
							&& activity instanceof ThinkMailBaseActivity) {
						((ThinkMailBaseActivity) activity).hideSoft();
						return true;
					}
				}
				return false;
			}

		});
		switchTitleBar(View.VISIBLE, View.GONE);
		listview = (ListView) findViewById(R.id.listview);
		clear_img = (ImageView) findViewById(R.id.clear_img);
		clear_img.setOnClickListener(this);
		// A zero count covers both an empty address book and a failed query, such as a
		// SecurityException when contact read access is denied; either way no cache observer is
		// registered and only the empty view is shown.
		if (getContactPermission(mContext) > 0) {
			fillData();
		} else {
			loading_view.setVisibility(View.GONE);
			setEmptyView();
		}
	}

	// 是否可以读取到通讯录

	public static int getContactPermission(Context context) {
		// Returns the number of rows in the contacts provider, used as a yes/no test for readable
		// contacts; any exception thrown while querying is logged and the method returns 0.
		int count = 0;
		try {
			Cursor cursor = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			if (cursor != null) {
				count = cursor.getCount();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "query error" + e);
		}
		return count;
	}

	/**
	 * 设置adapter
	 */
	private void setAdapter() {
		// Rebuilds allData from the shared cache and replaces the list adapter; it is called once
		// from fillData and again each time the cache notifies its observers.
		if (!allData.isEmpty())
			allData.clear();
		List<LocalContact> tempList = LocalContactMemoryCache.getInstance();
		
		Pattern.compile(phoneFilter);
		
		// Copies while holding the cache list's monitor, so the copy is not interleaved with other
		// code that synchronizes on the same list.
		synchronized (tempList) {
			for (LocalContact lc : tempList) {
				allData.add(lc);
			}
		}
		if (!allData.isEmpty()) {
			loading_view.setVisibility(View.GONE);
			setSelectUserNumTitle();
		} else {
			// An empty snapshot starts a load only when the cache is neither loading nor already
			// filled, so repeated calls do not start overlapping loads; the loading view stays
			// visible until the observer hides it.
			if (!LocalContactMemoryCache.getInstance().isLoading()
					&& LocalContactMemoryCache.getInstance().isEmpty()) {
				LocalContactMemoryCache.getInstance().loadData();
			}
		}
		// A new adapter is built on every call, which regroups and re-sorts allData from scratch.
		LocalContactAdapter adapter = new LocalContactAdapter(allData, this,
				mIsForSelectUser);
		adapter.setSeleteStatusChangeListener(mSeleteStatusChangeListener);
		listview.setAdapter(adapter);
	}

	private void fillData() {
		// The observer only hides the loading view and rebuilds the list; it is kept in a field so
		// that onDestroy can unregister it from the singleton cache.
		mCacheObserver = new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				if (loading_view.getVisibility() == View.VISIBLE)
					loading_view.setVisibility(View.GONE);
				setAdapter();
			}

		};
		LocalContactMemoryCache.getInstance().addObserver(mCacheObserver);
		setAdapter();
	}

	private Observer mCacheObserver;

	@Override
	protected void onDestroy() {
		// Unregisters from the process-wide cache; without this the cache would keep a reference
		// to, and keep notifying, a destroyed activity.
		if (mCacheObserver != null) {
			LocalContactMemoryCache.getInstance().deleteObserver(mCacheObserver);
			mCacheObserver = null;
		}
		super.onDestroy();
	}

	private void setSelectUserNumTitle() {
		// Shows how many selected recipients belong to this list, as computed by getSelectNum.
		submit_tv.selNumChange(getSelectNum(), false);
	}

	private final LocalContactAdapter.SeleteStatusChangeListener mSeleteStatusChangeListener = new LocalContactAdapter.SeleteStatusChangeListener() {

		@Override
		public void onSeleteStatusChangeListener() {
			// Fired by the adapter after a row toggles its membership in MailContactCache, so the
			// submit button count stays current.
			setSelectUserNumTitle();
		}

	};

	/**
	 * Swaps between the normal title bar and the search bar; every call in this class shows one of
	 * them and hides the other.
	 */
	private void switchTitleBar(int actionBarViewVisibility,
			int searchViewVisibility) {
		actionBarView.setVisibility(actionBarViewVisibility);
		searchView.setVisibility(searchViewVisibility);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_img:
			et.getEditableText().clear();
			break;
		case R.id.cancel_text:
			// Clearing the text fires afterTextChanged with an empty query, which restores the
			// full list before the search bar is hidden.
			et.getEditableText().clear();
			hideSoft();
			switchTitleBar(View.VISIBLE, View.GONE);
			break;

		case R.id.submit_tv:
			back();
			break;
		case R.id.searchBtn:
			switchTitleBar(View.GONE, View.VISIBLE);
			showSoft(et);
			break;
		}
	}

	/**
	 * The result intent carries no extras; the chosen contacts stay in MailContactCache rather
	 * than travelling in the intent.
	 */
	private void back() {
		Intent intent = new Intent();
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Each change rebuilds the adapter from allData: a contact matches if its name, email,
		// pinyin or first letter contains the lowercased query, so an empty query matches every
		// contact. For example, typing "zh" keeps a contact whose pinyin contains "zh".
		String text = s.toString().toLowerCase();
		List<LocalContact> searchPcs = new ArrayList<LocalContact>();
		int size = allData.size();
		for (int i = 0; i < size; i++) {
			LocalContact lci = allData.get(i);
			String firstName = lci.getName();
			String pinyin = lci.getPinyin();
			String nameFirstLetter = lci.getFirstLetter();
			String email = lci.getEmail();
			if (firstName.contains(text) || email.contains(text)
					|| pinyin.contains(text)
					|| nameFirstLetter.contains(text)) {
				searchPcs.add(lci);
			}
		}
		LocalContactAdapter tempAdapter = new LocalContactAdapter(searchPcs,
				this, mIsForSelectUser);
		tempAdapter
				.setSeleteStatusChangeListener(mSeleteStatusChangeListener);
		listview.setAdapter(tempAdapter);
	}

	public int getSelectNum() {
		// Counts cache entries for which mc.equals(lc) holds for at least one contact in allData;
		// the inner break stops one cache entry from being counted twice when allData holds
		// duplicates. The cost is cache size times list size.
		MailContactCache cache = MailContactCache.getInstance();
		int num = 0;
		for (MailContact mc : cache) {
			for (LocalContact lc : allData) {
				if (mc.equals(lc)) {
					num++;
					break;
				}
			}
		}
		return num;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void setEmptyView() {
		findViewById(R.id.emptyDataView).setVisibility(View.VISIBLE);
	}

	/**
	 * 软件盘输入完毕后收回软键盘
	 */
	public void hideSoft() {
		// Does nothing when no view has focus, because there is then no window token to hide the
		// keyboard from.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示软键盘
	 * 
	 * @param view
	 *            当前焦点输入框的view
	 */
	public void showSoft(View view) {
		// Focus is requested first so that the input method has a focused view to attach to.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

}
