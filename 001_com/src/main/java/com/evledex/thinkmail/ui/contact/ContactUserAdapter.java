/*
 * Backs a pinned-section contact list: async content-provider queries turn cursor rows into
 * ContactUserInfo items, group them under separator rows keyed by a first character, and store
 * them in mUserList, which getView renders. queryAllUserListForSelect is the main loader, reached
 * through refresh and changeContactType. It also fills the per-source lists (mCommonList,
 * mCompanyList, mPersonList, mPhoneList) and the mOriginalValues snapshot that MyFilter reads on
 * its worker thread. MyFilter matches those source lists against a keyword, removes duplicates by
 * email, orders the hits by where the keyword falls, and hands the new list back through
 * publishResults. Highlight ranges set during filtering are stored on the shared ContactUserInfo
 * objects, and getView reads them to colour the name and email text.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactMemoryCache;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactNameReplace;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.lib.provider.AddressProvider;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.ContactUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;
import com.evledex.thinkmail.ui.view.RoundImageView;
import com.suning.SNEmail.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ContactUserAdapter extends BaseAdapter implements Filterable,PinnedSectionListView.PinnedSectionListAdapter  {
	public static String TAG = "ContactUserAdapter";
	private final LayoutInflater mLayoutInflater;
	private ContactUserActivity mContext;
	/**
	 * List the adapter renders. Each load, filter result or reFreshData call replaces it with a
	 * new list object, so callers of getData receive the list that is current at that moment.
	 */
	private ArrayList<ContactUserInfo> mUserList = new ArrayList<ContactUserInfo>();
	
	/**
	 * Per-source buckets filled by queryAllUserListForSelect from the row "type" column (0, 2, 3)
	 * and from local phone contacts (type 1). MyFilter searches these lists, not mUserList.
	 */
	private ArrayList<ContactUserInfo> mCommonList = new ArrayList<ContactUserInfo>();
	private ArrayList<ContactUserInfo> mCompanyList = new ArrayList<ContactUserInfo>();
	private ArrayList<ContactUserInfo> mPersonList = new ArrayList<ContactUserInfo>();
	private ArrayList<ContactUserInfo> mPhoneList = new ArrayList<ContactUserInfo>();
	/**
	 * When true, rows show a selection checkbox and, without avatars, the name gets a 40dp left
	 * margin.
	 */
	private boolean mIsForSelectUser = false;
	private String mHostEmail;
	private AddressManager mDatabaseManager;
	private Account mAccount;

	/**
	 * Holds the 26 single-character strings for code points 97 to 122, "a" through "z". The check
	 * is case-sensitive, so an upper-case first char such as "A" is not found and goes to the "{"
	 * group.
	 */
	private ArrayList<String> mCanHaveCharAlpha;
	private ArrayList<MailContact> mcs;
	/**
	 * Filled by queryAllUserListForSelect through refresh and exposed by getFirstCharList. It is
	 * cleared when a query starts and refilled only when the query completes.
	 */
	private ArrayList<String> mFirstCharList = new ArrayList<String>();
	// 当前联系人查询的类型
	private ContactType currentContactType = ContactType.Contact;
	/**
	 * Told after every checkbox click, whether the click changed the selection or only showed the
	 * invalid-address toast.
	 */
	private LocalContactAdapter.SeleteStatusChangeListener listener;
	
	/**
	 * Avatar bitmaps keyed by image path. Soft references let the VM reclaim them, so each lookup
	 * must handle a null get() and fall back to the database or a download.
	 */
	public HashMap<String,SoftReference<Bitmap>> headIconsCache = new HashMap<String,SoftReference<Bitmap>>();
	
	public static enum ContactType{
		Contact, // 查询联系人
		ContactCommonSearch, // 查找全部联系人
		ContactCompanySearch, //查找同事联系人
		ContactPersonSearch; // 查找个人联系人
	}
	/**
	 * 切换数据源,更新数据
	 * 
	 * @param type
	 *            ContactType
	 */
	public void changeContactType(ContactType type,QueryDatabaseHandler queryback) {
		// The field must be set before refresh. The query callback reads currentContactType when
		// the query completes, not when it starts, so the type in effect at completion decides
		// which rows are kept.
		this.currentContactType = type;
		this.refresh(queryback);
	}

	/**
	 * The context must be a ContactUserActivity, because the cast below throws otherwise. getView
	 * later calls containSelectUser on that activity.
	 */
	public ContactUserAdapter(Context cts, boolean isUseForSelect,String hostMail,ArrayList<MailContact> mcs) {
		this.mcs = mcs;
		mHostEmail = hostMail;
		mIsForSelectUser = isUseForSelect;
		mContext = (ContactUserActivity) cts;
		// The account is captured once here. Avatar lookups in getView use its email as the host
		// mailbox.
		mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (mDatabaseManager == null) {
			mDatabaseManager = AddressManager.getInstance(mContext);
		}

		mCanHaveCharAlpha = new ArrayList<String>();
		for (int i = 97; i <= 122; i++) {
			char c = (char) i;
			mCanHaveCharAlpha.add(String.valueOf(c));
		}
	}
	public ArrayList<ContactUserInfo> getData(){
		return this.mUserList;
	}
	
	public void setSeleteStatusChangeListener(LocalContactAdapter.SeleteStatusChangeListener listener){
		this.listener = listener;
	}
	/**
	 * 刷新联系人
	 * @param queryback QueryDatabaseHandler
	 */
	public void refresh(QueryDatabaseHandler queryback){
		// The notify below runs at once, before any rows arrive. The query callback replaces
		// mUserList and notifies again when the data is ready.
		queryAllUserListForSelect(mHostEmail, null, mFirstCharList, queryback);	
		this.notifyDataSetChanged();
	}

	private void sortUserAlphabetically(ArrayList<ContactUserInfo> users){

		List<ContactUserInfo> data = users;
		int size = data.size();
		int j;
		for(int i = 1; i < size; i++)
		{
			ContactUserInfo temp = data.get(i);
			// Insertion sort on first char, ignoring case. An item moves left past every earlier
			// item whose key is greater, and a separator also past equal keys, so a separator appended
			// after all users lands at the front of its letter's group. Example: [b, a, a, sep a] becomes [sep a, a, a, b].
			for(j = i; j > 0 && (temp.getFirstChar().compareToIgnoreCase(data.get(j-1).getFirstChar()) < 0
					|| (temp.isSeprator() && temp.getFirstChar().compareToIgnoreCase(data.get(j-1).getFirstChar()) == 0)); j--)
			{
				ContactUserInfo tempinfo = data.get(j-1);
				data.set(j, tempinfo);
			}
			data.set(j, temp);
		}

	}
	/**
	 * Insertion sort of section keys, ignoring case. Because '0' has a lower code than letters and
	 * '{' a higher one, ["b","{","0","a"] becomes ["0","a","b","{"], which puts the common section
	 * first and the "#" section last.
	 */
	private void sortFirstCharAlphabetically(ArrayList<String> users){

		List<String> data = users;
		int size = data.size();
		int j;
		for(int i = 1; i < size; i++)
		{
			String temp = data.get(i);
			for(j = i; j > 0 && (temp.compareToIgnoreCase(data.get(j-1)) <= 0); j--)
			{
				String tempinfo = data.get(j-1);
				data.set(j, tempinfo);
			}
			data.set(j, temp);
		}

	}
	/** 查询当前账号的联系人列表 */
	public void queryAllUserList(final String mail_account, final ArrayList<String> firstCharList,final QueryDatabaseHandler queryback) {

		// Both collections are filled only inside onQueryComplete. AsyncQueryHandler delivers that
		// callback on the looper of the thread that created the handler.
		final ArrayList<ContactUserInfo> booklist = new ArrayList<ContactUserInfo>();
		final HashSet<String> firstCharSet = new HashSet<String>();


		final AsyncQueryHandler queryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				if (cursor != null) {
					while (cursor.moveToNext()) {

						ContactUserInfo user = AddressManager.formatUserInfo(cursor);
						// A first char of "Address" maps to section "0". Any value outside a-z,
						// including null and upper case, maps to "{".
						if (user.getFirstChar() != null && user.getFirstChar().equals("Address")) {
							user.setFirstChar("0");
						} else if (!mCanHaveCharAlpha.contains(user.getFirstChar())) {
							user.setFirstChar("{");
						}
						firstCharSet.add(user.getFirstChar());
						booklist.add(user);
						
					}
					cursor.close();
				}
				
				
				// The caller's list is cleared and refilled in HashSet order, so it is not sorted
				// here. One separator is appended per distinct key before the sort puts each one
				// at the head of its group.
				firstCharList.clear();
				for (Iterator<String> i = firstCharSet.iterator(); i.hasNext();) {
					String s = i.next();
					booklist.add(ContactUserInfo.createSepratorForUI(s));
					firstCharList.add(s);
				}

				// The sort moves rows only past strictly greater keys, so rows within a letter
				// keep the provider order (nameFullChar, then firstName).
				sortUserAlphabetically(booklist);
				
				mUserList = booklist;
				notifyDataSetChanged();
				if(queryback != null){
					queryback.onQueryFinish();
				}
			}

		};

		// Rows are restricted to the given host mailbox through the selection argument.
		queryHandler.startQuery(0, null, AddressProvider.CONTENT_URI_USER, ContactUserInfo.PROJECTION, "hostMail = ? ",
				new String[] { mail_account }, "nameFullChar ASC , firstName ASC ");

	}

	/** 查询常用联系人地址列表 */
	public void queryAllCommonUserList( final  ArrayList<String> firstCharList,String host_mail,final QueryDatabaseHandler queryback) {

		// Loads from the address table instead of the user table. Names come from the "personal"
		// column, and an empty name falls back to the email.
		final ArrayList<ContactUserInfo> booklist = new ArrayList<ContactUserInfo>();
		final  HashSet<String> firstCharSet = new HashSet<String>();

		final AsyncQueryHandler queryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String email = cursor.getString(cursor.getColumnIndex("addresss"));
						String firstName = cursor.getString(cursor.getColumnIndex("personal"));
						ContactUserInfo user = new ContactUserInfo(firstName, email);

						user.setEmail(email);
						user.setFirstName(TextUtils.isEmpty(firstName) ? email : firstName);

						// The section key is the lower-cased first letter that PinYin4JUtil
						// returns for the trimmed name, with "-" changed to "#". "#" is not in
						// a-z, so it then falls into the "{" group.
						String firstChar = String.valueOf(
								PinYin4JUtil.getFirstLetter(user.getFirstName().trim()).toLowerCase().charAt(
										0)).replace("-", "#");

						if (firstChar != null && firstChar.equals("Address")) {
							firstChar = "0";
						} else if (!mCanHaveCharAlpha.contains(firstChar)) {
							firstChar = "{";

						}
						user.setFirstChar(firstChar);
						firstCharSet.add(user.getFirstChar());
						booklist.add(user);
					}
					cursor.close();
				}
				
				// This follows the same separator-and-sort steps as queryAllUserList. The stable
				// insertion sort keeps the frequency ordering from the query within each letter
				// group.
				firstCharList.clear();
				for (Iterator<String> i = firstCharSet.iterator(); i.hasNext();) {
					String s = i.next();
					booklist.add(ContactUserInfo.createSepratorForUI(s));
					firstCharList.add(s);
				}
				sortUserAlphabetically(booklist);
				mUserList = booklist;
				notifyDataSetChanged();
				if(queryback != null){
					queryback.onQueryFinish();
				}
			}
		};

		// Ordered by outgoing frequency, then frequency, then address. The later letter sort
		// regroups rows but keeps this order inside each group.
		queryHandler.startQuery(0, null, AddressProvider.CONTENT_URI_ADDRESS, Address.PROJECTION, "host_mail = ? ",
				new String[] { host_mail }, "frequency_out DESC , frequency DESC , addresss ASC ");
	}
	/** 模糊查询联系人列表 */
	public void queryAllUserListForSelect(final String hostmail, final String filter,final ArrayList<String> firstCharList,final QueryDatabaseHandler queryback) {

		// dataMap holds the rows for each section key. userlist is built from it in sorted key
		// order once the cursor has been read.
		final ArrayList<ContactUserInfo> userlist = new ArrayList<ContactUserInfo>();
		final HashMap<String,ArrayList<ContactUserInfo>> dataMap = new HashMap<String,ArrayList<ContactUserInfo>>();
		// This clear happens synchronously, so the shared first-char list is empty until the query
		// completes.
		firstCharList.clear();

		Uri uri = AddressProvider.CONTENT_URI_USER_FILTER;
		if (hostmail != null)
			uri = Uri.withAppendedPath(uri, hostmail);
		// The filter text is appended as an encoded path segment, and null becomes an empty
		// segment. The host mail segment is added only when it is non-null.
		uri = Uri.withAppendedPath(uri, Uri.encode(filter == null ? "":filter));
		final AsyncQueryHandler queryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				// The four source buckets are cleared on each completion, so MyFilter always sees
				// only the latest load.
				final HashSet<String> firstCharSet = new HashSet<String>();
				mCommonList.clear();
				mCompanyList.clear();
				mPersonList.clear();
				mPhoneList.clear();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
						String email = cursor.getString(cursor.getColumnIndex("email"));
						String phone = cursor.getString(cursor.getColumnIndex("phone"));
						String imagepath = null;
						if (!cursor.isNull(cursor.getColumnIndex("imagePath"))) {
							imagepath = cursor.getString(cursor.getColumnIndex("imagePath"));
						}
						ContactUserInfo user = new ContactUserInfo(firstName, email, phone);
						user.setFirstName(TextUtils.isEmpty(firstName) ? email : firstName);
						user.setEmail(email);
						user.setImagePath(imagepath);
						user.setId(cursor.getString(cursor.getColumnIndex("_id")));
						user.setTelephone(phone);

						String firstChar = cursor.getString(cursor.getColumnIndex("firstChar"));
						user.setNameFirstChar(cursor.getString(cursor.getColumnIndex("namefirstChar")));
						user.setNameFullChar(cursor.getString(cursor.getColumnIndex("nameFullChar")));
						user.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
						user.setDept_id(cursor.getString(cursor.getColumnIndex("dept_id")));
						
						int type = cursor.getInt(cursor.getColumnIndex("type"));
						user.type = type;
						
						// Type 0 goes to the common list, 2 to company and 3 to person. Other
						// values are not added to any bucket but can still appear in the sections
						// below when the mode is not Contact.
						if(type == 0){
							mCommonList.add(user);
						}else if(type == 2){
							mCompanyList.add(user);
						}else if(type == 3){
							mPersonList.add(user);
							}
						// Each of the three branches files the row under its normalised key. In
						// Contact mode only type 0 rows are added, and their keys are the only
						// ones recorded, so keys holding only other types get no separator.
						if (firstChar != null && firstChar.equals("Address")) {
							firstChar = "0";
							ArrayList<ContactUserInfo> dataList = dataMap.get(firstChar);
							if(dataList == null){
								dataList = new ArrayList<ContactUserInfo>();
							}
							user.setFirstChar(firstChar);
							// In every search mode all rows are kept. Example: a type-2 row under
							// "c" appears only when the mode is not Contact.
							if(currentContactType != ContactType.Contact){
								firstCharSet.add(user.getFirstChar());
								dataList.add(user);
							}
							else if(type == 0){
								firstCharSet.add(user.getFirstChar());
								dataList.add(user);
								
							}
							dataMap.put(firstChar, dataList);
						} else if (!mCanHaveCharAlpha.contains(firstChar)) {
							firstChar = "{";
							ArrayList<ContactUserInfo> dataList = dataMap.get(firstChar);
							if(dataList == null){
								dataList = new ArrayList<ContactUserInfo>();
							}
							user.setFirstChar(firstChar);
							if(currentContactType != ContactType.Contact){
								firstCharSet.add(user.getFirstChar());
								dataList.add(user);
							}
							else if(type == 0){
								firstCharSet.add(user.getFirstChar());
								dataList.add(user);
								
							}
							dataMap.put(firstChar, dataList);
						} else {
							ArrayList<ContactUserInfo> dataList = dataMap.get(firstChar);
							if(dataList == null){
								dataList = new ArrayList<ContactUserInfo>();
							}
							user.setFirstChar(firstChar);
							if(currentContactType != ContactType.Contact){
								firstCharSet.add(user.getFirstChar());
								dataList.add(user);
							}
							else if(type == 0){
								firstCharSet.add(user.getFirstChar());
								dataList.add(user);
								
							}
							dataMap.put(firstChar, dataList);
						}
					}
					cursor.close();
				}
				// contains() skips keys that are already present. firstCharList was cleared when
				// the query started, so the result holds each key once.
				for (Iterator<String> i = firstCharSet.iterator(); i.hasNext();) {
					String s = i.next();
					if (firstCharList.contains(s) == false)
						firstCharList.add(s);
				}
				sortFirstCharAlphabetically(firstCharList);
				// Every key in firstCharList came from firstCharSet, which was filled in step with
				// dataMap, so dataMap.get(s) has an entry for each one.
				for (Iterator<String> i = firstCharList.iterator(); i.hasNext();) {
					String s = i.next();
					// "0" sorts before every letter, so it is handled while userlist is still
					// empty. At that point add(0) and addAll both place the common section at the
					// front.
					if (s.equalsIgnoreCase("0")) {
						userlist.add(0,(ContactUserInfo.createSepratorForUI(s)));
						userlist.addAll(dataMap.get(s));
						continue;
					}
					userlist.add(ContactUserInfo.createSepratorForUI(s));
					userlist.addAll(dataMap.get(s));
				}	
				
				mUserList = userlist;
				// Local phone contacts are appended after all sections with no separator of their
				// own, as type 1. This happens only in search modes, and only when the contact
				// permission check returns above zero.
				if(currentContactType != ContactType.Contact && LocalContactActivity.getContactPermission(mContext) > 0){
					List<LocalContact> tempList = LocalContactMemoryCache.getInstance();
					synchronized (tempList) {
					for (LocalContact lc : tempList) {
						ContactUserInfo loc = new ContactUserInfo(lc.getName(),lc.getEmail(),lc.getPhone());
						loc.setFirstName(TextUtils.isEmpty(lc.getName()) ? lc.getEmail() : lc.getName());
						loc.setEmail(lc.getEmail());
						loc.setNameFirstChar(lc.getFirstLetter());
						String name = TextUtils.isEmpty(lc.getName()) ? lc.getEmail() : lc.getName();
						loc.setNameFullChar(PinYin4JUtil.getPinYin(name));
						loc.type = 1;
						mPhoneList.add(loc);
					    mUserList.add(loc);
					}
					}

				}
				// The snapshot is taken under mLock because MyFilter copies mOriginalValues on its
				// worker thread. It includes the appended phone contacts.
				synchronized (mLock) {
					mOriginalValues = new ArrayList<ContactUserInfo>(mUserList);
				}
				notifyDataSetChanged();
				if(queryback != null){
					queryback.onQueryFinish();
				}
			}
		};

		queryHandler.startQuery(0, null, uri, null, null, null, null);
		
	}
	
	public ArrayList<String> getFirstCharList() {
		return mFirstCharList;
	}

	/** 返回联系人第一个字母所对应的position */
	public int getPosition(String firstChar) {
		// Linear scan that returns the first row whose first name equals the key, ignoring case,
		// or -1 if none does. For separator rows getView reads the section key ("0", "{" or a
		// letter) from getFirstName.
		int position = -1;
		for (int i = 0; i < mUserList.size(); i++) {
			ContactUserInfo user = mUserList.get(i);
			if (user.getFirstName().equalsIgnoreCase(firstChar)) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public int getCount() {
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Separators are type 1, which isItemViewTypePinned makes sticky. A failing lookup, such
		// as a null item from an out-of-range position, falls back to 0.
		int temp = 0;
		try {
			temp = getItem(position).isSeprator() ? 1 : 0;
		} catch (Exception e) {
		}
		return temp;
	}

	@Override
	public ContactUserInfo getItem(int position) {
		// Returns null when the position is out of range, because the exception is swallowed.
		// Callers must handle null.
		ContactUserInfo user = null;
		try {
			user = mUserList.get(position);
		} catch (Exception e) {

		}
		return user;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	public String getType(int type){
		
		// Maps the row type code to its source label: 0 recent, 1 phone, 2 enterprise, 3 personal.
		// Unknown codes give an empty string. Each label ends with two spaces that pad the text in
		// the row.
		String typetext = "";
		if(type == 0 ){
			typetext = "最近联系人  ";
		}else if(type == 1){
			typetext = "手机通讯录  ";
			
		}else if(type == 2){
			typetext = "企业通讯录  ";
		}else if(type == 3){
			typetext = "个人通讯录  ";
		}
		return typetext;
		
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		// A recycled view is reused only if its tag is a ViewHolder. Otherwise a new row is
		// inflated and its child views are looked up once.
		if (view == null || !(view.getTag() instanceof ViewHolder)) {
			view = mLayoutInflater.inflate(R.layout.contact_organization_list_item, null);

			viewHolder = new ViewHolder();

			viewHolder.container = (LinearLayout) view.findViewById(R.id.container);
			viewHolder.contentContainer = (RelativeLayout) view.findViewById(R.id.contentContainer);
			viewHolder.mContact_icon = (RoundImageView)view.findViewById(R.id.contact_icon);
			viewHolder.mNameTextView = (TextView) view.findViewById(R.id.email_name);
			viewHolder.mPositionTextView = (TextView) view.findViewById(R.id.position);
			viewHolder.mTypeTextView = (TextView)view.findViewById(R.id.contact_type);
			viewHolder.divide = view.findViewById(R.id.divide);
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_head);
			viewHolder.tagImageView = (ImageView) view.findViewById(R.id.tagImageView);
			viewHolder.phoneLabel = (TextView) view.findViewById(R.id.phone_title);
			viewHolder.subEmilTextView = (TextView) view.findViewById(R.id.email_address);
			viewHolder.subPhontTextView = (TextView) view.findViewById(R.id.phone);
			viewHolder.emailBtn = (ImageButton) view.findViewById(R.id.emailBtn);
			viewHolder.phoneBtn = (ImageButton) view.findViewById(R.id.phoneBtn);
			viewHolder.messageBtn = (ImageButton) view.findViewById(R.id.messageBtn);
			viewHolder.saveBtn = (Button) view.findViewById(R.id.saveBtn);
			viewHolder.vipBtn = (Button)view.findViewById(R.id.vipBtn);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The checkbox drawable is chosen again on every bind, from the current theme flags.
		if (Common.IS_HEAD) {
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_big_check,
					R.drawable.btn_big_check_purple));
		} else {
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_check, R.drawable.btn_check_purple));
		}
		
		// Every listener below is reattached on each bind, so a recycled row acts on the contact
		// it currently shows and not on an earlier one.
		final ContactUserInfo user = mUserList.get(position);

		// Clicking toggles the contact in the MailContactCache singleton. A contact with an empty
		// email is never added and only produces the invalid-address toast.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(user.getEmail())) {
					UICommon.showShortToast(TipType.error, R.string.invalid_address, 0);
				} else {
					MailContactCache cache =  MailContactCache.getInstance();
					if(cache.contains(user)){
						cache.remove(user);
				    }else{
						cache.add(user);
				    }
				}
				notifyDataSetChanged();
				if(listener != null){
					listener.onSeleteStatusChangeListener();
				}
			}
			
		});
		
		viewHolder.saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = user.getEmail();
				if (!TextUtils.isEmpty(email)) {
					ContactUtil.createContact(mContext, user.getEmail(), user.getFirstName(), user.getTelephone());
				}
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
			public void onClick(View arg0) {

				String email = user.getEmail();
				if (!TextUtils.isEmpty(email)) {
					try {
						MessageCompose.actionCompose(mContext, email);
					} catch (Exception e) {
						LogUtil.e(e.getMessage());
					}
				}

			}

		});
		viewHolder.phoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = user.getTelephone();
				if (!TextUtils.isEmpty(phone)) {
					try {
						Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
						mContext.startActivity(intent);
					} catch (Exception e) {
						LogUtil.e(e.getMessage());
					}
				}
			}
		});
		viewHolder.messageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = user.getTelephone();
				if (!TextUtils.isEmpty(phone)) {
					try {
						Uri uri = Uri.parse("smsto:"+phone);
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
						mContext.startActivity(it);
					} catch (Exception e) {
						LogUtil.e(e.getMessage());
					}
				}
			}
		});

		// Only ContactCommonSearch shows the source label, because it is the only mode that mixes
		// sources. All other modes hide it.
		if(this.currentContactType.equals(ContactType.Contact)){
			
			viewHolder.mTypeTextView.setVisibility(View.GONE);
		}else if(this.currentContactType.equals(ContactType.ContactCommonSearch)){
			viewHolder.mTypeTextView.setText(getType(user.type));
			viewHolder.mTypeTextView.setVisibility(View.VISIBLE);
		}else if(this.currentContactType.equals(ContactType.ContactCompanySearch)){
			viewHolder.mTypeTextView.setVisibility(View.GONE);
		}else if(this.currentContactType.equals(ContactType.ContactPersonSearch)){
			viewHolder.mTypeTextView.setVisibility(View.GONE);
		}
		// On the last row the lookup throws and is logged, leaving userNext null. The divider is
		// then hidden further down.
		ContactUserInfo userNext = null;
		try {
			userNext = mUserList.get(position + 1);
		} catch (Exception e1) {
			LogUtil.e(e1.getMessage());
		}
		final boolean isSepatator = user.isSeprator();
		// Separator rows: key "0" shows the common-contacts string, "{" shows "#", and any other
		// key shows as is. Avatar, email, divider and checkbox are hidden, and the row gets a grey
		// background and a 22dp height.
		if (isSepatator) {
			if("0".equals(user.getFirstName())){
				viewHolder.mNameTextView.setText(mContext.getString(R.string.contact_common));
				viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT);
				viewHolder.mContact_icon.setVisibility(View.GONE);
			}else if("{".equals(user.getFirstName())){
				viewHolder.mNameTextView.setText("#");
				viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
				viewHolder.mContact_icon.setVisibility(View.GONE);
			}else{
				viewHolder.mNameTextView.setText(user.getFirstName() == null ? "" : user.getFirstName());
				viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
				viewHolder.mContact_icon.setVisibility(View.GONE);
			}
			viewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.read_text_color));
			viewHolder.mNameTextView.setTextSize(13);

			viewHolder.mPositionTextView.setVisibility(View.GONE);

			viewHolder.divide.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.contentContainer.setBackgroundColor(Color.parseColor("#f0f0f0"));
			viewHolder.tagImageView.setVisibility(View.GONE);
			setContainerViewHeight(22,viewHolder);

		} else {
			// Avatars appear only when Common.IS_HEAD is set. Without them, select mode shifts the
			// name 40dp to the right.
			if (Common.IS_HEAD) {
				viewHolder.mContact_icon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mContact_icon.setVisibility(View.GONE);
				if(mIsForSelectUser){
					setMarginsLeft(40,viewHolder.mNameTextView);
				
				}
				
			}
			viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT);
			viewHolder.mNameTextView.setTextColor(Color.parseColor("#333333"));
			viewHolder.mNameTextView.setTextSize(17);
			// The text view is registered on the user object before its text is set. Whatever
			// ContactUserInfo does with it is defined outside this adapter.
			user.addTextView(viewHolder.mNameTextView);
			int namestart = user.getNamestart();
			int nameend = user.getNameend();
			// The range comes from MyFilter. Example: namestart 1 and nameend 3 on "Alice" colours
			// "li". A negative start, which an empty filter sets or which comes from a match made
			// only through pinyin, shows the plain name.
			if(namestart < 0){
				viewHolder.mNameTextView.setText(user.getName());
			}else{
				SpannableStringBuilder builder = new SpannableStringBuilder(user.getName());
				int color = com.evledex.thinkmail.R.color.abs__holo_blue_light;
				if(Common.THEME_COLOR == R.style.theme_purple){
					color = R.color.setting_light_purple_text;
				}
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(color));
				builder.setSpan(colorSpan, namestart, nameend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.mNameTextView.setText(builder);
			}

			// The local-contact name replacement runs after the name text has already been set, so
			// it applies to the user object rather than to the text shown in this bind.
			LocalContactNameReplace.getInstance().excute(user);
			if(user!=null){
				String imagepath = user.getImagePath();
				viewHolder.iconPath = imagepath;
				Bitmap roundBitmap = null;			
				String strEmail = user.getEmail();
				// Avatar lookup goes soft cache, then the personal-contact database, then a
				// network download. Each hit is stored back into headIconsCache.
				if (imagepath!=null&&!imagepath.equalsIgnoreCase("")) {  // 根据路径；判断本地数据库是否有头像；如果没有，根据图片路径下载；更新本地头像，显示
					if(headIconsCache.get(imagepath)!=null){
						roundBitmap = headIconsCache.get(imagepath).get();
					}
					if (roundBitmap == null) {	
						String hostemail = mAccount.getEmail();
						PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext, mAccount);
						 Bitmap icon =  personalContactDBManager.getContactIconByEmail(strEmail,hostemail);
						 if(icon==null)
						 {
							//下载头像
							 
							 try {	
								 // The captured view, holder and id let the async callbacks update
								 // this row and the database after getView has returned.
								 final RoundImageView photo = viewHolder.mContact_icon;
								 final ViewHolder holder = viewHolder;
								 final String sd = user.getId();
								 	new Thread(new Runnable()
									{
											@Override
											public void run() {										
												VolleyConnectManager.addRequest(new ImageRequest("http://images.mail.example"+ user.getImagePath(),
														new Response.Listener<Bitmap>(){
													@Override
													public void onResponse(Bitmap response) {
														// iconPath on the holder is the path most recently
														// bound to the row. If the row was recycled for
														// another contact, the downloaded bitmap is not
														// drawn, though it is still saved and cached.
														if (imagepath.equals(holder.iconPath)) {
															photo.setImageBitmap(response);
															photo.setText("");
														}
														// The download is saved by user id and cached by
														// path, so later binds are served from the cache or
														// the database without another request.
														PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext, mAccount);
														personalContactDBManager.updateIcon(response, sd);
														headIconsCache.put(imagepath,new SoftReference<Bitmap>( response));
													}

													

												},UICommon.dip2px(mContext, 90),UICommon.dip2px(mContext, 90) , null, new Response.CommonListener(){

													@Override
													public void onErrorResponse(VolleyError error) {
														// On error the generic avatar is shown, but only if
														// the row still shows this path.
														if (imagepath.equals(holder.iconPath)) {
															photo.setImageResource(R.drawable.ic_icon_user1);
														}
													}

													@Override
													public void onProccessResponse(int size) {
														
													}

													@Override
													public void onProccessPost(int totalSize,
															int size) {
														
													}}));
											}
									}).start();
							 }catch (Exception e) {
								}						 
						 }else
						 {
								// A database hit is drawn at once, its placeholder text is
								// cleared, and it is cached under its path.
								viewHolder.mContact_icon.setImageBitmap(icon);
								viewHolder.mContact_icon.setText("");
								headIconsCache.put(imagepath,new SoftReference<Bitmap>(icon));
						 }
					} else {
						viewHolder.mContact_icon.setImageBitmap(roundBitmap);
						viewHolder.mContact_icon.setText("");
					}
				}			
				else{               // 无头像时根据邮箱长度选择默认图标，并显示名称首字
					// The default icon is picked from the email length. Length 12 is divisible by
					// 6 and gives user1, 14 is even and gives user2, 15 gives user3. The first
					// character of the name is drawn over it.
					if(strEmail!=null&&!strEmail.isEmpty()){
					long number = strEmail.length();
					if(!strEmail.isEmpty() && number%6 == 0){            
					viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user1);
			        }else if(!strEmail.isEmpty() && number%2 == 0){
				    viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user2);
						
			        }else {
				    viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user3);
						
			        }
					}
					if(user.getName()!=null&&!user.getName().isEmpty()){
					viewHolder.mContact_icon.setText(user.getName().substring(0,1));    //获取name的首字母
					}
				}
				// This runs after the steps above whenever the email is non-empty, so any change
				// it makes to the icon view is applied last.
				if(!TextUtils.isEmpty(strEmail))
				{						 
					UICommon.userIDsIcon(mContext, viewHolder.mContact_icon, strEmail);
				}
			}

			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.mPositionTextView
					.setVisibility((TextUtils.isEmpty(user.getEmail())) ? View.GONE : View.VISIBLE);
			int emailstart= user.getEmailstart();
			int emailend = user.getEmailend();
			if(emailstart <0){
				viewHolder.mPositionTextView.setText(user.getEmail() == null ? "" : user.getEmail());
			}else{
				SpannableStringBuilder builder = new SpannableStringBuilder(user.getEmail());
				int color = com.evledex.thinkmail.R.color.abs__holo_blue_light;
				if(Common.THEME_COLOR == R.style.theme_purple){
					color = R.color.setting_light_purple_text;
				}
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(color));
				builder.setSpan(colorSpan, emailstart, emailend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.mPositionTextView.setText(builder);
			}

			viewHolder.subEmilTextView.setText(user.getEmail() == null ? "" : user.getEmail());
			viewHolder.subPhontTextView.setText(user.getTelephone() == null ? "" : user.getTelephone());
			// The divider shows only when the next row is a contact row, so the last row of a
			// section and the last row of the list have no divider.
			if(userNext != null && !userNext.isSeprator()){
				viewHolder.divide.setVisibility(View.VISIBLE);
			}else{
				viewHolder.divide.setVisibility(View.GONE);
			}
			viewHolder.tagImageView.setVisibility(View.GONE);
			// This overrides the VISIBLE set above: the checkbox stays visible only in select
			// mode.
			if(mIsForSelectUser){
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}else{
				viewHolder.checkBox.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(user.getEmail())) {
				viewHolder.emailBtn.setVisibility(View.GONE);
			} else {
				viewHolder.emailBtn.setVisibility(View.VISIBLE);
			}
			// The call and message buttons are hidden in both branches. Only the phone label and
			// the number follow whether a telephone exists.
			if (TextUtils.isEmpty(user.getTelephone())) {
				viewHolder.phoneBtn.setVisibility(View.GONE); 
				viewHolder.messageBtn.setVisibility(View.GONE);
				viewHolder.phoneLabel.setVisibility(View.GONE);
				viewHolder.subPhontTextView.setVisibility(View.GONE);
			} else {
				viewHolder.phoneBtn.setVisibility(View.GONE);
				viewHolder.messageBtn.setVisibility(View.GONE);
				viewHolder.phoneLabel.setVisibility(View.VISIBLE);
				viewHolder.subPhontTextView.setVisibility(View.VISIBLE);
			}
			viewHolder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);
			// The checked state comes from the activity's selection, not from MailContactCache. A
			// recycled checkbox is therefore reset on every bind.
			if(mContext.containSelectUser(user)){
				viewHolder.checkBox.setChecked(true);
			}else{
				viewHolder.checkBox.setChecked(false);
			}
			// Expanded rows are 200dp with a phone number and 150dp without one. Collapsed rows
			// are 50dp. The tag arrow shows which state the row is in.
			if(user.isExpand() && !TextUtils.isEmpty(user.getTelephone())){
				viewHolder.tagImageView.setImageResource(R.drawable.ic_right);
				setContainerViewHeight(200,viewHolder);
			}else if(user.isExpand() && TextUtils.isEmpty(user.getTelephone())){
				viewHolder.tagImageView.setImageResource(R.drawable.ic_right);
				setContainerViewHeight(150,viewHolder);
			}else{
				viewHolder.tagImageView.setImageResource(R.drawable.ic_down);
				setContainerViewHeight(50,viewHolder);
			}
		}

		// The 16dp left padding is applied to every row, separators included.
		viewHolder.contentContainer.setPadding(UICommon.dip2px(mContext, 16), 0, 0, 0);

		return view;

	}
	/**
	 * Replaces the container's layout params with full width and a fixed height, converted from dp
	 * to pixels, then forces a vertical orientation.
	 */
	private void setContainerViewHeight(int height,ViewHolder viewHolder){
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height = UICommon.dip2px(mContext, height);
		viewHolder.container.setLayoutParams(lp);
		viewHolder.container.setOrientation(LinearLayout.VERTICAL);
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Takes the caller's list by reference, so later changes the caller makes to that list show up
	 * on the next notify.
	 */
	public void reFreshData(ArrayList<ContactUserInfo> fileList) {
		this.mUserList = fileList;
		this.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views. iconPath records the avatar path last bound, so late downloads
	 * can tell whether the row still belongs to them.
	 */
	private static class ViewHolder {
		private LinearLayout container;
		private RelativeLayout contentContainer;
		private RoundImageView mContact_icon;
		private TextView mNameTextView;
		private TextView mPositionTextView;
		private View divide;
		private CheckBox checkBox;
		private TextView mTypeTextView;
		private ImageView tagImageView;
		private TextView phoneLabel;
		private TextView subEmilTextView;
		private TextView subPhontTextView;
		private ImageButton emailBtn;
		private ImageButton phoneBtn;
		private ImageButton messageBtn;
		private Button saveBtn;
		private Button vipBtn;
		private String iconPath;
	}

	MyFilter myFilter;
	/**
	 * Guards every copy to and from mOriginalValues, which is shared between the UI-thread query
	 * callback and the filter's worker thread.
	 */
	private final Object mLock = new Object();
	//保存原始的值的数组
	private ArrayList<ContactUserInfo> mOriginalValues; 
	
	/**
	 * The filter is created lazily and reused, so its state lives in the adapter fields it reads.
	 */
	@Override
	public Filter getFilter() {
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	/**
	 * Filtering reads the source buckets and the snapshot on Filter's background thread.
	 * publishResults swaps the result into mUserList on the UI thread.
	 */
	class MyFilter extends Filter {
		/**
		 * 按当前查询类型过滤各类联系人，去重后按关键字位置排序合并
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {  
			FilterResults results = new FilterResults();
			// The snapshot is taken on the first filtering, and queryAllUserListForSelect renews it
			// after each load. Other loads and reFreshData do not change it. An empty prefix restores this snapshot.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<ContactUserInfo>(mUserList);
				}
			}
			// An empty or null prefix returns a copy of the snapshot and sets every name and email
			// highlight start to -1. getView then shows plain text.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<ContactUserInfo> list;   
				synchronized (mLock) {
					list = new ArrayList<ContactUserInfo>(mOriginalValues);
				}
				for (ContactUserInfo user : list) {
					user.setNamestart(-1);
					user.setEmailstart(-1);
				}
				results.values = list;
				results.count = list.size();
			}else {
				// Matching in the fliter helpers uses contains on the raw fields with this
				// lower-cased key. A field that holds the key only in upper case does not match
				// through that field.
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<ContactUserInfo> values = mOriginalValues;
				final int count = values.size();
				final HashMap<String, ContactUserInfo> MailUserTempMap = new HashMap<String, ContactUserInfo>();
				ArrayList<ContactUserInfo> newValues = new ArrayList<ContactUserInfo>(count);
				
				ArrayList<ContactUserInfo> mCommonTempList = new ArrayList<ContactUserInfo>();
				ArrayList<ContactUserInfo> mCompanyTempList = new ArrayList<ContactUserInfo>();
				ArrayList<ContactUserInfo> mPersonTempList = new ArrayList<ContactUserInfo>();
				ArrayList<ContactUserInfo> mPhoneTempList = new ArrayList<ContactUserInfo>();
				// Contact mode fills none of the four lists, so a non-empty keyword yields an
				// empty result and publishResults invalidates the list.
				if(currentContactType == ContactType.ContactCommonSearch){
					mCommonTempList = fliterCommonList(prefixString);
					mPersonTempList = fliterPersonList(prefixString);
					mCompanyTempList = fliterCompanyList(prefixString);
					mPhoneTempList = fliterPhoneList(prefixString);
				}else if(currentContactType == ContactType.ContactCompanySearch){
				    	mCompanyTempList = fliterCompanyList(prefixString);
				}else if(currentContactType == ContactType.ContactPersonSearch){
					mPersonTempList = fliterPersonList(prefixString);
				}
			   	//同事联系人与个人联系人的去重复
				final HashMap<String, ContactUserInfo> CompanyTempMap = new HashMap<String, ContactUserInfo>();
				// Company hits are keyed by email, so two company rows with the same email keep
				// only the last. Any company row whose email also appears among the person hits is
				// dropped.
				for(ContactUserInfo user : mCompanyTempList){
					CompanyTempMap.put(user.getEmail(), user);
				}
				
				for(ContactUserInfo user : mPersonTempList){
					if(CompanyTempMap.containsKey(user.getEmail())){
						CompanyTempMap.remove(user.getEmail());
					}
				}
				// The company list is rebuilt from HashMap values, so its order is arbitrary until
				// the keyword sort below.
				mCompanyTempList.clear();
				mCompanyTempList.addAll(CompanyTempMap.values());
				
				//同事联系人与最近联系人的去重复
				final HashMap<String, ContactUserInfo> CompanyTempMap1 = new HashMap<String, ContactUserInfo>();
				for(ContactUserInfo user : mCompanyTempList){
					CompanyTempMap1.put(user.getEmail(), user);
				}
				
				// Company rows whose email also appears among the recent-contact hits are dropped,
				// leaving company entries found in no other source.
				for(ContactUserInfo user : mCommonTempList){
					if(CompanyTempMap1.containsKey(user.getEmail())){
						CompanyTempMap1.remove(user.getEmail());
					}
				}
				mCompanyTempList.clear();
				mCompanyTempList.addAll(CompanyTempMap1.values());
				
				
			    //最近联系人与个人联系人的去重复
				final HashMap<String, ContactUserInfo> commonTempMap = new HashMap<String, ContactUserInfo>();
				for(ContactUserInfo user : mCommonTempList){
				commonTempMap.put(user.getEmail(), user);
				}
				ArrayList<ContactUserInfo> mPersonTempRemoceList = new ArrayList<ContactUserInfo>();
			    // When a person hit shares an email with a recent hit, the recent entry takes the
			    // person's name, highlight range and full pinyin. The person row is removed so
			    // that contact appears once, in the recent group.
			    for(ContactUserInfo user : mPersonTempList){ 
			    	if(commonTempMap.containsKey(user.getEmail())){
			    		ContactUserInfo commonUser = commonTempMap.get(user.getEmail());
			    		commonUser.setFirstName(user.getFirstName());
			    		commonUser.setNamestart(user.getNamestart());
			    		commonUser.setNameend(user.getNameend());
			    		commonUser.setNameFullChar(user.getNameFullChar());
			    		commonTempMap.remove(user.getEmail());
			    		commonTempMap.put(user.getEmail(),commonUser);
			    		mPersonTempRemoceList.add(user);
			    	}
				}
				// Removal is done after the loop so that mPersonTempList is not changed while it
				// is being iterated.
				for(ContactUserInfo contactUserInfo : mPersonTempRemoceList){
					mPersonTempList.remove(contactUserInfo);
				}
				mCommonTempList.clear();
				mCommonTempList.addAll(commonTempMap.values());
				
				//按关键字在拼音中的位置排序
				sortFirstCharAlphabetically(mCommonTempList,prefixString);
				sortFirstCharAlphabetically(mPersonTempList,prefixString);
				sortFirstCharAlphabetically(mCompanyTempList,prefixString);
				sortFirstCharAlphabetically(mPhoneTempList,prefixString);
				
				//剥离不以关键字开头的
				final ArrayList<ContactUserInfo> mCommonTempNotHasList = fliterListNameFullChar(mCommonTempList,prefixString);
				final ArrayList<ContactUserInfo> mCompanyTempNotHasList = fliterListNameFullChar(mCompanyTempList,prefixString);
				final ArrayList<ContactUserInfo> mPersonTempNotHasList = fliterListNameFullChar(mPersonTempList,prefixString);
				final ArrayList<ContactUserInfo> mPhoneTempNotHasList = fliterListNameFullChar(mPhoneTempList,prefixString);
				
				// The final order is recent, person, company, phone. Within each source, rows
				// whose full pinyin starts with the key come before the other matches.
				newValues.addAll(mCommonTempList);
				newValues.addAll(mCommonTempNotHasList);
				newValues.addAll(mPersonTempList);
				newValues.addAll(mPersonTempNotHasList);
				newValues.addAll(mCompanyTempList);
				newValues.addAll(mCompanyTempNotHasList);
				newValues.addAll(mPhoneTempList);
				newValues.addAll(mPhoneTempNotHasList);
				
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;  
		}
		
		/**
		 * 剥离非关键字的名称
		 * 
		 * @param src
		 *            要剥离的
		 * @param key
		 *            要进行剥离的关键字
		 * @return ArrayList<ContactUserInfo> 返回的是不含关键字的数据
		 */
		private ArrayList<ContactUserInfo> fliterListNameFullChar(
				ArrayList<ContactUserInfo> src, String key) {
			// Splits src in place. Rows whose nameFullChar starts with key stay in src, the rest
			// are returned, and both keep their relative order. A null src returns an empty list.
			ArrayList<ContactUserInfo> notHasList = new ArrayList<ContactUserInfo>();
			ArrayList<ContactUserInfo> hasList = new ArrayList<ContactUserInfo>();
			if (src != null) {
				for (ContactUserInfo user : src) {
					if (user.getNameFullChar() != null
							&& user.getNameFullChar().indexOf(key) == 0) {
						hasList.add(user);
					} else {
						notHasList.add(user);
					}
				}
				src.clear();
				src.addAll(hasList);
				return notHasList;

			} else {
				return notHasList;
			}
		}
		/**
		 * The four fliter helpers apply the same test to different buckets. A row matches if the
		 * key appears in its name, email, initials or full pinyin. Email highlight ranges are set
		 * in the same way as the name ranges below.
		 */
		private ArrayList<ContactUserInfo> fliterCommonList(String key){
			ArrayList<ContactUserInfo> tempList = new ArrayList<ContactUserInfo>();
			for (ContactUserInfo value : mCommonList) {
				if (value.getFirstName() != null && value.getFirstName().contains(key)
				|| value.getEmail() != null && value.getEmail().contains(key) 
				|| value.getNameFirstChar() != null && value.getNameFirstChar().contains(key)
				|| value.getNameFullChar() != null && value.getNameFullChar().contains(key)) {
					// For a row matched only through its pinyin, indexOf returns -1 and the start
					// stays negative. Example: key "zh" on a Chinese name gives start -1 and end
					// 1, which getView treats as no highlight.
					if(value.getEmail() != null){
				     	int emailstart = value.getEmail().toLowerCase().indexOf(key.toLowerCase());
						int emailend = emailstart + key.length();
						value.setEmailstart(emailstart);
						value.setEmailend(emailend);
					 }
					if(value.getFirstName() != null){
					// The highlight range is stored on the shared ContactUserInfo and stays until
					// a later filtering sets or clears it. Example: key "li" on name "Alice" gives
					// start 1 and end 3, covering "li".
					int namestart = value.getFirstName().toLowerCase().indexOf(key.toLowerCase());
					int nameend = namestart + key.length();
					value.setNamestart(namestart);
					value.setNameend(nameend);
					}
						tempList.add(value);
					}
				}
			
			return tempList;
		}
           /**
            * Same as fliterCommonList but over mCompanyList. The ranges it sets overwrite any left
            * on these objects by an earlier filtering.
            */
           private ArrayList<ContactUserInfo> fliterCompanyList(String key){
        	   ArrayList<ContactUserInfo> tempList = new ArrayList<ContactUserInfo>();
  			for (ContactUserInfo value : mCompanyList) {
  				if (value.getFirstName() != null && value.getFirstName().contains(key)
  				|| value.getEmail() != null && value.getEmail().contains(key) 
  				|| value.getNameFirstChar() != null && value.getNameFirstChar().contains(key)
  				|| value.getNameFullChar() != null && value.getNameFullChar().contains(key)) {
  					if(value.getEmail() != null){
  				     	int emailstart = value.getEmail().toLowerCase().indexOf(key.toLowerCase());
  						int emailend = emailstart + key.length();
  						value.setEmailstart(emailstart);
  						value.setEmailend(emailend);
  					 }
  					if(value.getFirstName() != null){
  					int namestart = value.getFirstName().toLowerCase().indexOf(key.toLowerCase());
  					int nameend = namestart + key.length();
  					value.setNamestart(namestart);
  					value.setNameend(nameend);
  					}
  						tempList.add(value);
  					}
  				}
  			
  			return tempList;

           }
           /**
            * Same matching over mPersonList. These ranges may later be copied onto a
            * recent-contact entry during the duplicate merge.
            */
           private ArrayList<ContactUserInfo> fliterPersonList(String key){
        	   ArrayList<ContactUserInfo> tempList = new ArrayList<ContactUserInfo>();
  			for (ContactUserInfo value : mPersonList) {
  				if (value.getFirstName() != null && value.getFirstName().contains(key)
  				|| value.getEmail() != null && value.getEmail().contains(key) 
  				|| value.getNameFirstChar() != null && value.getNameFirstChar().contains(key)
  				|| value.getNameFullChar() != null && value.getNameFullChar().contains(key)) {
  					if(value.getEmail() != null){
  				     	int emailstart = value.getEmail().toLowerCase().indexOf(key.toLowerCase());
  						int emailend = emailstart + key.length();
  						value.setEmailstart(emailstart);
  						value.setEmailend(emailend);
  					 }
  					if(value.getFirstName() != null){
  					int namestart = value.getFirstName().toLowerCase().indexOf(key.toLowerCase());
  					int nameend = namestart + key.length();
  					value.setNamestart(namestart);
  					value.setNameend(nameend);
  					}
  						tempList.add(value);
  					}
  				}
  			
  			return tempList;

           }
           /**
            * Same matching over mPhoneList. That list is filled only when local contacts were
            * loaded, so it is empty otherwise.
            */
           private ArrayList<ContactUserInfo> fliterPhoneList(String key){
        	   ArrayList<ContactUserInfo> tempList = new ArrayList<ContactUserInfo>();
  			for (ContactUserInfo value : mPhoneList) {
  				if (value.getFirstName() != null && value.getFirstName().contains(key)
  				|| value.getEmail() != null && value.getEmail().contains(key) 
  				|| value.getNameFirstChar() != null && value.getNameFirstChar().contains(key)
  				|| value.getNameFullChar() != null && value.getNameFullChar().contains(key)) {
  					if(value.getEmail() != null){
  				     	int emailstart = value.getEmail().toLowerCase().indexOf(key.toLowerCase());
  						int emailend = emailstart + key.length();
  						value.setEmailstart(emailstart);
  						value.setEmailend(emailend);
  					 }
  					if(value.getFirstName() != null){
  					int namestart = value.getFirstName().toLowerCase().indexOf(key.toLowerCase());
  					int nameend = namestart + key.length();
  					value.setNamestart(namestart);
  					value.setNameend(nameend);
  					}
  						tempList.add(value);
  					}
  				}
  			
  			return tempList;

           }
		/**
		 * Stable insertion sort driven by compareLow. A row moves left only past rows it beats, so
		 * rows without the key keep their relative order and fall behind the rows that contain it.
		 */
		private void sortFirstCharAlphabetically(ArrayList<ContactUserInfo> users,String filter){
			List<ContactUserInfo> data = users;
			int size = data.size();
			int j;
			for(int i = 1; i < size; i++)
			{
				ContactUserInfo temp = data.get(i);
				for(j = i; j > 0 && compareLow(temp,data.get(j-1),filter); j--)
				{
					ContactUserInfo tempinfo = data.get(j-1);
					data.set(j, tempinfo);
				}
				data.set(j, temp);
			}
		}
		//user1 含关键字，且 user2 不含或关键字位置比 user2 靠前时返回 true
		private boolean compareLow(ContactUserInfo user1, ContactUserInfo user2, String filter){
			// Returns true only when user1's full pinyin contains the filter and either user2's
			// does not or user1's match starts earlier. Example, filter "li": "liming" at index 0
			// beats "zhangli" at index 5.
			boolean needSort = false;
			if(user1 == null || user1.getNameFullChar() == null || !user1.getNameFullChar().contains(filter)){
				return false;
			}
			if(user2 == null || user2.getNameFullChar() == null || !user2.getNameFullChar().contains(filter)){
				return true;
			}
			
			if(user1.getNameFullChar() != null && user1.getNameFullChar().contains(filter)
					&& user2.getNameFullChar() != null && user2.getNameFullChar().contains(filter)
					&& user1.getNameFullChar().indexOf(filter) < user2.getNameFullChar().indexOf(filter)){
				needSort = true;
			}
			return needSort;
		}
		/**
		 * A zero count invalidates the list instead of only notifying it. mUserList is replaced
		 * either way, so a search with no hits leaves an empty list.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mUserList = (ArrayList<ContactUserInfo>) results.values; 
			if (results.count > 0) {  
				notifyDataSetChanged();  
			} else {  
				notifyDataSetInvalidated();  
			}  
		}
	}

	/**
	 * The view's layout params must be RelativeLayout.LayoutParams, or the cast throws. Only the
	 * left margin changes; the other margins are kept.
	 */
	private void setMarginsLeft(float leftMargins,View view) {  
	     RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();  
	     lp.setMargins(UICommon.dip2px(mContext, leftMargins), lp.topMargin, lp.rightMargin,lp.bottomMargin);  
	     view.setLayoutParams(lp);  
	}
	
}
