/*
 * Drives a pinned-section list that browses one level of the enterprise contact tree. For a
 * company and organization id it loads the child organizations and the member users from
 * CompanyContactDBManager and files them under group keys "0" and "1" in dataMap, with header
 * labels in groupMap, then flattens them into userList. userList mixes three element types (String
 * headers, ContactOrganization rows and ContactUserInfo rows), and getItemViewType and getView
 * both branch on that type. Groups whose key is in hideGroupSet contribute only their header. A
 * user's checked state is read from and written to the shared MailContactCache rather than kept in
 * the adapter.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract.Intents;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.CompanyContactDBManager;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;
import com.evledex.thinkmail.ui.view.RoundImageView;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 联系人分级浏览
 */
public class ContactOrganizationAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	// dataMap: key为分组id（"0"组织，"1"成员），value为该分组下的数据列表

	private ContactUserActivity mContext;
	private final LayoutInflater mLayoutInflater;
	private boolean mIsForSelectUser;// 是否用于选择用户界面
	private String currentOrganizationId = "";// 组织id
	/**
	 * Group key to its items; getData refills it and buildViewListData only reads it when
	 * flattening.
	 */
	final HashMap<String, ArrayList<Object>> dataMap = new HashMap<String, ArrayList<Object>>();
	/**
	 * Group key to the header text for that group; a key is added only when the group has at least
	 * one item, so an empty group gets no header row.
	 */
	final HashMap<String, String> groupMap = new HashMap<String,String>();
	/**
	 * The flattened rows the list shows; every position-based method indexes into it, so
	 * buildViewListData must run after dataMap, groupMap or hideGroupSet change.
	 */
	ArrayList<Object> userList = new ArrayList<Object>();
	/**
	 * Keys of collapsed groups; getData does not clear it, so a group collapsed before a refresh
	 * stays collapsed afterwards.
	 */
	final HashSet<String> hideGroupSet = new HashSet<String>();
	final HashSet<String> selectedGroupIdSet = new HashSet<String>();
	/**
	 * Shared selection store: the checkbox handler adds and removes users here and getView reads
	 * it back, so checks survive row recycling and reloads.
	 */
	private MailContactCache cache;// 联系人通讯录缓存
	private Account mAccount;// 用户帐号
	private String mHostMail;// 登录用户邮箱
	private LocalContactAdapter.SeleteStatusChangeListener listener;// 联系人check状态改变监听
	private AddressManager mDatabaseManager;

	public ContactOrganizationAdapter(Context context,Account accout, boolean isForSelectUser,String hostMail) {
		cache = MailContactCache.getInstance();
		mHostMail = hostMail;
		// The context must be a ContactUserActivity, otherwise this cast throws
		// ClassCastException.
		mContext = (ContactUserActivity) context;
		mAccount = accout;
		mIsForSelectUser = isForSelectUser;
		mLayoutInflater = LayoutInflater.from(context);
		if (mDatabaseManager == null) {
			mDatabaseManager = AddressManager.getInstance(context);
		}
	}

	public void setSeleteStatusChangeListener(LocalContactAdapter.SeleteStatusChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the id for getCurrentOrganizatinId, then reloads on the calling thread; the database
	 * lookups have finished when this returns.
	 */
	public void refresh(String compId, String organizationId, QueryDatabaseHandler queryHandler) {
		currentOrganizationId = organizationId;
		// adapter中数据查询操作
		queryChildAndGrandchildContact(mHostMail,compId,organizationId, queryHandler);
		notifyDataSetChanged();
	}

	/**
	 * 查询子孙组织和人
	 * @param oid 组织id
	 * @param queryHandler
	 */
	public void queryChildAndGrandchildContact(String desensitizeEmail ,String companyId,String oid,QueryDatabaseHandler queryHandler) {
		getData(desensitizeEmail ,companyId,oid,queryHandler);
	}

	/**
	 * 构建界面数据
	 * @param organizationId
	 * @param queryHandler
	 */
	public void getData(String desensitizeEmail,String compId,String organizationId,QueryDatabaseHandler queryHandler) {
		// Old rows are cleared first; a new DB manager is made per call and every lookup is keyed
		// by company id, organization id and the login email.
		dataMap.clear();
		groupMap.clear();
		userList.clear();
		String organizationName = "";
		CompanyContactDBManager ccdmMsg = new CompanyContactDBManager(mContext,mAccount);
		// The parent's name is fetched only to pass into the user query; if the id is not found
		// the name stays empty.
		ContactOrganization parentData = ccdmMsg.getOrganizationById(compId, organizationId, desensitizeEmail);
		if (parentData != null){
			organizationName = parentData.getName();
		}
		List<ContactOrganization> organizationData = ccdmMsg.getOrganizationsByParentId(compId, organizationId, desensitizeEmail);
		List<ContactUserInfo> userData = ccdmMsg.getUserListByOid(compId, organizationId, organizationName,desensitizeEmail);
		Log.e("ContactOrganizationAdapter", "[Begin get Data]" + organizationData.size());
		Log.e("ContactOrganizationAdapter", "[user size]" + userData.size());
		// The organization header and group are added only when there is at least one child; with
		// no children and no users, userList ends up empty and getCount returns 0.
		if(organizationData != null && organizationData.size() >0){
			groupMap.put("0", "组织");
			ArrayList<Object> mData = dataMap.get("0");
			if (mData == null) {
				mData = new ArrayList<Object>();
			}
			mData.addAll(organizationData);
			dataMap.put("0", mData);
		}
		if(userData != null && userData.size() >0){
			groupMap.put("1", "成员");
			ArrayList<Object> mData = dataMap.get("1");
			if (mData == null) {
				mData = new ArrayList<Object>();
			}
			mData.addAll(userData);
			dataMap.put("1", mData);
			Log.e("ContactOrganizationAdapter", "[companyid]" + userData.get(0).getCompanyId());
		}
		Log.e("ContactOrganizationAdapter", "[End get Data]");
		// Flattening has to happen before notifyDataSetChanged so the list reads the new rows, and
		// the handler is told only after both.
		buildViewListData();
		notifyDataSetChanged();

		if (queryHandler != null) {
			queryHandler.onQueryFinish();
		}

	}

	/**
	 * Each group adds its header string and then, unless its key is in hideGroupSet, all of its
	 * items; groups come out in groupMap's HashMap iteration order, as nothing sorts them.
	 * Example: two child organizations and three users with group "1" collapsed give four rows:
	 * header, organization, organization, header.
	 */
	private void buildViewListData() {
		synchronized (userList) {
			userList.clear();
			for (Iterator<Map.Entry<String, String>> iterator = groupMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry = iterator.next();
				String typeId = entry.getKey();
				String typevalue = entry.getValue();
				userList.add(typevalue);
				if (!hideGroupSet.contains(typeId)) {
					ArrayList<Object> users = dataMap.get(typeId);
					if (users != null) {
						userList.addAll(users);
					}
				}
			}
		}
	}

	/**
	 * 开关组列表显示/隐藏状态
	 * @param groupId
	 */
	public void switchGroupOpenState(String groupId) {
		// Toggles: a key not in hideGroupSet is collapsed, otherwise expanded; an unknown key is
		// simply recorded as hidden.
		if (!hideGroupSet.contains(groupId)) {
			closeGroup(groupId);
		}else{
			openGroup(groupId);
		}
	}

	/**
	 * 隐藏组列表，不显示组员
	 * @param id 组id
	 */
	public void closeGroup(String id) {
		// The row count changes with the hidden items, so userList is rebuilt before the list is
		// notified.
		hideGroupSet.add(id);
		buildViewListData();
		notifyDataSetChanged();
	}

	/**
	 * 展开组列表，显示组员
	 * @param id 组id
	 */
	public void openGroup(String id) {
		hideGroupSet.remove(id);
		buildViewListData();
		notifyDataSetChanged();
	}

	public String getCurrentOrganizatinId() {
		return currentOrganizationId;
	}

	@Override
	public int getCount() {
		return userList != null ? userList.size() : 0;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Type 1 is what getItemViewType returns for String headers, so headers are the rows that
		// stay pinned.
		return viewType == 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		try {
			// Headers (String) are type 1 and every other row type 0; a position out of range
			// makes getItem throw and is reported as type 0.
			type = (getItem(position) instanceof String) ? 1 : 0;
		} catch (Exception e) {
		}
		return type;
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever rows are rebuilt or a group is
		// toggled.
		return position;
	}

	// 数据显示viewHolder,优化数据显示
	static class ViewHolder {
		private CheckBox checkBox;// 选择框
		private LinearLayout container;
		private RelativeLayout contentContainer;
		private RoundImageView mContact_icon;

		private TextView mOrgNameTextView;// 组织名称
		private TextView mNameTextView;// 姓名
		private TextView mPositionTextView;// 职务

		private View divide;

		private TextView phoneLabel;// 电话标签
		private ImageView tagImageView;// navi标签

		private TextView subEmilTextView;// 邮箱地址
		private TextView subPhontTextView;// 手机

		private ImageButton emailBtn;// 邮件
		private ImageButton phoneBtn;// 手机
		private ImageButton messageBtn;// 短信
		private Button saveBtn;// 保存，
		private Button vipBtn;// vip信息

	}

	@SuppressLint({ "NewApi", "InflateParams","ResourceAsColor" }) @Override
	public View getView(int position, View convertView,ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		// A convertView is reused only if it carries a ViewHolder; otherwise the layout is
		// inflated and its children are looked up once and stored as the tag.
		if (view != null && view.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) view.getTag();
		} else {
			view = mLayoutInflater.inflate(R.layout.contact_organization_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.container = (LinearLayout) view.findViewById(R.id.container);
			viewHolder.contentContainer = (RelativeLayout) view.findViewById(R.id.contentContainer);
			viewHolder.mContact_icon = (RoundImageView) view.findViewById(R.id.contact_icon);
			viewHolder.mOrgNameTextView = (TextView) view.findViewById(R.id.org_name);
			viewHolder.mNameTextView = (TextView) view.findViewById(R.id.email_name);
			viewHolder.mPositionTextView = (TextView) view.findViewById(R.id.position);
			viewHolder.divide = view.findViewById(R.id.divide);

			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_head);
			viewHolder.phoneLabel = (TextView) view.findViewById(R.id.phone_title);
			viewHolder.tagImageView = (ImageView) view.findViewById(R.id.tagImageView);

			viewHolder.subEmilTextView = (TextView) view.findViewById(R.id.email_address);
			viewHolder.subPhontTextView = (TextView) view.findViewById(R.id.phone);
			viewHolder.emailBtn = (ImageButton) view.findViewById(R.id.emailBtn);
			viewHolder.phoneBtn = (ImageButton) view.findViewById(R.id.phoneBtn);
			viewHolder.messageBtn = (ImageButton) view.findViewById(R.id.messageBtn);
			viewHolder.saveBtn = (Button) view.findViewById(R.id.saveBtn);
			viewHolder.vipBtn = (Button) view.findViewById(R.id.vipBtn);
			view.setTag(viewHolder);
		}

		final Object data = userList.get(position);
		// A recycled view may still hold another row type's state, so the typefaces and checkbox
		// drawable are reset for every row and each branch below sets visibility and text for the
		// children it touches.
		viewHolder.mOrgNameTextView.setTypeface(Typeface.DEFAULT);
		viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT);
		// Common.IS_HEAD picks the larger checkbox drawable and, further down, whether the round
		// contact icon is shown.
		if (Common.IS_HEAD) {
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_big_check, R.drawable.btn_big_check_purple));
		} else {
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_check, R.drawable.btn_check_purple));
		}
		
		// Header row: everything except the name text is hidden, and the row is 25dp tall against
		// 50dp for content rows.
		if (data instanceof String) {
			String title = (String) data;
			viewHolder.mContact_icon.setVisibility(View.GONE);
			viewHolder.tagImageView.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.mPositionTextView.setVisibility(View.GONE);
			viewHolder.emailBtn.setVisibility(View.GONE);
			viewHolder.phoneBtn.setVisibility(View.GONE);
			viewHolder.messageBtn.setVisibility(View.GONE);

			viewHolder.subEmilTextView.setVisibility(View.GONE);
			viewHolder.phoneLabel.setVisibility(View.GONE);
			viewHolder.subPhontTextView.setVisibility(View.GONE);
			viewHolder.saveBtn.setVisibility(View.GONE);
			viewHolder.vipBtn.setVisibility(View.GONE);

			viewHolder.mOrgNameTextView.setVisibility(View.GONE);
			viewHolder.mNameTextView.setVisibility(View.VISIBLE);
			viewHolder.mNameTextView.setTextColor(Color.parseColor("#333333"));
			viewHolder.mNameTextView.setTextSize(14);
			viewHolder.mNameTextView.setText(title);
			viewHolder.mNameTextView.setGravity(Gravity.CENTER_VERTICAL);
			setMarginsLeft(5, viewHolder.mNameTextView);
			setContainerViewHeight(25, viewHolder);
			viewHolder.contentContainer.setBackgroundResource(R.color.activity_color);
		} else if (data instanceof ContactOrganization) {
			try {
				final ContactOrganization contactOrg = (ContactOrganization) data;
				//数据图标
				if (Common.IS_HEAD) {
					viewHolder.mContact_icon.setVisibility(View.VISIBLE);
					viewHolder.mContact_icon.setImageResource(R.drawable.user_dept);
					if(mIsForSelectUser){
						setMarginsLeft(0, viewHolder.mOrgNameTextView);
					}
				} else {
					viewHolder.mContact_icon.setVisibility(View.GONE);
					if(mIsForSelectUser){
						setMarginsLeft(40, viewHolder.mOrgNameTextView);
					}
				}
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				viewHolder.mOrgNameTextView.setVisibility(View.VISIBLE);
				viewHolder.mNameTextView.setVisibility(View.GONE);
				viewHolder.mOrgNameTextView.setTextColor(Color.parseColor("#333333"));
				viewHolder.mOrgNameTextView.setTextSize(17);
				// Name plus user count in full-width brackets, e.g. name "Sales" with 12 users
				// shows "Sales（12）"; an empty or null name shows nothing, count included.
				viewHolder.mOrgNameTextView.setText(TextUtils.isEmpty(contactOrg.getName()) ? "" : contactOrg.getName() + "（"+contactOrg.getUser_count()+"）");
				// Organization rows show the right-arrow tag and never the checkbox, so they
				// cannot be selected here.
				viewHolder.tagImageView.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.mPositionTextView.setText("");
				viewHolder.mPositionTextView.setVisibility(View.GONE);
				viewHolder.subEmilTextView.setText("");
				viewHolder.subPhontTextView.setText("");
				viewHolder.emailBtn.setVisibility(View.GONE);
				viewHolder.phoneBtn.setVisibility(View.GONE);
				viewHolder.messageBtn.setVisibility(View.GONE);
				viewHolder.phoneLabel.setVisibility(View.GONE);
				viewHolder.subPhontTextView.setVisibility(View.GONE);
				viewHolder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);
				viewHolder.checkBox.setChecked(false);
				viewHolder.tagImageView.setImageResource(R.drawable.ic_right);
				setContainerViewHeight(50, viewHolder);
			} catch (Exception e) {
			}
		} else {
			try {
				// Any row that is neither a String nor a ContactOrganization is handled as a
				// ContactUserInfo; an exception in this branch is caught and the view is returned
				// as far as it was filled.
				final ContactUserInfo user = (ContactUserInfo) data;
				
				if (Common.IS_HEAD) {
					viewHolder.mContact_icon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mContact_icon.setVisibility(View.GONE);
					if(mIsForSelectUser){
						setMarginsLeft(40, viewHolder.mNameTextView);
					}
				}
				
				//iconView 显示
				if (user != null) {
					String strEmail;
					if (user.getEmail() == null) {
						strEmail = "";
					} else {
						strEmail = user.getEmail();
					}
					if (strEmail != null) {
						// The avatar background comes from the email length: a nonzero multiple of
						// 6 gives user1, any other even length user2, and an odd length or empty
						// email user3; e.g. 12 characters give user1, 14 user2, 15 user3.
						long number = strEmail.length();
						if (!strEmail.isEmpty() && number % 6 == 0) {
							viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user1);
						} else if (!strEmail.isEmpty() && number % 2 == 0) {
							viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user2);
						} else {
							viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user3);
						}
					}
					//设置姓名首字母
					if(user.getFirstName() != null && !user.getFirstName().isEmpty()){
						// First character of the first name as avatar text; the else branch clears
						// it so a recycled view does not keep another user's letter.
						viewHolder.mContact_icon.setText(user.getFirstName().substring(0, 1));
					} else {
						viewHolder.mContact_icon.setText("");
					}
				}
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 // A user without an email cannot be selected: a toast is shown and the
						 // cache is left alone; otherwise the click toggles the user's membership
						 // in the shared cache.
						 if (TextUtils.isEmpty(user.getEmail())) {
							UICommon.showShortToast(TipType.error, R.string.invalid_address, 0);
						} else {
							MailContactCache cache = MailContactCache.getInstance();
							if (cache.contains(user)) {
								cache.remove(user);
							} else {
								cache.add(user);
							}
						}
						
						// Redrawing re-reads cache.contains for each visible row, which brings the
						// checkbox back in line; the listener is called even when the email was
						// empty.
						notifyDataSetChanged();
						if (listener != null) {
							listener.onSeleteStatusChangeListener();
						}
					}
				});
				viewHolder.saveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				
				viewHolder.vipBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UICommon.showShortToast(TipType.warn, R.string.contact_vip_not_useable_now, 0);
					}
				});
			
				viewHolder.emailBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				viewHolder.phoneBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				viewHolder.messageBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				// 设置文本显示
				viewHolder.mOrgNameTextView.setVisibility(View.GONE);
				viewHolder.mNameTextView.setVisibility(View.VISIBLE);
				viewHolder.mNameTextView.setTextColor(Color.parseColor("#333333"));
				viewHolder.mNameTextView.setTextSize(17);
				viewHolder.mNameTextView.setText(user.getFirstName() == null ? "" : user.getFirstName());
				viewHolder.mPositionTextView.setVisibility(View.VISIBLE);
				viewHolder.tagImageView.setVisibility(View.GONE);
				// The checkbox appears only when the adapter was built for selecting users.
				if(mIsForSelectUser){
					viewHolder.checkBox.setVisibility(View.VISIBLE);
				}else{
					viewHolder.checkBox.setVisibility(View.GONE);
				}
				viewHolder.mPositionTextView.setText(user.getEmail() == null ? "" : user.getEmail());
				// Here mPositionTextView shows the email, not a job title, and is hidden when
				// there is none.
				viewHolder.mPositionTextView.setVisibility(TextUtils.isEmpty(user.getEmail()) ? View.GONE : View.VISIBLE);// 邮箱地址

				viewHolder.subEmilTextView.setText(user.getEmail() == null ? "" : user.getEmail());
				viewHolder.subPhontTextView.setText(user.getPhone() == null ? "" : user.getPhone());
				
				if(TextUtils.isEmpty(user.getEmail())){
					viewHolder.emailBtn.setVisibility(View.GONE);
				}else{
					viewHolder.emailBtn.setVisibility(View.VISIBLE);
				}
				
				// Phone and SMS buttons, phone label and number are shown or hidden together,
				// depending on whether the user has a phone.
				if(TextUtils.isEmpty(user.getPhone())){
					viewHolder.phoneBtn.setVisibility(View.GONE);
					viewHolder.messageBtn.setVisibility(View.GONE);
					viewHolder.phoneLabel.setVisibility(View.GONE);
					viewHolder.subPhontTextView.setVisibility(View.GONE);
					
				}else{
					viewHolder.phoneBtn.setVisibility(View.VISIBLE);
					viewHolder.messageBtn.setVisibility(View.VISIBLE);
					viewHolder.phoneLabel.setVisibility(View.VISIBLE);
					viewHolder.subPhontTextView.setVisibility(View.VISIBLE);
				}
				viewHolder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);
				// The checked state comes from the cache, so a selection persists across scrolling
				// and reloads.
				viewHolder.checkBox.setChecked(cache.contains(user));
				viewHolder.tagImageView.setImageResource(R.drawable.ic_down);
				setContainerViewHeight(50, viewHolder);
			} catch (Exception e) {
			}
		}

		// The 10dp left padding is set after the branches so every row type gets it.
		viewHolder.contentContainer.setPadding(UICommon.dip2px(mContext, 10), 0, 0, 0);

		return view;

	}

	/**
	 * 点击联系人新增修改
	 * 
	 * @param uri
	 *            待添加邮箱地址
	 * @param data
	 *            姓名
	 * @param data2
	 *            电话号码
	 */
	public void createContact(String uri, String data, String data2) {
		// uri must not be null: Uri.fromParts throws NullPointerException for a null part, and
		// uri.toString() is called below.
		Uri mEmailUri = Uri.fromParts("mailto", uri, null);
		// SHOW_OR_CREATE_CONTACT with a mailto URI asks the contacts app to show the contact with
		// that address or offer to create one; name and phone extras are added only when non-null,
		// to prefill that form.
		final Intent intent = new Intent(Intents.SHOW_OR_CREATE_CONTACT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(mEmailUri);
		intent.putExtra(Intents.EXTRA_CREATE_DESCRIPTION, uri.toString());
		String strName = data;
		if (strName != null) {
			intent.putExtra(Intents.Insert.NAME, strName);
		}
		String strCorp = data2;
		if (strCorp != null) {
			intent.putExtra(Intents.Insert.PHONE, strCorp);
		}
		mContext.startActivity(intent);
	}

	/**
	 * Sets a fresh layout on the row container with the given height in dp converted to pixels,
	 * e.g. 50 becomes 50 × screen density px, so headers and content rows get fixed heights.
	 */
	private void setContainerViewHeight(int i, ViewHolder holder) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		params.width = AbsListView.LayoutParams.MATCH_PARENT;
		params.height = UICommon.dip2px(mContext, i);
		holder.container.setLayoutParams(params);
		holder.container.setOrientation(LinearLayout.VERTICAL);
	}
	private void setMarginsLeft(float margins,View view){
		// The view must be laid out in a RelativeLayout or this cast throws; only the left margin
		// is replaced (converted from dp) and the other three are kept.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		layoutParams.setMargins(UICommon.dip2px(mContext, margins), layoutParams.topMargin, layoutParams.rightMargin,layoutParams.bottomMargin);
		view.setLayoutParams(layoutParams);
	}
}
