/*
 * Shows personal contacts as a pinned-section list with collapsible groups, used either to pick
 * recipients or to open a contact's details, depending on the flag passed to newInstance. Every
 * reload calls setEmptyView(true) before the adapter's asynchronous refresh(parentId, handler) and
 * setEmptyView(false) in its completion callback, so the loading placeholder stays up until the
 * query ends. Selection state lives in the MailContactCache singleton, and the host activity, cast
 * to ContactUserActivity, is told to update its selected-count title. A search adapter can be
 * swapped into the same list view, and item clicks read rows from whichever adapter is attached.
 * On resume, remote organization data is fetched until the activity's flag records a completed
 * refresh.
 */
package com.evledex.thinkmail.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactOrganizationManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;
import com.suning.SNEmail.R;

import java.util.Stack;

public class PersonalContactOrganizationFragment extends Fragment {
	public static String TAG = "PersonalContactOrganizationFragment";
	
	private Context mContext;
	LayoutInflater mLayoutInflater;
	
	private PinnedSectionListView mListView;
	private View contentView;
	PersonalContactOrganizationAdapter mAdapter;
	/**
	 * Parent id for reloads of the current level; "0" is the top level, and the parent button
	 * hides its header when this equals "0".
	 */
	private String lastParentId = "0";
	/**
	 * 父机构
	 */
	private View parentContainer;
	
	private Button parentButton;
	
	/**
	 * Null means the list is at the top level; onLast branches on this to decide between popping a
	 * level and reloading the root.
	 */
	private ContactOrganization currentOrganization = null;
	
	/**
	 * Paired with mSelectIndexStack: each entry is an organization that was entered, and the
	 * matching entry holds the list position to restore when leaving it.
	 */
	private Stack<ContactOrganization> mOrgnazationStack = new Stack<ContactOrganization>();
	private Stack<Integer> mSelectIndexStack = new Stack<Integer>();
	
	
	private View localcontact;
	private static final int MSG_REFRESH = 1;
	/**
	 * Defaults to selection mode; onCreate overwrites it from the arguments.
	 */
	private boolean mIsForSelectUser = true;
	private String mHostMail;
	/**
	 * Set to true only when a current account exists and its isOurServer check returns 1.
	 */
	private boolean mIsOurServer = false;
	
	/**
	 * Built with no Looper argument, so it runs on the thread that creates the fragment; callbacks
	 * post view and adapter work through it. MSG_REFRESH always reloads the top level "0",
	 * whatever level is showing.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				setEmptyView(true);	//显示出加载中的界面
				mAdapter.refresh("0", new QueryDatabaseHandler() {
					
					@Override
					public void onQueryFinish() {
						setEmptyView(false);
					}
				});
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 构造fragment
	 */
	public static PersonalContactOrganizationFragment newInstance(boolean isForSelectUser, String mHostMail){
		// Values go through the arguments bundle so they survive fragment re-creation; onCreate
		// reads them back, and the "host_address" key must match there.
		PersonalContactOrganizationFragment fragment = new PersonalContactOrganizationFragment();

		Bundle args = new Bundle();		
		args.putBoolean(ContactUserFragment.EXTRA_IS_FOR_SELECT_USER, isForSelectUser);
		args.putString("host_address", mHostMail);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Shows one placeholder and hides the other, then registers the shown one as the list's empty
	 * view so it only appears while the adapter has no rows. Example: true makes loadingView
	 * visible and emptyDataView gone. Needs contentView and mListView, so call it only after
	 * onCreateView.
	 */
	public void setEmptyView(boolean isLoading){
		View emptyView;
		if(isLoading){
			emptyView = contentView.findViewById(R.id.loadingView);
			contentView.findViewById(R.id.emptyDataView).setVisibility(View.GONE);
		}else{
			emptyView = contentView.findViewById(R.id.emptyDataView);	
			contentView.findViewById(R.id.loadingView).setVisibility(View.GONE);
		}
		emptyView.setVisibility(View.VISIBLE);
		mListView.setEmptyView(emptyView);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment was built by newInstance; otherwise there are no arguments to read.
		Bundle args = getArguments();
		mIsForSelectUser = args.getBoolean(ContactUserFragment.EXTRA_IS_FOR_SELECT_USER);
		mHostMail = args.getString("host_address");
		mContext = getActivity();
     	
		Preferences pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
		Account currentAccount = pre.getCurrentAccount();
		if(currentAccount != null && currentAccount.isOurServer(pre) == 1){
			mIsOurServer = true;
		}else{
			mIsOurServer = false;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Wraps the context in the message-view theme so the layout inflates with that theme
		// rather than the activity's.
		mLayoutInflater = (LayoutInflater) new ContextThemeWrapper(inflater.getContext(),
				ThinkMailSDKManager.getThinkMailThemeResourceId(ThinkMailSDKManager.getThinkMailMessageViewTheme() ) ).
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = mLayoutInflater.inflate(R.layout.contact_organization, container, false);
		initView(contentView);
		return contentView;
	}
	
	/**
	 * 初始化列表
	 */
	private void initView(View view) {
		parentContainer = view.findViewById(R.id.parentContainer);
		parentButton = (Button) view.findViewById(R.id.parentButton);
		parentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes up one level first; the header is hidden afterwards only if the parent id
				// now reads as the top level.
				onLast();
				if(lastParentId.equals("0")){
					parentContainer.setVisibility(View.GONE);
				}
			}
		});
		mListView = (PinnedSectionListView) view.findViewById(R.id.listView);
		localcontact = (RelativeLayout) view.findViewById(R.id.org_header);
		
		localcontact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LocalContactActivity.class);
				// The selection flag is passed on so the local contact screen works in the same
				// mode.
				intent.putExtra("mIsForSelectUser", mIsForSelectUser);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 5);				
			}
		});
		
		Account currentAccount = Preferences.getPreferences(getActivity()).getCurrentAccount();
		mAdapter = new PersonalContactOrganizationAdapter(getActivity(), currentAccount, mIsForSelectUser, mHostMail);
		mAdapter.setSeleteStatusChangeListener(new LocalContactAdapter.SeleteStatusChangeListener() {
			
			@Override
			public void onSeleteStatusChangeListener() {
				// Null check because the fragment may be detached when the adapter reports a
				// change.
				ContactUserActivity cua = (ContactUserActivity) getActivity();
				if(cua != null) {
					cua.setSelectUserNumTitle();
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Object item;
				
				// The position indexes the adapter currently attached, so the row must come from
				// that adapter and not always from mAdapter.
				if( mListView.getAdapter() == mAdapter) {
					item = mAdapter.getItem(position);
				}
				else {
					item = mSearchAdapter.getItem(position);
				}
				
				if(item instanceof ContactGroupInfoBean) {
					ContactGroupInfoBean group = ((ContactGroupInfoBean)item);
					// A group row only toggles its open state; it never selects or opens anything
					// itself.
					mAdapter.switchGroupOpenState(group.getGd());
					
					//用户点击分组展开或者关闭的时候，自动选择或者取消同分组下的联系人选中状态
					mAdapter.refreshSelectGroupIdByUser();					
				} else if(item instanceof PersonalContactInfo) {
					
					// Selection mode toggles the contact's membership in the shared cache;
					// otherwise the contact's detail screen opens using its getSd() value.
					if( mIsForSelectUser) {
						PersonalContactInfo user = (PersonalContactInfo)item;
						MailContactCache cache = MailContactCache.getInstance();
						if( cache.contains(user) ) {
							cache.remove(user);
						}
						else {
							cache.add(user);
						}
						
						//用户选择联系人之后，刷新组选择状态
						mAdapter.refreshSelectGroupIdByUser();	
						mAdapter.notifyDataSetChanged();
						ContactUserActivity cua = (ContactUserActivity) getActivity();
						if(cua != null) {
							cua.setSelectUserNumTitle();
						}
					}
					else {
						PersonalContactInfo user = (PersonalContactInfo)item;
						if(user != null){
							Preferences pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
							Account currentAccount = pre.getCurrentAccount();
							ContactDetailActivity.showContactDetail(getActivity(), currentAccount, user.getSd(),true);
						}
					}
				} else if(item instanceof ContactUserInfo) {
					// Rows of this type come from the search adapter; separator rows are ignored
					// in both modes.
					ContactUserInfo user = (ContactUserInfo)item;
					if( !mIsForSelectUser) {

						if(user == null || user.isSeprator()){
							return;
						}
						Preferences pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
						Account currentAccount = pre.getCurrentAccount();
						ContactDetailActivity.showContactDetail(getActivity(), currentAccount, user,true);
					}
					else {
						ContactUserActivity cua = (ContactUserActivity) getActivity();
						// Selected contacts are unchecked and removed through the activity;
						// unselected ones are added only if they have an address, and an empty
						// address instead shows an invalid-address toast.
						if( user != null && !user.isSeprator() && MailContactCache.getInstance().contains(user) ) {
							//点击已经选中的联系人取消选中状态
							user.setChecked(false);
							cua.removeSelectUser(user);
							mSearchAdapter.notifyDataSetChanged();
						}
						else if( user != null && 
								user.getAddress() != null && 
								!user.isSeprator() && 
								!MailContactCache.getInstance().contains(user)) {
							user.setChecked(true);
							cua.addSelectUser(user);
							mSearchAdapter.notifyDataSetChanged();
						}
						else {
							if (TextUtils.isEmpty(user.getAddress())) {
								UICommon.showShortToast(TipType.error, R.string.invalid_address, Toast.LENGTH_SHORT);							
							}
						}
					}
				}
			}
			
		});
		
		//显示出加载中的界面
		setEmptyView(true);
		// The first load collapses all groups once the query ends, so the list opens with every
		// group closed.
		mAdapter.refresh(lastParentId, new QueryDatabaseHandler() {
			
			@Override
			public void onQueryFinish() {
				mAdapter.closeAllGroups();
				setEmptyView(false);
			}
		});
	}
	
	/**
	 * 搜索结果使用的Adapter
	 */
	ContactUserAdapter mSearchAdapter;
	/**
	 * Stored so item clicks can read from it; setting the adapter only when it differs avoids
	 * re-attaching the same one, which would reset the list.
	 */
	public void changeToSearchAdapter(ContactUserAdapter searchAdapter) {
		mSearchAdapter = searchAdapter;
		if(mListView.getAdapter() != searchAdapter) {
			mListView.setAdapter(searchAdapter);
		}		
	}
	/**
	 * 恢复为机构联系人列表的Adapter
	 */
	public void recoverAdapter() {
		// The search adapter stays referenced, so a later changeToSearchAdapter call can bring it
		// back.
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; refershRemoteData itself skips the fetch once the activity's flag
		// is set.
		refershRemoteData();
	}

	/**
	 * 直接刷新本地通讯录列表而不刷新远程联系人数据
	 */
	public void refresh() {	
		///显示出加载中的界面
		setEmptyView(true);
		mAdapter.refresh(lastParentId, new QueryDatabaseHandler() {
			
			@Override
			public void onQueryFinish() {
				setEmptyView(false);
			}
		});
	}

	/**
	 * 只有在第一次进入才刷新远程数据，其他时候都直接拉取本地数据库的联系人
	 */
	public void refershRemoteData(){
		//判断是否有进行过远程联系人的刷新
		final ContactUserActivity cua = (ContactUserActivity) getActivity();
		// The flag is set only after a successful request and the following local query, so a
		// failed request leaves it false and the next resume tries again.
		if(!cua.isHasRefreshRemoteOrganization()){
			Account account = Preferences.getPreferences(getActivity()).getCurrentAccount();					
			ContactOrganizationManager mContactMgr = new ContactOrganizationManager(
					ThinkMailSDKManager.instance.getApplication(), 
					account, 
					new ContactOrganizationManager.ContactOrganizationManagerListener() {
						
						@Override
						public void requestSucceed() {
							// Posted through mHandler so the adapter and views are touched on the
							// handler's thread, whatever thread reports success.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									//显示出加载中的界面
									setEmptyView(true);
									mAdapter.refresh("0", new QueryDatabaseHandler() {
										
										@Override
										public void onQueryFinish() {
											mAdapter.closeAllGroups();
											setEmptyView(false);
											cua.setHasRefreshRemoteOrganization(true);
										}
									});
								}
							});

						}
						
						@Override
						public void requestFailed() {
							
						}
					});
			// Starts the request; the listener above is called later with the outcome.
			mContactMgr.updateContactInfo();
		}
	}
	/**
	 * 返回上一个父级组织联系人
	 */
	private void onLast() {
		// Inside an organization: pop it, reload the list at its parent id, restore the saved
		// position, then label the header with the next stacked organization or hide the header
		// when none is left.
		if( currentOrganization != null) {
			currentOrganization = mOrgnazationStack.pop();
			//显示出加载中的界面
			setEmptyView(true);
			
			mAdapter.refresh(currentOrganization.getParent_id(), new QueryDatabaseHandler() {
				
				@Override
				public void onQueryFinish() {
					setEmptyView(false);
				}
			});
			// Posted so the saved position is applied on a later pass of the message queue rather
			// than during the click.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mListView.setSelection(mSelectIndexStack.pop());
				}
			});
			
			if( mOrgnazationStack.isEmpty() == false) {
				ContactOrganization lastOrg = mOrgnazationStack.peek();
				if( lastOrg != null) {
					parentButton.setText(lastOrg.getName());
				}
				else {
					parentContainer.setVisibility(View.GONE);
				}
			}
			else {
				parentContainer.setVisibility(View.GONE);
			}
		}
		else {
			// Already at the top level: reload the root and restore the saved position, both
			// posted through the handler.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					//显示出加载中的界面
					setEmptyView(true);
					
					mAdapter.refresh("0", new QueryDatabaseHandler() {
						
						@Override
						public void onQueryFinish() {
							setEmptyView(false);
						}
					});
					mListView.setSelection(mSelectIndexStack.pop());
				}
			});
			parentContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with result data is examined; every result still goes to the
		// superclass.
		if(requestCode == 2 && data != null) {
			Bundle extras = data.getExtras();
			String orgId = extras.getString(ContactOrganizationSelectCardActivity.PARENT_ORGANIZATION_ID);
			if( orgId != null) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
					}
				}, 200);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
