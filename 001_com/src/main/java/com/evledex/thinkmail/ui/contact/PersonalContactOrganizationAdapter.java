/*
 * Shows a personal contact list as collapsible, pinned group headers, each followed by its
 * contacts, and lets the user pick contacts into the shared MailContactCache selection. refresh
 * starts an asynchronous content-provider query, and onQueryComplete rebuilds dataMap (contacts
 * per group id) and allgroups/allgroupIds (one header per distinct group id, in cursor order).
 * buildViewListData then flattens these into userList, leaving out the contacts of any group in
 * hideGroupSet. getView binds each userList entry as either a header or a contact row. Checkbox
 * clicks change the cache and selectedGroupIdSet, redraw the list and notify the listener. Opening
 * or closing a group only edits hideGroupSet and flattens again, so no new query runs.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.Contact;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.lib.provider.AddressProvider;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;
import com.evledex.thinkmail.ui.view.RoundImageView;
import com.suning.SNEmail.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 本adapter有2大类数据，组和用户
 * userlist和dataMap说明：分开存放两类数据，显示的时候由userlist+dataMap一起构成显示数据列表。<br>
 *
 */
public class PersonalContactOrganizationAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Set by refresh and returned by getCurrentOrganizatinId; it starts empty until the first
     * refresh.
     */
    private String currentOrganizationId = "";
    /**
     * Contacts keyed by group id, each list in cursor order. A group whose rows carry no SerialId
     * gets a header but no entry here, so readers must handle null.
     */
    final HashMap<String, ArrayList<Object>> dataMap = new HashMap<String, ArrayList<Object>>();
    /**
     * Distinct group ids in first-seen order, kept parallel to allgroups. Its contains() check is
     * what stops a group from being added twice.
     */
    private List<String> allgroupIds = new ArrayList<String>();
    /**
     * Group headers built in onQueryComplete, in the order their ids first appear in the cursor;
     * this order is the order of sections on screen.
     */
    private List<ContactGroupInfoBean> allgroups = new ArrayList<ContactGroupInfoBean>();
    /**
     * Ids of collapsed groups. onQueryComplete does not clear it, so a group closed before a
     * refresh stays closed afterwards.
     */
    final HashSet<String> hideGroupSet = new HashSet<String>();

    /**
     * Flattened display list mixing ContactGroupInfoBean headers and PersonalContactInfo rows;
     * getCount, getItem and getView read only this list.
     */
    ArrayList<Object> userList = new ArrayList<Object>();

    /**
     * Groups whose name is drawn as selected. The group checkbox adds a group when it selects all
     * of its contacts, and refreshSelectGroupIdByUser adds a group when at least one of its
     * contacts is selected.
     */
    final HashSet<String> selectedGroupIdSet = new HashSet<String>();
    /**
     * Avatar bitmaps keyed by image path. Soft references can be cleared by the garbage collector,
     * so get() on an entry may return null and the code then falls back to the database.
     */
    public HashMap<String, SoftReference<Bitmap>> headIconsCache = new HashMap<String, SoftReference<Bitmap>>();
    private String mHostMail;
    private LocalContactAdapter.SeleteStatusChangeListener listener;
    private final LayoutInflater mLayoutInflater;
    private ContactUserActivity mContext;
    private AddressManager mDatabaseManager;
    private Account mAccount;
    private boolean mIsForSelectUser;
    /**
     * Shared selection singleton; getView reads it on every bind to set each contact row's check
     * state.
     */
    private MailContactCache cache = MailContactCache.getInstance();

    /**
     * The context is cast to ContactUserActivity, so passing any other Context throws
     * ClassCastException here.
     */
    public PersonalContactOrganizationAdapter(final Context context, Account ac, boolean isForSelectUser, String hostMail) {
        this.mHostMail = hostMail;
        mContext = (ContactUserActivity) context;
        mLayoutInflater = LayoutInflater.from(context);
        mAccount = ac;
        mIsForSelectUser = isForSelectUser;
        // mDatabaseManager is always null at this point in a new instance, so the manager is
        // always fetched.
        if (mDatabaseManager == null)
            mDatabaseManager = AddressManager.getInstance(context);
    }

    public void setSeleteStatusChangeListener(LocalContactAdapter.SeleteStatusChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The query is asynchronous, so this notifyDataSetChanged only redraws the old userList; the
     * new data appears when onQueryComplete rebuilds and notifies again.
     */
    public void refresh(String organizationId, QueryDatabaseHandler handler) {
        this.currentOrganizationId = organizationId;
        queryChildAndGrandchildContact(mHostMail, organizationId, handler);
        notifyDataSetChanged();
    }

    /**
     * In-place insertion sort by ascending organization id. For ids [3,1,2]: i=1 shifts 3 right
     * and puts 1 first, giving [1,3,2]; i=2 shifts 3 right, stops at 1 and gives [1,2,3].
     */
    private void sortContactAlphabetically(ArrayList<Contact> contactList) {
        List<Contact> a = contactList;
        for (int i = 1, N = a.size(); i < N; i++) {
            Contact temp = a.get(i);
            int j = i;
            // The strict less-than stops before an equal id, so contacts with the same
            // organization id keep their relative order.
            for (; j > 0 && temp.getOrganizationId() < a.get(j - 1).getOrganizationId(); j--) {
                Contact tempinfo = a.get(j - 1);
                a.set(j, tempinfo);
            }
            a.set(j, temp);
        }
    }

    public void queryChildAndGrandchildContact(String hostMail, String organizationId, final QueryDatabaseHandler handler) {
        queryChildAndGrandchildContactuser(hostMail, organizationId, handler);
    }

    /**
     * When hostMail is not null it is appended to the provider URI as a path segment; the query
     * passes no projection, selection or sort order.
     */
    public void queryChildAndGrandchildContactuser(String hostMail, String organizationId,
            final QueryDatabaseHandler handler) {
        Uri uri = AddressProvider.CONTENT_URI_PERSON_CONTACT_AND_ORGANIZATION;
        if (hostMail != null) {
            uri = Uri.withAppendedPath(uri, hostMail);
        }

        // AsyncQueryHandler runs the query on a worker thread and delivers onQueryComplete to the
        // Looper of the thread that created it. This method should therefore run on the UI thread,
        // because the callback changes the adapter's lists.
        AsyncQueryHandler query = new AsyncQueryHandler(mContext.getContentResolver()) {

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                // All four collections are emptied before parsing, so a null cursor leaves an
                // empty list. hideGroupSet and selectedGroupIdSet are not reset.
                dataMap.clear();
                allgroupIds.clear();
                allgroups.clear();
                userList.clear();
                // On a null cursor the method returns before handler.onQueryFinish is reached.
                if (cursor == null) {
                    notifyDataSetChanged();
                    return;
                }
                while (cursor.moveToNext()) {
                    // Each row pairs a group with at most one contact. A row with an empty
                    // SerialId adds no contact, but it still produces a header for its group
                    // below.
                    String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                    String userId = cursor.getString(cursor.getColumnIndex("SerialId"));
                    if (!TextUtils.isEmpty(userId)) {
                        PersonalContactInfo user = PersonalContactDBManager.formatContactFromCursor(cursor);
                        user.setgId(groupId);
                        // 1.加入数据列表
                        ArrayList<Object> dataList = dataMap.get(groupId);
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                        }
                        dataList.add(user);
                        dataMap.put(groupId, dataList);
                    }
                    // 2.统计出group列表
                    ContactGroupInfoBean group = new ContactGroupInfoBean();
                    if (!allgroupIds.contains(groupId)) {
                        String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                        // The cursor's CntNum value is overwritten by getGroupCount, so the header
                        // shows the database count. This costs one extra lookup for each distinct
                        // group.
                        int countNum = cursor.getInt(cursor.getColumnIndex("CntNum"));

                        PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext,
                                mAccount);
                        countNum = personalContactDBManager.getGroupCount(groupId, mHostMail);

                        group.setGd(groupId);
                        group.setGn(groupName);
                        group.setCn(countNum);

                        allgroups.add(group);
                        allgroupIds.add(groupId);
                    }

                }
                cursor.close();
                // The list is flattened before notifying, so getCount sees the new data. The
                // caller's handler runs last, when the adapter is already populated.
                buildViewListData();
                notifyDataSetChanged();
                if (handler != null) {
                    handler.onQueryFinish();
                }
            }

        };
        query.startQuery(0, null, uri, null, null, null, null);
    }

    /**
     * Groups [A, B], with A holding a1 and a2 and B collapsed, flatten to [A, a1, a2, B]. A
     * collapsed group still shows its header and drops only its contacts.
     */
    private void buildViewListData() {
        // The lock is the list object itself, and only this method takes it; getCount, getItem and
        // getView read without locking.
        synchronized (userList) {
            userList.clear();
            for (int i = 0; i < allgroups.size(); i++) {
                ContactGroupInfoBean group = allgroups.get(i);
                String groupId = group.getGd();

                // 加入group
                userList.add(group);

                // 加入user
                if (!hideGroupSet.contains(groupId)) {
                    ArrayList<Object> users = dataMap.get(groupId);
                    if (users != null) {
                        userList.addAll(users);
                    }
                }

            }
        }
    }

    /**
     * Toggles the group: an id in hideGroupSet is opened, and any other id is closed.
     */
    public void switchGroupOpenState(String groupId) {
        if (hideGroupSet.contains(groupId)) {
            openGroup(groupId);
        } else {
            closeGroup(groupId);
        }
    }

    // 收起所有组
    public void closeAllGroups() {
        // Each closeGroup call flattens and notifies again, so n groups cost n rebuilds.
        for (int i = 0; i < allgroupIds.size(); i++) {
            String groupid = allgroupIds.get(i);
            if (groupid != null) {
                closeGroup(groupid);
            }
        }
    }

    /**
     * Adding an id that is already hidden changes nothing in the set, but the list is still
     * rebuilt and redrawn.
     */
    public void closeGroup(String groupId) {
        hideGroupSet.add(groupId);
        buildViewListData();
        notifyDataSetChanged();
    }

    public void openGroup(String groupId) {
        hideGroupSet.remove(groupId);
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
        return viewType == 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, 0 for a contact and 1 for a header, matching the range that getItemViewType
        // returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // getItem throws for a position outside userList; that case is caught and reported as type
        // 0.
        try {
            Object itemObj = getItem(position);
            if (itemObj instanceof ContactGroupInfoBean) {
                type = 1;
            }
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
        // The id is the position, so an item's id changes whenever a group above it opens or
        // closes.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View ret = convertView;
        ViewHolder avh = null;
        // A recycled view is reused only if its tag is a ViewHolder; any other view is replaced by
        // a freshly inflated row. Inflating with a null parent drops the XML root's layout params,
        // and setContainerViewHeight sets params explicitly later.
        if (ret == null || !(ret.getTag() instanceof ViewHolder)) {
            avh = new ViewHolder();
            ret = mLayoutInflater.inflate(R.layout.contact_organization_list_item, null);
            avh.container = (LinearLayout) ret.findViewById(R.id.container);
            avh.contentContainer = (RelativeLayout) ret.findViewById(R.id.contentContainer);
            avh.mContact_icon = (RoundImageView) ret.findViewById(R.id.contact_icon);
            avh.mGroupNameTextView = (TextView) ret.findViewById(R.id.org_name);
            avh.mNameTextView = (TextView) ret.findViewById(R.id.email_name);
            avh.mPositionTextView = (TextView) ret.findViewById(R.id.position);
            avh.divide = ret.findViewById(R.id.divide);
            avh.checkBox = (CheckBox) ret.findViewById(R.id.checkbox_head);
            avh.phoneLabel = (TextView) ret.findViewById(R.id.phone_title);
            avh.tagImageView = (ImageView) ret.findViewById(R.id.tagImageView);
            avh.subEmilTextView = (TextView) ret.findViewById(R.id.email_address);
            avh.subPhontTextView = (TextView) ret.findViewById(R.id.phone);
            avh.emailBtn = (ImageButton) ret.findViewById(R.id.emailBtn);
            avh.phoneBtn = (ImageButton) ret.findViewById(R.id.phoneBtn);
            avh.messageBtn = (ImageButton) ret.findViewById(R.id.messageBtn);
            avh.saveBtn = (Button) ret.findViewById(R.id.saveBtn);
            avh.vipBtn = (Button) ret.findViewById(R.id.vipBtn);
            ret.setTag(avh);
        } else {
            avh = (ViewHolder) ret.getTag();
        }

        Object dataObject = userList.get(position);
        // The icon is tagged with the bound object so the asynchronous image callbacks can check,
        // by identity, that the row has not been recycled for another item.
        avh.mContact_icon.setTag(R.id.contact_icon, dataObject);
        avh.mNameTextView.setTypeface(Typeface.DEFAULT);
        // Default checkbox drawable for either row type; the group branch sets it again.
        if (Common.IS_HEAD) {
            avh.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_big_check, R.drawable.btn_big_check_purple));
        } else {
            avh.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_check, R.drawable.btn_check_purple));
        }
        // The loop body runs exactly once.
        do {
            if (dataObject instanceof ContactGroupInfoBean) {
                // Any exception while binding is swallowed, and the row keeps whatever the
                // recycled view last showed.
                try {
                    final ContactGroupInfoBean organization = (ContactGroupInfoBean) dataObject;
                    if (Common.IS_HEAD) {
                        avh.mContact_icon.setVisibility(View.VISIBLE);
                        avh.mContact_icon.setImageResource(R.drawable.user_dept);
                        avh.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_big_check,
                                R.drawable.btn_big_check_purple));
                        if (mIsForSelectUser)
                            setMarginsLeft(0f, avh.mGroupNameTextView);
                    } else {
                        avh.mContact_icon.setVisibility(View.GONE);
                        avh.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_check,
                                R.drawable.btn_check_purple));
                        if (mIsForSelectUser)
                            setMarginsLeft(40f, avh.mGroupNameTextView);
                    }
                    // The header reads as the name followed by the count in full-width
                    // parentheses, for example "Sales（12）".
                    avh.mGroupNameTextView.setText(organization == null ? ""
                            : organization.getGn() + "（" + organization.getCn() + "）");
                    avh.mGroupNameTextView.setTextSize(17);
                    avh.mNameTextView.setVisibility(View.GONE);
                    avh.mPositionTextView.setVisibility(View.GONE);
                    avh.checkBox.setVisibility(View.VISIBLE);
                    avh.tagImageView.setVisibility(View.VISIBLE);
                    setContainerViewHeight(50, avh);
                    avh.contentContainer.setBackgroundResource(R.color.activity_color);

                    // The arrow shows the group's state: right for collapsed, down for expanded.
                    if (hideGroupSet.contains(organization.getGd())) {
                        // close group
                        avh.tagImageView.setImageResource(R.drawable.ic_right);
                    } else {
                        // open group
                        avh.tagImageView.setImageResource(R.drawable.ic_down);
                    }
                    // group checkbox click listener
                    avh.checkBox.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            MailContactCache cache = MailContactCache.getInstance();
                            ArrayList<Object> dataList = dataMap.get(organization.getGd());
                            // A group with no dataMap entry matches neither branch, so nothing
                            // changes apart from the redraw.
                            if (dataList != null && cache.containsAll(dataList)) {
                                cache.removeAll(dataList);
                                selectedGroupIdSet.remove(organization.getGd());
                            } else if (dataList != null) {
                                for (int i = 0; i < dataList.size(); i++) {
                                    if (cache.contains(dataList.get(i))) {
                                        cache.remove(dataList.get(i));
                                    }
                                }
                                cache.addAll(dataList);
                                selectedGroupIdSet.add(organization.getGd());
                            }
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onSeleteStatusChangeListener();
                            }
                        }
                    });

                    avh.tagImageView.setVisibility(View.VISIBLE);
                    // The check state is computed again from the cache on every bind, because
                    // recycled views carry the previous row's state.
                    if (mIsForSelectUser) {
                        avh.checkBox.setVisibility(View.VISIBLE);
                        ArrayList<Object> dataList = dataMap.get(organization.getGd());
                        if (dataList != null && MailContactCache.getInstance().containsAll(dataList))
                            avh.checkBox.setChecked(true);
                        else
                            avh.checkBox.setChecked(false);

                        // The name is highlighted when selectedGroupIdSet has the group. Its box
                        // is checked only when every contact is selected, so the two can differ.
                        if (selectedGroupIdSet.contains(organization.getGd())) {
                            avh.mGroupNameTextView.setSelected(true);
                        } else {
                            avh.mGroupNameTextView.setSelected(false);
                        }
                    } else {
                        avh.checkBox.setVisibility(View.GONE);
                        avh.mGroupNameTextView.setSelected(false);
                    }
                    avh.divide.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            } else {
                try {
                    final PersonalContactInfo user = (PersonalContactInfo) dataObject;
                    if (Common.IS_HEAD) {
                        avh.mContact_icon.setVisibility(View.VISIBLE);
                    } else {
                        // Without head icons, a 40 dp left margin is applied to the name in select
                        // mode only.
                        avh.mContact_icon.setVisibility(View.GONE);
                        if (mIsForSelectUser)
                            setMarginsLeft(40f, avh.mNameTextView);
                    }
                    if (user != null) {
                        // 设置头像
                        final String imagepath = user.getB8();
                        Bitmap pic = null;
                        final String strEmail = user.getY() == null ? "" : user.getY();

                        // With no image path, the placeholder depends on the email length: length
                        // 12 is divisible by 6 and gives user1, length 10 gives user2 and length 9
                        // gives user3. An empty email leaves the recycled icon in place.
                        if (imagepath == null || imagepath.equalsIgnoreCase("")) {
                            if (strEmail != null && !strEmail.isEmpty()) {
                                long count = strEmail.length();
                                if (!strEmail.isEmpty() && count % 6 == 0) {
                                    avh.mContact_icon.setImageResource(R.drawable.ic_icon_user1);
                                } else {
                                    if (!strEmail.isEmpty() && count % 2 == 0) {
                                        avh.mContact_icon.setImageResource(R.drawable.ic_icon_user2);
                                    } else {
                                        avh.mContact_icon.setImageResource(R.drawable.ic_icon_user3);
                                    }
                                }
                            }
                            // The first character of the name is drawn as text over the
                            // placeholder.
                            if (user.getC() != null && !user.getC().isEmpty()) {
                                avh.mContact_icon.setText(user.getC().substring(0, 1));
                            }
                        } else {
                            // The soft reference may already be cleared, so pic can still be null
                            // after a cache hit.
                            if (headIconsCache.get(imagepath) != null) {
                                pic = headIconsCache.get(imagepath).get();
                            }
                            if (pic == null) {
                                // On a cache miss, the database is queried by the contact's email
                                // and the account email. A hit is shown and stored in
                                // headIconsCache under the image path.
                                PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(
                                        mContext, mAccount);
                                pic = personalContactDBManager
                                        .getContactIconByEmail(strEmail, mAccount.getEmail());
                                // With no stored icon, a request is queued, and until it answers
                                // the icon keeps whatever the recycled view showed. The bitmap is
                                // requested at most 90 dp by 90 dp.
                                if (pic == null) {
                                    // 获取头像
                                    try {
                                        final RoundImageView photo = avh.mContact_icon;
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                VolleyConnectManager.addRequest(new ImageRequest("http://images.mailhost.example" + user.getB8(),
                                                        new Response.Listener<Bitmap>() {

                                                            @Override
                                                            public void onResponse(Bitmap bitmap) {
                                                                // The bitmap is applied only if the icon is still
                                                                // tagged with this user. The database and cache are
                                                                // updated either way.
                                                                if (photo.getTag(R.id.contact_icon) == user) {
                                                                    photo.setImageBitmap(bitmap);
                                                                    photo.setText("");
                                                                }
                                                                PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(
                                                                        mContext, mAccount);
                                                                // The fetched bitmap is stored in the database in the
                                                                // user's row (by SerialId), where the lookup by email
                                                                // finds it, and cached under the image path, so the
                                                                // next bind finds it without a network request.
                                                                personalContactDBManager.updateIcon(bitmap, user.getSd());
                                                                Log.e("PersonalContactOrganizationAdapter",
                                                                        "[imagepath]" + imagepath);
                                                                headIconsCache.put(imagepath,
                                                                        new SoftReference<Bitmap>(bitmap));
                                                            }
                                                        }, UICommon.dip2px(mContext, 90), UICommon.dip2px(mContext, 90),
                                                        null, new Response.CommonListener() {

                                                            @Override
                                                            public void onErrorResponse(VolleyError arg0) {
                                                                // A failed fetch shows the default image only while
                                                                // the row is still bound to this user.
                                                                if (photo.getTag(R.id.contact_icon) == user) {
                                                                    photo.setImageResource(R.drawable.ic_man);
                                                                }
                                                            }

                                                            @Override
                                                            public void onProccessResponse(int arg0) {

                                                            }

                                                            @Override
                                                            public void onProccessPost(int arg0, int arg1) {

                                                            }
                                                        }));
                                            }
                                        }).start();
                                    } catch (Exception e) {
                                    }
                                } else {
                                    avh.mContact_icon.setImageBitmap(pic);
                                    avh.mContact_icon.setText("");
                                    headIconsCache.put(imagepath, new SoftReference<Bitmap>(pic));
                                }
                            } else {
                                avh.mContact_icon.setImageBitmap(pic);
                                avh.mContact_icon.setText("");
                            }
                        }
                        // This runs after every image choice above for a contact with an email, so
                        // whatever it sets on the icon is applied last.
                        if (!TextUtils.isEmpty(strEmail)) {
                            UICommon.userIDsIcon(mContext, avh.mContact_icon, strEmail);
                        }
                    }

                    // person checkbox click listener

                    avh.checkBox.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Contacts without an email cannot be selected; a toast is shown and
                            // the cache is left unchanged.
                            if (TextUtils.isEmpty(user.getY())) {
                                UICommon.showShortToast(TipType.error, R.string.invalid_address, 0);
                            } else {
                                MailContactCache cache = MailContactCache.getInstance();
                                if (cache.contains(user)) {
                                    cache.remove(user);
                                } else {
                                    cache.add(user);
                                }
                                // A contact toggle can change any group's highlight, so the group
                                // selection is worked out again for all groups.
                                refreshSelectGroupIdByUser();
                            }
                            // This redraw also runs after the toast, so the box, which the click
                            // already toggled on screen, is reset from the cache.
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onSeleteStatusChangeListener();
                            }
                        }
                    });

                    avh.saveBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });

                    avh.vipBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The VIP button only shows a warning toast.
                            UICommon.showShortToast(TipType.warn, R.string.contact_vip_not_useable_now, 0);
                        }
                    });

                    avh.emailBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                        }
                    });

                    avh.phoneBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });

                    avh.messageBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                    avh.mNameTextView.setTextColor(Color.parseColor("#333333"));
                    avh.mNameTextView.setTextSize(17);
                    avh.mNameTextView.setText(user.getC() == null ? "" : user.getC());

                    avh.mPositionTextView.setVisibility(View.VISIBLE);
                    avh.tagImageView.setVisibility(View.GONE);
                    if (mIsForSelectUser) {
                        avh.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        avh.checkBox.setVisibility(View.GONE);
                    }
                    // The position line shows the email address and is hidden when the email is
                    // empty.
                    avh.mPositionTextView.setText(user.getY() == null ? "" : user.getY());
                    avh.mPositionTextView.setVisibility(TextUtils.isEmpty(user.getY()) ? View.GONE : View.VISIBLE);
                    avh.subEmilTextView.setText(user.getY() == null ? "" : user.getY());
                    avh.subPhontTextView.setText(user.getP() == null ? "" : user.getP());
                    if (TextUtils.isEmpty(user.getY())) {
                        avh.emailBtn.setVisibility(View.GONE);
                    } else {
                        avh.emailBtn.setVisibility(View.VISIBLE);
                    }

                    // The phone button, message button, label and number are shown or hidden
                    // together, depending on whether a phone number exists.
                    if (TextUtils.isEmpty(user.getP())) {
                        avh.phoneBtn.setVisibility(View.GONE);
                        avh.messageBtn.setVisibility(View.GONE);
                        avh.phoneLabel.setVisibility(View.GONE);
                        avh.subPhontTextView.setVisibility(View.GONE);
                    } else {
                        avh.phoneBtn.setVisibility(View.VISIBLE);
                        avh.messageBtn.setVisibility(View.VISIBLE);
                        avh.phoneLabel.setVisibility(View.VISIBLE);
                        avh.subPhontTextView.setVisibility(View.VISIBLE);
                    }

                    avh.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);

                    // The check state comes from the shared cache, so a selection made elsewhere
                    // shows up here on the next bind.
                    boolean isChecked = cache.contains(user);
                    avh.checkBox.setChecked(isChecked);
                    avh.tagImageView.setImageResource(R.drawable.ic_down);
                    setContainerViewHeight(50, avh);
                } catch (Exception e) {
                }
            }
        } while (false);
        // Every row gets a 10 dp left padding, whichever branch ran.
        avh.contentContainer.setPadding(UICommon.dip2px(mContext, 10), 0, 0, 0);
        return ret;
    }

    /**
     * 用户多选变化，需要重新计算组的选中状态
     */
    public void refreshSelectGroupIdByUser() {
        MailContactCache cache = MailContactCache.getInstance();
        for (int i = 0; i < allgroups.size(); i++) {
            ContactGroupInfoBean group = allgroups.get(i);
            String groupId = group.getGd();
            boolean isExist = false;
            ArrayList<Object> userList = dataMap.get(groupId);
            if (userList != null) {
                for (Object u : userList) {
                    if (cache.contains(u)) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                selectedGroupIdSet.add(groupId);
            } else {
                selectedGroupIdSet.remove(groupId);
            }
        }
        notifyDataSetChanged();
    }

    public void createContact(String senderAddress, String senderPersonal, String sendPhone) {
        // senderAddress becomes a mailto URI for the contacts app's show-or-create action. It must
        // not be null, because toString is called on it.
        Uri personUri = Uri.fromParts("mailto", senderAddress, null);
        Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
        // The new-task flag lets the intent start from any context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(personUri);
        intent.putExtra("com.android.contacts.action.CREATE_DESCRIPTION", senderAddress.toString());
        // Name and phone extras are added only when they are not null.
        if (senderPersonal != null) {
            intent.putExtra("name", senderPersonal);
        }
        if (sendPhone != null) {
            intent.putExtra("phone", sendPhone);
        }
        mContext.startActivity(intent);
    }

    private void setContainerViewHeight(int height, ViewHolder avh) {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        lp.width = AbsListView.LayoutParams.MATCH_PARENT;
        // 设置容器的高度
        lp.height = UICommon.dip2px(mContext, height);
        avh.container.setLayoutParams(lp);
        avh.container.setOrientation(LinearLayout.VERTICAL);
    }

    private void setMarginsLeft(float margins, View view) {
        RelativeLayout.LayoutParams params = null;
        // The view's layout params must be RelativeLayout.LayoutParams, or the cast throws; only
        // the left margin changes, given in dp.
        params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(UICommon.dip2px(mContext, margins), params.topMargin, params.rightMargin, params.bottomMargin);
        view.setLayoutParams(params);
    }

    /**
     * Holds a row's child views once, stored as the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private LinearLayout container;
        private RelativeLayout contentContainer;
        private TextView mGroupNameTextView;
        private TextView mNameTextView;
        private TextView mPositionTextView;
        private View divide;
        private CheckBox checkBox;
        private RoundImageView mContact_icon;
        private ImageView tagImageView;
        private TextView subEmilTextView;
        private TextView subPhontTextView;
        private ImageButton emailBtn;
        private ImageButton phoneBtn;
        private TextView phoneLabel;
        private ImageButton messageBtn;
        private Button saveBtn;
        private Button vipBtn;
    }
}
