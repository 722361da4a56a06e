/*
 * Shows a contacts screen that switches one ListView among three adapters: a common contact list,
 * a personal address book of collapsible groups, and a company directory browsed level by level
 * with a horizontal breadcrumb bar. The mode is kept in mContactType ("none", "person" or
 * "company") and mirrored into LibCommon flags, and the item click listener branches on it to
 * either open a contact's details or toggle the contact in MailContactCache when picking
 * recipients. Remote sync managers report back on other callbacks, and their results are pushed to
 * the UI through mHandler, which reloads the adapters from the local database and toggles the
 * loading or empty views.
 */
package com.evledex.thinkmail.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactOrganizationManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactOrganizationManager.ContactOrganizationManagerListener;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactUserManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactCorp;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.CompanyContactDBManager;
import com.evledex.thinkmail.lib.manager.CorpContactDBManager;
import com.evledex.thinkmail.lib.manager.IncrementContactManager;
import com.evledex.thinkmail.ui.contact.ContactUserAdapter.ContactType;
import com.evledex.thinkmail.ui.contact.LocalContactAdapter.SeleteStatusChangeListener;
import com.evledex.thinkmail.ui.mpost.view.HorizontalListView;
import com.evledex.thinkmail.ui.mpost.view.HorizontalListViewAdapter;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.Stack;

public class ContactOrganizationFragment extends Fragment {
	
	/**
	 * Starts as the current account, but in select mode onCreate replaces it with the selected
	 * account; later adapters and database lookups use whichever is left here.
	 */
	private Account mAccount;
	private View contentView;
	private String mHostMail;

	/**
	 * Stores the select flag and host address in the arguments bundle, which onCreate reads back,
	 * so the fragment must be built through this factory or onCreate fails on a null bundle.
	 */
	public static ContactOrganizationFragment newInstance(boolean isForSelectUser, String hostMail) {
		ContactOrganizationFragment fragment = new ContactOrganizationFragment();

		Bundle args = new Bundle();

		args.putBoolean(ContactUserFragment.EXTRA_IS_FOR_SELECT_USER, isForSelectUser);
		args.putString("host_address", hostMail);
		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * Shows either the loading view or the empty-data view, hides the other, and makes the shown
	 * one the list's empty view, so it only appears while the current adapter has no rows.
	 */
	public void setEmptyView(boolean isloading)
	{
		View emptyview = null;
		if(isloading)
		{
			emptyview = contentView.findViewById(R.id.loadingView);
			contentView.findViewById(R.id.emptyDataView).setVisibility(View.GONE);
		}
		else
		{
			emptyview = contentView.findViewById(R.id.emptyDataView);
			contentView.findViewById(R.id.loadingView).setVisibility(View.GONE);
		}
		emptyview.setVisibility(View.VISIBLE);
		mListView.setEmptyView(emptyview);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// The "MailContacts" list read below is never put in by newInstance, so it is null unless
		// a caller adds it to the arguments by other means.
		mIsForSelectUser = args.getBoolean(ContactUserFragment.EXTRA_IS_FOR_SELECT_USER);
		mHostMail = args.getString("host_address");
		
		mcs = args.getParcelableArrayList("MailContacts");
		
		// 获取当前账户
		Preferences pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
		this.mAccount = pre.getCurrentAccount();
		// 判断是否为自有服务器
		if (this.mAccount != null && this.mAccount.isOurServer(pre) == 1)
			this.mIsOurServer = true;
		else
			this.mIsOurServer = false;
		// mIsOurServer is computed from the current account before this override, so in select
		// mode it still reflects the current account rather than the selected one.
		if (mIsForSelectUser)
		{
			this.mAccount = Preferences.getPreferences(getActivity()).getSelectAccount();
		}
		
		// Resolves the company for this host address once up front; if it comes back null, the
		// company paths later retry the lookup and fall back to id "0".
		CorpContactDBManager corpManager = new CorpContactDBManager(getActivity(), mAccount);
		mCurrentCorp = corpManager.getCurrentCorp(mHostMail);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates through a theme wrapper so the layout picks up the mail message view theme
		// rather than the host activity's theme.
		mLayoutInflater = (LayoutInflater) new ContextThemeWrapper(inflater.getContext(),
				ThinkMailSDKManager.getThinkMailThemeResourceId(ThinkMailSDKManager.getThinkMailMessageViewTheme()))
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = mLayoutInflater.inflate(R.layout.contact_organization, container, false);

		initView(contentView);
		
		return contentView;
	}

	private TextView precent;
	private View parentContainer;//父容器
	private Button parentButton;
	private ListView mListView;
	public View mOrgView;
	public HorizontalListView mOrgListView;
	public ArrayList<String> mOrglist = new ArrayList<String>();//保存部门组织名称
	public HorizontalListViewAdapter mOrgAdapter;//部门组织头部适配器
	PersonalContactOrganizationAdapter mPersonalAdapter;//个人通讯录组织适配器--名片
	ContactOrganizationAdapter mCompanyAdapter;//企业通讯录组织适配器
	ContactUserAdapter mCommonAdapter;
	ContactUserAdapter mSearchCommonAdapter;
	/**
	 * Largest remaining-contact count seen during a remote load, used as the denominator for the
	 * progress percentage; it is never reset, so it carries over between loads.
	 */
	private int total = 0;
	
	private boolean mIsForSelectUser = true;
	private boolean mIsOurServer = false;
	/**
	 * Selects the click and refresh branch: "person", "company", or anything else for the common
	 * list.
	 */
	public String mContactType = "none";
	public ContactCorp mCurrentCorp = null;
	/**
	 * Organization ids along the breadcrumb path, one fewer than mOrglist because the root label
	 * has no id; entry i belongs to breadcrumb item i+1.
	 */
	public ArrayList<String> lastParentId = new ArrayList<String>();
	private ArrayList<MailContact> mcs;
	

	private Stack<ContactOrganization> mOrgnazationStack = new Stack<ContactOrganization>();
	private Stack<Integer> mSelectIndexStack = new Stack<Integer>();
	LayoutInflater mLayoutInflater;
	private void initView(View view) {
		precent = (TextView)view.findViewById(R.id.org_loadingprogress);
		parentContainer = view.findViewById(R.id.parentContainer);
		parentButton = (Button) view.findViewById(R.id.parentButton);
		mListView = (ListView) view.findViewById(R.id.listView);
		mOrgView = (RelativeLayout)view.findViewById(R.id.org_navigation);
		mOrgListView = (HorizontalListView)view.findViewById(R.id.org_navigation_listview);
		mOrglist.add("企业通讯录");
		mOrgAdapter = new HorizontalListViewAdapter(getActivity(), mOrglist);
		mOrgListView.setAdapter(mOrgAdapter);
		mOrgListView.setOnItemClickListener(mOnNavigationItemClickListener);
		// The company and personal adapters stay null until this runnable runs 200 ms later, so
		// changeToCompany, changeToPersonal and both refresh methods must not be called before
		// then.
		mHandler.postDelayed(new Runnable() {
			

			@Override
			public void run() {
				/** prepare company observable data */
				mCompanyAdapter = new ContactOrganizationAdapter(getActivity(), mAccount, mIsForSelectUser,mHostMail);
				mCompanyAdapter.setSeleteStatusChangeListener(new SeleteStatusChangeListener() {

					@Override
					public void onSeleteStatusChangeListener() {
						ContactUserActivity cua = (ContactUserActivity) getActivity();
						if (cua != null) {
							cua.setSelectUserNumTitle();
						}
					}
				});
				/** prepare company observable data end */
				/** prepare Personal observable data */
				mPersonalAdapter = new PersonalContactOrganizationAdapter(getActivity(), mAccount, mIsForSelectUser,mHostMail);
				mPersonalAdapter.setSeleteStatusChangeListener(new SeleteStatusChangeListener() {

					@Override
					public void onSeleteStatusChangeListener() {
						ContactUserActivity cua = (ContactUserActivity) getActivity();
						if (cua != null) {
							cua.setSelectUserNumTitle();
						}
					
					}
				});
			}
		}, 200);
		
		
		/** prepare Common observable data */
		mCommonAdapter = new ContactUserAdapter(getActivity(), mIsForSelectUser,mHostMail,mcs);
		//获取通讯录联系人
		mCommonAdapter.changeContactType(ContactType.Contact, new QueryDatabaseHandler()
		{
			@Override
			public void onQueryFinish() 
			{
				//隐藏等待的控件
				setEmptyView(false);
			}
		});
		mCommonAdapter.setSeleteStatusChangeListener(new SeleteStatusChangeListener() {

			@Override
			public void onSeleteStatusChangeListener() {
				ContactUserActivity cua = (ContactUserActivity) getActivity();
				if (cua != null) {
					cua.setSelectUserNumTitle();
				}
			}
		});
		/** prepare Common observable data end */
		mListView.setAdapter(mCommonAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
		//加载等待的控件
		setEmptyView(true);
	}
	/**
	 * Breadcrumb clicks: with only the root shown nothing happens, and clicking the last (current)
	 * item does nothing either.
	 */
	OnItemClickListener mOnNavigationItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int size = mOrglist.size();
			if(size > 1){
				if(position == 0){//点击第一个元素
					// Root click reloads the top level (parent "0") and resets the path to just
					// the root label, hiding the bar.
					refresh( (mCurrentCorp != null && mCurrentCorp.getId() != null) ? (mCurrentCorp.getId()) : "0", "0");
					lastParentId.clear();
					mOrglist.clear();
					mOrglist.add("企业通讯录");
					mOrgAdapter = new HorizontalListViewAdapter(getActivity(), mOrglist);
					mOrgAdapter.notifyDataSetChanged();
					mOrgListView.setAdapter(mOrgAdapter);
					mOrgView.setVisibility(View.GONE);
				}else if(position != size -1){//不是最后一个元素
					refresh( (mCurrentCorp != null && mCurrentCorp.getId() != null) ? (mCurrentCorp.getId()) : "0", lastParentId.get(position -1));
					ArrayList<String> namelist = new ArrayList<String>();
					for(int j=0; j<position+1; j++){
						namelist.add(mOrglist.get(j));
					}
					mOrglist.clear();
					mOrglist.addAll(namelist);
					ArrayList<String> idlist = new ArrayList<String>();
					for(int i=0;i<position;i++)
					{
						idlist.add(lastParentId.get(i));
					}
					lastParentId.clear();
					lastParentId.addAll(idlist);
					mOrgAdapter = new HorizontalListViewAdapter(getActivity(), mOrglist);
					mOrgAdapter.setSelectIndex(mOrglist.size()-1);
					mOrgListView.setAdapter(mOrgAdapter);
					
				}
				
			}
		}
	};

	/**
	 * Item clicks first pick the row from whichever adapter is on the list, because a search
	 * adapter can replace the mode's own adapter.
	 */
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//点击个人通讯录
			if (mContactType.equals("person")) {
				// 个人通讯录
				Object obj = null;
				if (mListView.getAdapter() == mPersonalAdapter) {
					obj = mPersonalAdapter.getItem(position);
				}
				else {
					obj = mSearchCommonAdapter.getItem(position);
				}
				//点击组
				if (obj instanceof ContactGroupInfoBean) {
					ContactGroupInfoBean group = (ContactGroupInfoBean) obj;
					mPersonalAdapter.switchGroupOpenState(group.getGd());
					mPersonalAdapter.refreshSelectGroupIdByUser();
				}
				else if (obj instanceof PersonalContactInfo) {/** children group **/
					PersonalContactInfo user = (PersonalContactInfo) obj;
					if (mIsForSelectUser) {/** for select user **/
						// An empty getY() value is rejected with the invalid-address toast instead
						// of being toggled.
						if (TextUtils.isEmpty(user.getY())) {/** is invalid user address **/
							UICommon.showShortToast(TipType.error, R.string.invalid_address, Toast.LENGTH_SHORT);
						}
						else {/** is valid user address **/
							MailContactCache mailContactCache = MailContactCache.getInstance();
							// Tapping a personal contact toggles it in the shared selection cache,
							// then redraws so checks and the title count follow.
							if(mailContactCache.contains(user))
							{
								mailContactCache.remove(user);
							}
							else
							{
								mailContactCache.add(user);
							}
							mPersonalAdapter.refreshSelectGroupIdByUser();
							mPersonalAdapter.notifyDataSetChanged();
							//更新页头的title
							ContactUserActivity cua = (ContactUserActivity) getActivity();
							if (cua != null) {
								cua.setSelectUserNumTitle();
							}
						}
					}
					else {/** for contact user **/
						if(user != null)//进入联系人详情
						{
							ContactDetailActivity.showContactDetail(getActivity(), mAccount, user.getSd(), true);
						}
					}
				}else if(obj instanceof ContactUserInfo)
				{
					ContactUserInfo user = (ContactUserInfo) obj;
					// Outside select mode, separator rows are ignored and real rows open details
					// by id.
					if (!mIsForSelectUser) {/** for contact detail **/
						if(user != null && !user.isSeprator())
						{
							ContactDetailActivity.showContactDetail(getActivity(), mAccount, user.getId(), true);
						}
					}else
					{
						ContactUserActivity cua = (ContactUserActivity) getActivity();
						// Already selected rows are unchecked and removed; unselected rows are
						// added only when they have an address; anything else only shows the toast
						// when the address is empty.
						if(user!= null && !user.isSeprator()&&MailContactCache.getInstance().contains(user))
						{
							user.setChecked(false);
							cua.removeSelectUser(user);
							if(mSearchCommonAdapter != null)
							{
								mSearchCommonAdapter.notifyDataSetChanged();
							}
							mPersonalAdapter.refreshSelectGroupIdByUser();
							mPersonalAdapter.notifyDataSetChanged();
						}
						else if(user!= null && user.getAddress()!=null && !user.isSeprator()&&!MailContactCache.getInstance().contains(user))
						{
							user.setChecked(true);
							cua.addSelectUser(user);
							if(mSearchCommonAdapter != null)
							{
							mSearchCommonAdapter.notifyDataSetChanged();
							}
							mPersonalAdapter.refreshSelectGroupIdByUser();
							mPersonalAdapter.notifyDataSetChanged();
						}
						else
						{
							if(TextUtils.isEmpty(user.getAddress()))
								UICommon.showShortToast(TipType.error, R.string.invalid_address, Toast.LENGTH_SHORT);
						}
					}
				}
			}
			//点击企业通讯录
			else if (mContactType.equals("company")) {
				// 企业通讯录
				Object obj = null;
				if (mListView.getAdapter() == mCompanyAdapter) {
					obj = mCompanyAdapter.getItem(position);
				}else {
					obj = mSearchCommonAdapter.getItem(position);
				}
				
				// String rows are section headers; the "成员" header toggles group "1" and any other
				// header toggles group "0".
				if (obj instanceof String) {
					String parentId = (String) obj;//当parentId = ”成员“ 时，即是组织的人员
					if(parentId.equals("成员"))//是成员
					{
						mCompanyAdapter.switchGroupOpenState("1");
					}else//是organization
					{
						mCompanyAdapter.switchGroupOpenState("0");
					}
				}else if(obj instanceof ContactOrganization)//是organization
				{
					ContactOrganization group = (ContactOrganization) obj;
					// Drilling into an organization pushes its id and name together so
					// lastParentId and mOrglist stay aligned for the breadcrumb listener.
					lastParentId.add(group.getId());
					refresh((mCurrentCorp != null && mCurrentCorp.getId() != null) ? (mCurrentCorp.getId()) : "0", group.getId());
					mOrgView.setVisibility(View.VISIBLE);
					mOrglist.add(group.getName());
					mOrgAdapter = new HorizontalListViewAdapter(getActivity(), mOrglist);
					mOrgAdapter.setSelectIndex(mOrglist.size()-1);
					mOrgAdapter.notifyDataSetChanged();
					mOrgListView.setAdapter(mOrgAdapter);
				}
				else if (obj instanceof ContactUserInfo){/** children group **/
					ContactUserInfo user = (ContactUserInfo) obj;
					if (!mIsForSelectUser) {/** for contact detail **/
						CompanyContactDBManager ccdm = new CompanyContactDBManager(getActivity(), mAccount);
						// The list row is reloaded from the company database by company id and
						// user id to get the full record before details open.
						ContactUserInfo detailuser = ccdm.getUserInfoByUid(user.getCompanyId(),user.getId(),mHostMail);
						String deptname = "";
						// Department ids are stored as a bracketed list, so "[3,7]" becomes
						// ["3","7"] and the name is built as "name of 3 | name of 7"; a missing
						// record or list gives an empty name.
						String[] depts = detailuser == null || detailuser.getDept_id() == null ? new String[0]
								: detailuser.getDept_id().replace("[", "").replace("]", "").split(",");
						for(int i=0;i<depts.length;i++)
						{
							if(i==0)
							{
								deptname = ccdm.getOrganizationNameById(detailuser.getCompanyId(), depts[i],mHostMail);
							}
							else
							{
								deptname += " | "+ccdm.getOrganizationNameById(detailuser.getCompanyId(), depts[i],mHostMail);
							}
						}
						if(detailuser != null)
						{
							detailuser.setPosition(deptname);
						}
						if(detailuser != null && !detailuser.isSeprator())
						{
							//在这里打开详情
							ContactDetailActivity.showContactDetail(getActivity(), mAccount, detailuser, false);
						}
					}
					else {/** for select user **/
						// Same select toggle as the personal branch, but only the company adapter
						// is redrawn.
						ContactUserActivity cua = (ContactUserActivity) getActivity();
						if(user!= null && !user.isSeprator()&&MailContactCache.getInstance().contains(user))
						{
							user.setChecked(false);
							cua.removeSelectUser(user);
							if(mSearchCommonAdapter != null)
							{
								mSearchCommonAdapter.notifyDataSetChanged();
							}
							mCompanyAdapter.notifyDataSetChanged();
						}
						else if(user!= null && user.getAddress()!=null && !user.isSeprator()&&!MailContactCache.getInstance().contains(user))
						{
							user.setChecked(true);
							cua.addSelectUser(user);
							if(mSearchCommonAdapter != null)
							{
							mSearchCommonAdapter.notifyDataSetChanged();
							}
							mCompanyAdapter.notifyDataSetChanged();
						}
						else
						{
							if(TextUtils.isEmpty(user.getAddress()))
								UICommon.showShortToast(TipType.error, R.string.invalid_address, Toast.LENGTH_SHORT);
						}
					}
				}
			}
			//点击普通联系人列表
			else {
				Object obj = null;
				if (mListView.getAdapter() == mCommonAdapter) {
					obj = mCommonAdapter.getItem(position);
				}else 
				{
					obj = mSearchCommonAdapter.getItem(position);
				}
				
				if (obj instanceof ContactUserInfo){
					ContactUserInfo user = (ContactUserInfo) obj;
					if (!mIsForSelectUser) {/** for contact detail **/
						// Types 0 and 1 open details from the row itself, type 2 is reloaded from
						// the company database with department names like the company branch, and
						// type 3 opens details by id; other types do nothing.
						if (user.type == 0) {
							if(user != null && !user.isSeprator())
							{
								//在这里打开详情
								ContactDetailActivity.showContactDetail(getActivity(), mAccount, user, false);
							}
						}
						else if (user.type == 1) {
							if(user != null && !user.isSeprator())
							{
								//在这里打开详情
								ContactDetailActivity.showContactDetail(getActivity(), mAccount, user, false);
							}
						}
						else if (user.type == 2) {
							// 企业通讯录联系人
							CompanyContactDBManager ccdm = new CompanyContactDBManager(getActivity(),mAccount);
							ContactUserInfo detailuser = ccdm.getUserInfoByUid(user.getCompanyId(), user.getId(),mHostMail);
							String deptname = "";
							String[] depts = detailuser == null || detailuser.getDept_id() == null ? new String[0]
									: detailuser.getDept_id().replace("[", "").replace("]", "").split(",");
							for (int i = 0; i < depts.length; i++) {
								if (i == 0) {
									deptname = ccdm.getOrganizationNameById(detailuser.getCompanyId(), depts[i], mHostMail);
								} else {
									deptname += " | "
											+ ccdm.getOrganizationNameById(detailuser.getCompanyId(), depts[i], mHostMail);
								}
							}
							if (detailuser != null) {
								detailuser.setPosition(deptname);
							}
							if (detailuser != null && !detailuser.isSeprator()) {
								// 在这里打开详情
								ContactDetailActivity.showContactDetail(getActivity(), mAccount, detailuser, false);
							}
						}
						else if (user.type == 3) {
							if(user != null && !user.isSeprator())
							{
								//在这里打开详情
								ContactDetailActivity.showContactDetail(getActivity(), mAccount, user.getId(), true);
							}
						}
					}
					else {/** for select user **/
						// Select toggle for the common list; it redraws the common adapter and any
						// search adapter.
						ContactUserActivity cua = (ContactUserActivity) getActivity();
						if(user!= null && !user.isSeprator()&&MailContactCache.getInstance().contains(user))
						{
							user.setChecked(false);
							cua.removeSelectUser(user);
							if(mSearchCommonAdapter != null)
							{
								mSearchCommonAdapter.notifyDataSetChanged();
							}
							mCommonAdapter.notifyDataSetChanged();
						}
						else if(user!= null && user.getAddress()!=null && !user.isSeprator()&&!MailContactCache.getInstance().contains(user))
						{
							user.setChecked(true);
							cua.addSelectUser(user);
							if(mSearchCommonAdapter != null)
							{
								mSearchCommonAdapter.notifyDataSetChanged();
							}
							mCommonAdapter.notifyDataSetChanged();
						}
						else
						{
							if(TextUtils.isEmpty(user.getAddress()))
								UICommon.showShortToast(TipType.error, R.string.invalid_address, Toast.LENGTH_SHORT);
						}
					}
				}
			}
		}
	};

	/**
	 * Created with no looper argument, so it runs on the looper of the thread that builds the
	 * fragment; remote callbacks post here to touch views.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent after an incremental sync; only the personal mode reloads, since other modes
			// show no incrementally synced data here.
			case MSG_REFRESH:
				//加载中图片显示
				setEmptyView(true);
				if (mContactType.equals("person")) {
					mPersonalAdapter.refresh("-1",new QueryDatabaseHandler() {
						
						@Override
						public void onQueryFinish() {
							//隐藏数据加载中的图片
							setEmptyView(false);
						}
					});
				}
				break;
			}

			super.handleMessage(msg);
		};
	};
	private static final int MSG_REFRESH = 1;

	/**
	 * Keeps the search adapter so click handling can read rows from it, and skips setAdapter when
	 * it is already shown.
	 */
	public void changeToSearchAdapter(ContactUserAdapter searchAdapter) {
		mSearchCommonAdapter = searchAdapter;
		if (mListView.getAdapter() != searchAdapter) {
			mListView.setAdapter(searchAdapter);
		}
	}

	/**
	 * Restores the mode's own adapter after a search; in company mode the breadcrumb bar reappears
	 * only when it holds more than the root.
	 */
	public void recoverAdapter(String adapter) 
	{
		if (adapter.equals("company")) 
		{
			if ((mOrgAdapter != null && mOrgAdapter.getCount() > 1)) {
				mOrgView.setVisibility(View.VISIBLE);
			}
			mListView.setAdapter(mCompanyAdapter);
		}
		else if(adapter.equals("person"))
		{
			mListView.setAdapter(mPersonalAdapter);
		}
		else
		{
			mListView.setAdapter(mCommonAdapter);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reloads every personal group (parent "-1") behind the loading view.
	 */
	public void refresh() 
	{
		//加载中图片显示
		setEmptyView(true);
		mPersonalAdapter.refresh("-1",new QueryDatabaseHandler() {
			
			@Override
			public void onQueryFinish() {
				//隐藏数据加载中的图片
				setEmptyView(false);
			}
		});
	}
	/**
	 * Loads the company level whose parent is parentid; the list is only switched to the company
	 * adapter if the mode is still "company" when the query ends.
	 */
	public void refresh(String id,String parentid) 
	{
			mCompanyAdapter.refresh(id,parentid,new QueryDatabaseHandler() {
				
				@Override
				public void onQueryFinish() {
					//隐藏数据加载中的图片
					setEmptyView(false);
					if (mContactType.equals("company")) {
						mCompanyAdapter.notifyDataSetChanged();
						mListView.setAdapter(mCompanyAdapter);
					}
				}
			});
	}
	/**
	 * Runs at most once per activity, guarded by the activity's flag; on success it reloads from
	 * the database on mHandler, choosing the company root or the personal list by
	 * LibCommon.isContactsPersonalOrganization.
	 */
	public void refershRemoteData()
	{
		ContactUserActivity cua = (ContactUserActivity) getActivity();
		if ((cua != null) && !cua.isHasRefreshRemoteOrganization()) 
		{

			ContactOrganizationManager contactOrganizationManager = new ContactOrganizationManager(ThinkMailSDKManager.instance.getApplication(), mAccount, new ContactOrganizationManagerListener() {

				@Override
				public void requestSucceed() {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							//加载中的图片
							setEmptyView(true);
							if(!LibCommon.isContactsPersonalOrganization)
							{
								/** organization view **/
								if (mCurrentCorp == null) {
									CorpContactDBManager corpManager = new CorpContactDBManager(getActivity(), mAccount);
									mCurrentCorp = corpManager.getCurrentCorp(mHostMail);
								}
								// Reset to the company root, same as the breadcrumb root click.
								refresh((mCurrentCorp != null && mCurrentCorp.getId() != null) ? (mCurrentCorp.getId()) : "0", "0");
								lastParentId.clear();
								mOrglist.clear();
								mOrglist.add("企业通讯录");
								mOrgAdapter = new HorizontalListViewAdapter(getActivity(), mOrglist);
								mOrgAdapter.notifyDataSetChanged();
								mOrgListView.setAdapter(mOrgAdapter);
								/** organization view end **/
							}
							else
							{
								/** personal view **/
								mPersonalAdapter.refresh("-1",new QueryDatabaseHandler()
			    				{
									@Override
									public void onQueryFinish() {
										//隐藏加载中的图片
										mPersonalAdapter.closeAllGroups();
										setEmptyView(false);
										mPersonalAdapter.notifyDataSetChanged();
									}
			    				});
								/** personal view end **/
							}
						}
					});
				}

				@Override
				public void requestFailed() {
				}
			});
			contactOrganizationManager.updateContactInfo();
		}
	}
	
	/**
	 * Switches to company mode and updates the shared LibCommon flags that other code reads.
	 */
	public void changeToCompany()
	{
		mContactType = "company";
		LibCommon.isContactsPersonalOrganization = false;
		LibCommon.isContactsPersonal = false;
		//第一次加载跟新数据
		if(mCompanyAdapter.getCount() < 1)
		{
			//加载中图片显示
			setEmptyView(true);
			mOrgView.setVisibility(View.GONE);
			mOrgAdapter.notifyDataSetChanged();
			if (LibCommon.isNetworkConnected(getActivity())) 
			{
				/** 拉取服务器数据 **/
				this.refershRemoteCompanyData();
			}
			else
			{
				/** organization view **/
				if (mCurrentCorp == null) {
					CorpContactDBManager corpManager = new CorpContactDBManager(getActivity(), mAccount);
					mCurrentCorp = corpManager.getCurrentCorp(mHostMail);
				}
				refresh((mCurrentCorp != null && mCurrentCorp.getId() != null) ? (mCurrentCorp.getId()) : "0", "0");
				lastParentId.clear();
				mOrglist.clear();
				mOrglist.add("企业通讯录");
				mOrgAdapter = new HorizontalListViewAdapter(getActivity(), mOrglist);
				mOrgAdapter.notifyDataSetChanged();
				mOrgListView.setAdapter(mOrgAdapter);
				/** organization view end **/
			}
		}
		else
		{
			// On return to a loaded directory, the bar shows only when the path goes deeper than
			// the root.
			if(mOrgAdapter.getCount()<2)
			{
				mOrgView.setVisibility(View.GONE);
			}
			else
			{
				mOrgView.setVisibility(View.VISIBLE);
			}
		}
		mListView.setAdapter(mCompanyAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}
	
	/**
	 * Switches to personal mode; on first entry online, one kind of server goes through the
	 * incremental sync and the others through the full remote load, while offline only those
	 * others load from the local database.
	 */
	public void changeToPersonal()
	{
		mOrgView.setVisibility(View.GONE);
		mContactType = "person";
		LibCommon.isContactsPersonalOrganization = true;
		LibCommon.isContactsPersonal = true;
		//第一次加载跟新数据
		if(mPersonalAdapter.getCount() < 1)
		{
			//加载中的图片
			setEmptyView(true);
			if (LibCommon.isNetworkConnected(getActivity())) {
				//139邮箱使用增量接口获取联系人
				if(LibCommon.is139Server(mAccount))
				{
					refershIncrementData(mAccount);
				}
				else {
					/** 拉取服务器数据 **/
					this.refershRemoteCompanyData();
				}
			}
			else
			{
				if(!LibCommon.is139Server(mAccount))
				{
					mPersonalAdapter.refresh("-1",new QueryDatabaseHandler()
    				{
						@Override
						public void onQueryFinish() {
							//隐藏加载中的图片
							mPersonalAdapter.closeAllGroups();
							setEmptyView(false);
							mPersonalAdapter.notifyDataSetChanged();
						}
    				});
				}
			}
		}
		// Group check states are refreshed from the selection cache each time, since selections
		// may have changed in another mode.
		mPersonalAdapter.refreshSelectGroupIdByUser();
		mListView.setAdapter(mPersonalAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}
	
	/**
	 * The common list needs no loading step here, so the loading view is cleared at once.
	 */
	public void changeToCommon()
	{
		setEmptyView(false);
		mOrgView.setVisibility(View.GONE);
		mContactType = "none";
		mListView.setAdapter(mCommonAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}
	/**
	 * 刷新远程通讯录数据
	 */
	private void refershRemoteCompanyData() {
		// Needs an attached activity and uses the current account, not mAccount, for the sync
		// login.
		if(getActivity()!= null)
		{
			Account currentAccount = Preferences.getPreferences(getActivity()).getCurrentAccount();
			if(currentAccount!= null)
			{
				ContactUserManager contactUserManager = new ContactUserManager(ThinkMailSDKManager.instance.getApplication(), currentAccount, new ContactUserManager.ContactUserManagerListener() {

					@Override
					public void startLoad() {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								//加载中的图片
								setEmptyView(true);
							}
						});
					}

					// Reports how many contacts are still to fetch; the largest count seen is
					// taken as the total.
					@Override
					public void requestProgress(final int contactSize) {
						String loadingprogress = "";
						if(contactSize>=1)
						{
							// Example: a first report of 500 sets total to 500 and shows "0%"; a
							// later report of 200 shows (500-200)*100/500 = "60%". Counts below 1
							// clear the text.
							if(contactSize>total)//以出现过的最大值作为总数
							{
								total = contactSize;
								loadingprogress = "0%";
							}
							else 
							{
								loadingprogress = (((total-contactSize)*100)/total)+"%";
							}
						}
						precent.setText(loadingprogress);
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								//加载中的进度
								setEmptyView(true);
							}
						});
					}

					@Override
					public void requestSucceed() {
						Log.e("---", "requestSucceed");
						// Success and failure both go on to refershRemoteData, so the organization
						// data is still fetched and the list reloaded either way.
						ContactOrganizationFragment.this.refershRemoteData();
					}

					@Override
					public void requestFailed() {
						ContactOrganizationFragment.this.refershRemoteData();
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								//隐藏加载中的图片
								setEmptyView(false);
							}
						});
						Log.e("---", "requestFailed");

					}
				});
				// Starts the user sync; its progress and results come back through the listener
				// above.
				contactUserManager.login(Preferences.getPreferences(getActivity()).getCurrentAccount());
			}
		}
	}
	/**
	 * Incremental sync; on success it asks mHandler to reload the personal list and the activity
	 * to reload search data, skipped when the fragment is detached.
	 */
	private void refershIncrementData(Account currentaccount) {
		/** acquire user data from remote server start **/
		IncrementContactManager contactInfoManager = new IncrementContactManager(currentaccount,new IncrementContactManager.IncrementContactUpdateListener() 
		{
			@Override
			public void onUpdateContactSucceed() {
				Log.e("---", "onUpdateContactSucceed");
				ContactUserActivity cua = (ContactUserActivity) getActivity();
				if (cua != null) {
					ContactOrganizationFragment.this.mHandler.sendEmptyMessage(MSG_REFRESH);
					cua.reloadSearchData();
				}
			}

			@Override
			public void onUpdateContactFailed() {
				//隐藏等待数据的视图
				setEmptyView(false);
			}
		}, getActivity());
		// The loading view is shown before the update starts so it covers the whole sync.
		setEmptyView(true);
		contactInfoManager.updateContactInfo();
		/** acquire user data from remote server end **/
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 reads the parent organization id from the returned extras, and a non-null
		// id posts a runnable after 200 ms on mHandler.
		if (requestCode == 2) {
			if (data != null) {
				String parentorganizationid = data.getExtras().getString(ContactOrganizationSelectCardActivity.PARENT_ORGANIZATION_ID);

				if (parentorganizationid != null) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
						}
					}, 200);
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
