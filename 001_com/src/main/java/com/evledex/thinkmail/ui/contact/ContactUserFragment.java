/*
 * Shows the current account's contacts in a pinned-section list with a letter index bar and an
 * optional local-contacts header, either to pick recipients or to open a contact's details. The
 * loading and empty views are switched through setEmptyView, which moves itself onto the main
 * thread. A remote refresh uses an incremental sync on a worker thread for 139-server accounts, or
 * a company-then-personal download for our other servers. Each successful sync sends MSG_REFRESH
 * to mHandler, which reloads the adapter. Build the fragment through newInstance, because onCreate
 * reads its arguments without a null check.
 */
package com.evledex.thinkmail.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactUserManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.ContactInfoManager;
import com.evledex.thinkmail.lib.manager.IncrementContactManager;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.IndexerBar;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;

public class ContactUserFragment extends Fragment {
	/**
	 * The only message mHandler acts on; it makes the main adapter query its data again.
	 */
	private static final int MSG_REFRESH = 1;
	public static String TAG = "ContactUserFragment";
	public static String EXTRA_IS_FOR_SELECT_USER = "isForSelectUser";
	private View contentView;
	/**
	 * 是否是选择联系人
	 */
	private boolean mIsForSelectUser = true;

	private String mHostMail;
	/**
	 * 联系人列表
	 */
	private PinnedSectionListView mListView;

	private LayoutInflater mInflater;

	public ContactUserAdapter mAdapter;
	public ContactUserAdapter mSearchAdapter;

	List<String> mTitleBarData = new ArrayList<String>();
	/**
	 * Set in onCreate when the account's isOurServer check returns 1. It gates every remote
	 * refresh and whether the empty tip appears after a contact type change.
	 */
	private boolean mIsOurServer = false;
	/**
	 * Largest count reported so far by requestProgress; progress is measured against it. Example:
	 * counts 200 then 50 show 0% and then (200-50)*100/200 = 75%.
	 */
	private int total = 0;

	/**
	 * Packs the arguments that onCreate reads back under the same keys.
	 */
	public static ContactUserFragment newInstance(boolean isForSelectUser,
			String hostMail, boolean isOurServer, ArrayList<MailContact> mcs) {
		ContactUserFragment fragment = new ContactUserFragment();
		Bundle b = new Bundle();
		b.putBoolean(EXTRA_IS_FOR_SELECT_USER, isForSelectUser);
		b.putString("host_address", hostMail);
		b.putParcelableArrayList("MailContacts", mcs);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		mIsForSelectUser = b.getBoolean(EXTRA_IS_FOR_SELECT_USER);
		mHostMail = b.getString("host_address");
		// Kept for the adapter created in initView, which runs later in onCreateView.
		mcs = b.getParcelableArrayList("MailContacts");
		Preferences pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
		// Also decides in initView whether the local-contacts header is shown.
		mAccount = pre.getCurrentAccount();
		//验证是否是我们的服務器
		if (mAccount != null && mAccount.isOurServer(pre) == 1) {
			mIsOurServer = true;
		} else {
			mIsOurServer = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		contentView = mInflater.inflate(R.layout.contact_user, container, false);
		initView(contentView);
		return contentView;
	}

	/**
	 * isLoading true shows the loading view and hides the empty-data view; false does the reverse.
	 * The chosen view becomes the list's empty view, so it is only visible while the attached
	 * adapter has no rows. It needs initView to have run, since it uses contentView and mListView.
	 */
	public void setEmptyView(final boolean isLoading) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				public void run() {
					setEmptyView(isLoading);
				}
			});
			return;
		}
		View view;
		if (isLoading) {// 请求数据
			view = contentView.findViewById(R.id.loadingView);
			contentView.findViewById(R.id.emptyDataView).setVisibility(
					View.GONE);
		} else {// 数据内容为空的加载提示
			view = contentView.findViewById(R.id.emptyDataView);
			contentView.findViewById(R.id.loadingView).setVisibility(View.GONE);
		}
		view.setVisibility(View.VISIBLE);
		mListView.setEmptyView(view);
	}
	private ArrayList<MailContact> mcs;
	private TextView precent;
	private void initView(View view) {
		precent = (TextView) view.findViewById(R.id.loadingprogress);
		IndexerBar indexView = (IndexerBar) view
				.findViewById(R.id.indexView);
		indexView
				.setOnTouchingLetterChangedListener(new IndexerBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// Scans the main adapter's rows in order and jumps to the first row whose
						// first char equals the touched letter, ignoring case. "#" and
						// "commonContact" are rewritten to "{" and "0" before they are compared.
						// If nothing matches, the list stays where it is.
						List<ContactUserInfo> data = mAdapter.getData();
						if(data != null) {
							if (s.equals("#")) {
								s = "{";
							}
							if (s.equals("commonContact")) {
								s = "0";
							}
							int position = -1;
							for (int i = 0, size = data.size(); i < size; i++) {
								ContactUserInfo cui = data.get(i);
								String firstChar = cui.getFirstChar();
								if (firstChar.equalsIgnoreCase(s)) {
									position = i;
									break;
								}
							}
							if (position != -1) {
								mListView.setSelection(position);
							}
						}
					}
				});
		
		mListView = (PinnedSectionListView) view
				.findViewById(R.id.listView);
		
		// 本地联系人
		ViewStub vs = (ViewStub) view.findViewById(R.id.view_stub_header);
		// Tapping this header opens LocalContactActivity with request code 5; onActivityResult
		// then updates the selection count in the title.
		View header = vs.inflate();
		if (LibCommon.isHaveLocalContactsAccount(mAccount)) {
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LocalContactActivity.class);
				intent.putExtra("mIsForSelectUser", mIsForSelectUser);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 5);
			}
		});
		
		mListView.setEmptyView(view.findViewById(R.id.empty));
		// Replaces the plain empty view with the loading view until a query or sync reports back.
		setEmptyView(true);
		mAdapter = new ContactUserAdapter(getActivity(), mIsForSelectUser, mHostMail, mcs);
		// Keeps the host activity's title count of selected users in step with check changes made
		// inside the adapter.
		mAdapter.setSeleteStatusChangeListener(new LocalContactAdapter.SeleteStatusChangeListener() {
			@Override
			public void onSeleteStatusChangeListener() {
				ContactUserActivity cua = (ContactUserActivity) getActivity();
				if(cua != null) {
					cua.setSelectUserNumTitle();
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from whichever adapter is attached, the main one or the search one, so
				// that position indexes the rows actually on screen.
				ContactUserAdapter adapter = (ContactUserAdapter) mListView.getAdapter();
				ContactUserInfo user;
				ContactUserAdapter tempAdapter;
				if (adapter == mAdapter) {
					user = mAdapter.getItem(position);
					tempAdapter = mAdapter;
				} else {
					user = mSearchAdapter.getItem(position);
					tempAdapter = mSearchAdapter;
				}
				if (!mIsForSelectUser) {
					//查看多个收件人详情
					if (user != null && !user.isSeprator()) {
						Preferences pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
						Account currentAccount = pre.getCurrentAccount();
                        ContactDetailActivity.showContactDetail(getActivity(), currentAccount, user, true);
					}
				} else {
					// In select mode, taps on separators do nothing. A contact already in
					// MailContactCache is unchecked and removed, a contact with an address is
					// checked and added, and a contact with an empty address only shows a toast.
					ContactUserActivity cua = (ContactUserActivity) getActivity();
					//勾选选择收件人
					if (user != null && user.isSeprator()) {
					} else if (user != null && !user.isSeprator() && MailContactCache.getInstance().contains(user)) {
						user.setChecked(false);
						cua.removeSelectUser(user);
						tempAdapter.notifyDataSetChanged();
					} else if (user != null && user.getAddress() != null && !user.isSeprator() && !MailContactCache.getInstance().contains(user)) {
						user.setChecked(true);
						cua.addSelectUser(user);
						tempAdapter.notifyDataSetChanged();
					} else {
						if (TextUtils.isEmpty(user.getAddress())) {
							UICommon.showShortToast(TipType.error, R.string.invalid_address, 0);
						}
					}
				}
			}
		});
	}

	/**
	 * Attaches the search adapter only when it is not already attached, so the list is not reset
	 * again for the same adapter.
	 */
	public void changeToSearchAdapter(ContactUserAdapter searchAdapter) {
		mSearchAdapter = searchAdapter;
		if (mListView.getAdapter() != searchAdapter) {
			mListView.setAdapter(searchAdapter);
		}
	}

	/**
	 * Puts the full contact list back after a search.
	 */
	public void recoverAdapter() {
		mListView.setAdapter(mAdapter);
	}

	/**
	 * For our servers the loading view is left up when the query finishes, because a remote
	 * refresh is expected to end it.
	 */
	public void changeContactType(ContactUserAdapter.ContactType contactType) {
		mAdapter.changeContactType(contactType, new QueryDatabaseHandler() {
			@Override
			public void onQueryFinish() {
				if (!mIsOurServer) {// 不是我们的服务器时显示空数据提示
					setEmptyView(false);
				}
			}
		});
	}

	/**
	 * On a 139 server the incremental sync runs on a new thread. On our other servers the company
	 * path runs, and it starts in personal mode for Suning accounts. For any other server nothing
	 * is fetched.
	 */
	public void refershRemoteData() {
		Preferences pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
		final Account currentAccount = pre.getCurrentAccount();
		if (mIsOurServer && LibCommon.is139Server(currentAccount)) {
			//刷新通讯录
			new Thread(new Runnable() {
				@Override
				public void run() {
					refershIncrementData(currentAccount);
				}
			}).start();
		} else if (mIsOurServer) {//苏宁个人、公司
			// LibCommon.isContactsPersonal is shared global state. When it is false, the first
			// download fetches company contacts and requestSucceed then switches it to personal
			// for a second pass.
			if (LibCommon.isSuningAccount(currentAccount)) {
				LibCommon.isContactsPersonal = true;
			} else {
				LibCommon.isContactsPersonal = false;
			}
			refershRemoteCompanyData();
		}
	}


	/**
	 * Performs a full contact update. It uses the same success path as the incremental sync:
	 * refresh the adapter, then reload the activity's search data.
	 */
	private void refershRemote139Data(final Account account) {
		ContactInfoManager contactInfoManager = new ContactInfoManager(account,
				new ContactInfoManager.ContactInfoUpdateListener() {

					@Override
					public void onUpdateContactSucceed() {
						ContactUserActivity cua = (ContactUserActivity) getActivity();
						if (cua != null) {
							mHandler.sendEmptyMessage(MSG_REFRESH);
							cua.reloadSearchData();
						}
					}

					@Override
					public void onUpdateContactFailed() {
						setEmptyView(false);
					}
				}, getActivity());
		setEmptyView(true);
		contactInfoManager.updateContactInfo();
	}

	/**
	 * 刷新增量的联系人
	 * @param account
	 */
	private void refershIncrementData(final Account account){
		IncrementContactManager contactInfoManager = new IncrementContactManager(account,
				new IncrementContactManager.IncrementContactUpdateListener() {

					@Override
					public void onUpdateContactSucceed() {
						ContactUserActivity cua = (ContactUserActivity) getActivity();
						if (cua != null) {
							mHandler.sendEmptyMessage(MSG_REFRESH);
							cua.reloadSearchData();
						}
					}
					
					@Override
					public void onUpdateContactFailed() {
						setEmptyView(false);
					}
				}, getActivity());
		setEmptyView(true);
		contactInfoManager.updateContactInfo();	
	}
	
	/**
	 * Returns early when the fragment is detached or has no current account. Otherwise it logs in
	 * through ContactUserManager, whose callbacks drive the views below.
	 */
	private void refershRemoteCompanyData() {
		if (getActivity() == null) {
			return;
		}
		Account currentAccount = Preferences.getPreferences(getActivity())
				.getCurrentAccount();
		if (currentAccount == null) {
			return;
		}
		ContactUserManager contactUserManager = new ContactUserManager(ThinkMailSDKManager.instance.getApplication(),
				currentAccount, new ContactUserManager.ContactUserManagerListener() {
					@Override
					public void startLoad() {
						mHandler.post(new Runnable() {
							public void run() {
								setEmptyView(true);
							}
						});
					}
					
					@Override
					public void requestSucceed() {
						Log.e("---", "requestSucceed");
						// After the company pass succeeds, the flag is switched and this method
						// runs again for personal contacts. Only the personal pass refreshes the
						// list and the search data.
						if (!LibCommon.isContactsPersonal) {
							//第一次请求公司成功
							LibCommon.isContactsPersonal = true;
							//第二次请求个人
							refershRemoteCompanyData();
						} else {
							//第二次请求个人成功
							mHandler.sendEmptyMessage(MSG_REFRESH);
							ContactUserActivity cua = (ContactUserActivity) getActivity();
							if (cua != null) {
								cua.reloadSearchData();
							}
						}
					}
					
					@Override
					public void requestProgress(final int count) {
						// A count below 1 clears the text. A count above total becomes the new
						// total and shows 0%. Otherwise the shown figure is the share of total
						// already consumed, and total is at least 1 here, so the division is
						// defined.
						String s = "";
						if (count < 1) {
							s = "";
						} else {
							if(count > total){
								total = count;
								s = 0 + "%";
							}else{
								s = (total-count)*100/total + "%";
							}
						}
						precent.setText(s);
						mHandler.post(new Runnable() {
							public void run() {
								setEmptyView(true);
							}
						});
					}
					@Override
					public void requestFailed() {
						mHandler.post(new Runnable() {
							public void run() {
								setEmptyView(false);
							}
						});
						Log.e("---", "requestFailed");
					}
				});
		contactUserManager.login(Preferences.getPreferences(getActivity())
				.getCurrentAccount());
	}

	/**
	 * Created when the fragment is constructed, so its posts run on that thread's looper. Both a
	 * finished query and any exception from refresh switch to the empty-data view, so the loading
	 * view cannot stay up.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				try {
					mAdapter.refresh(new QueryDatabaseHandler() {
						@Override
						public void onQueryFinish() {
							setEmptyView(false);
						}
					});
				} catch (Exception e) {
					setEmptyView(false);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	Account mAccount;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 returns a selectedFirstChar. In select mode "0" jumps to the top; every
		// other key asks the adapter for the matching position.
		if (requestCode == 1) {// 右侧导航涨
			if (data != null) {
				final String firstChar = data
						.getStringExtra("selectedFirstChar");
				if (firstChar != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mIsForSelectUser && firstChar.equals("0")) {
								mListView.setSelection(0);
							} else {
								int position = mAdapter.getPosition(firstChar);
								mListView.setSelection(position);
							}
						}
					});
				}
			}
		}else if(requestCode == 5){
			// Result from the local-contacts screen opened by the header, where the selection may
			// have changed. It is ignored if the fragment is detached.
			ContactUserActivity cua = (ContactUserActivity) getActivity();
			if(cua == null) {
				return;
			}
			cua.setSelectUserNumTitle();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lets the host move the list; it needs onCreateView to have run first.
	 */
	public void setSelection(int position) {
		mListView.setSelection(position);
	}
}
