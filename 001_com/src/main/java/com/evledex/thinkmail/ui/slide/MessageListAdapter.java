/*
 * Binds each message row of a swipeable mail list straight from a Cursor, reading columns by fixed
 * index rather than by name. getView inflates or reuses a row, reapplies the two-variant skin
 * resources and resets the swipe layers. It then calls myBindView, which fills in sender, subject,
 * preview, flags, labels, avatar and date, and afterwards overwrites the to-do button from the
 * same cursor. An INBOX row whose column 16 is 0 can instead become a subscription summary, whose
 * lines open SubScribleContentListActivity when tapped. The fragment supplies selection state,
 * preview settings and the current folder, and the adapter keeps per-email store URIs and head
 * icons across rows.
 */
package com.evledex.thinkmail.ui.slide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.EvtLogUtil;
import com.nineoldandroids.view.ViewHelper;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactNameReplace;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.mpost.subcrible.SubScribleContentListActivity;
import com.evledex.thinkmail.ui.mpost.util.SubcribleController;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.MessageDisplayHelper;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.DrawableTopCenterButton;
import com.evledex.thinkmail.ui.view.RoundImageView;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * CursorAdapter's newView and bindView are stubs; getView does all inflation and binding itself,
 * so it must position the cursor before any helper reads a column.
 */
public class MessageListAdapter extends CursorAdapter
{
	public static String TAG = "MessageListAdapter";
	SlideMessageListFragment mFragment;
	Context mContext;
	MessageDisplayHelper mMessageHelper;
	private Account mAccount;
	private String noSubjectStr;
	private LayoutInflater inflater;
	private long folderid;
	private int type;
	private Preferences mPreferences;
	// 账户邮箱到存储协议地址的缓存
	private HashMap<String, String> storeUris = new HashMap<String, String>();
	private boolean mIsThreadedList;
	private LocalStore mLocalStore;
	// 邮件关联的人的头像
	public HashMap<String, Bitmap> headIconsCache = new HashMap<String, Bitmap>();
	// 自定义设置是否显示邮件列表订阅邮件
	private boolean isShowSubscrible = true;
	/**
	 * Packed sender list of the row being bound. setChildViewValue sets it and showAddressText
	 * reads it afterwards, so showAddressText must only run after that assignment for the same
	 * row.
	 */
	private String fromList;

	/**
	 * Folder name set through setSelectFolder. It is compared with the sent-folder literal to
	 * switch the address line and avatar letter from the sender to the recipients.
	 */
	private String selectFolder;

	public MessageListAdapter(SlideMessageListFragment  fragment,
			boolean isThreadedList, int type, long fid) {
		// A null cursor with flags 0 means CursorAdapter neither auto-requeries nor registers a
		// content observer; rows appear only once a cursor is supplied later.
		super(fragment.getActivity(), null, 0);
		mFragment = fragment;
		mContext = mFragment.getActivity();
		inflater = LayoutInflater.from(mContext);
		this.type = type;
		this.folderid = fid;
		mIsThreadedList = isThreadedList;
		noSubjectStr = mContext
				.getString(com.evledex.thinkmail.R.string.general_no_subject);
		mPreferences = Preferences.getPreferences(ThinkMailSDKManager.instance
				.getApplication());
		// mAccount is fixed to the current account at construction and serves as the host for
		// personal-contact icon lookups. Each row's own account comes from column 17 instead.
		mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
		mMessageHelper = MessageDisplayHelper.getInstance(mContext);
	}
	
	private static final int MSG_REFRESH_EMPTY_VIEW = 0; 

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case MSG_REFRESH_EMPTY_VIEW:
				mFragment.setEmptyView(false);
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Asks the fragment to call setEmptyView(false) 500 ms later. Repeated calls queue repeated
	 * messages rather than merging into one.
	 */
	public void refreshEmptyView(){
		handler.sendEmptyMessageDelayed(MSG_REFRESH_EMPTY_VIEW, 500);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// mDataValid and mCursor are CursorAdapter's own fields. This override replaces
		// CursorAdapter.getView so that the account and store URI are resolved once here and
		// passed into myBindView.
		if (!mDataValid) {
			throw new IllegalStateException(
					"this should only be called when the cursor is valid");
		}
		// Every later column read depends on this move to the requested position.
		if (position < mCursor.getCount()) {
			if (!mCursor.moveToPosition(position)) {
				throw new IllegalStateException("couldn't move cursor to position "
								+ position);
			}
		}

		MessageViewHolder holder;
		// A new row gets a holder with every child looked up once and stored as the view tag; a
		// recycled row reuses that holder.
		if (convertView == null) {
			convertView = myNewView(mContext, mCursor, parent);
			holder = new MessageViewHolder();
			holder.frontView = convertView.findViewById(R.id.swipelist_frontview);
			holder.flagBtn = (DrawableTopCenterButton) convertView.findViewById(R.id.flagBtn);
			holder.readBtn = (DrawableTopCenterButton) convertView.findViewById(R.id.readBtn);
			holder.moveBtn = (DrawableTopCenterButton) convertView.findViewById(R.id.moveBtn);
			holder.toDoBtn = (DrawableTopCenterButton) convertView.findViewById(R.id.toDoBtn);
			holder.deleteBtn = (DrawableTopCenterButton) convertView
					.findViewById(R.id.deleteBtn);
			if (Common.IS_HEAD) {
				holder.selCheckbox = (CheckBox) convertView
						.findViewById(R.id.checkbox_head);
			} else {
				holder.selCheckbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			}
			holder.starImg = (ImageView) convertView.findViewById(R.id.star_img);
			holder.todoImg = (ImageView) convertView.findViewById(R.id.todo_img);
			holder.subscribe_img = (ImageView) convertView
					.findViewById(R.id.subscribe_img);
			holder.user_icon = (RoundImageView) convertView.findViewById(R.id.user_icon);
			holder.affixImg = (ImageView) convertView.findViewById(R.id.affix_img);
			holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
			holder.previewText = (TextView) convertView.findViewById(R.id.preview_text);
			holder.labelText = (TextView) convertView.findViewById(R.id.label_text);
			holder.addressText = (TextView) convertView.findViewById(R.id.address_text);
			holder.addrlayout = (RelativeLayout) convertView.findViewById(R.id.addrlayout);
			holder.countText = (TextView) convertView.findViewById(R.id.count_text);
			holder.subjectText = (TextView) convertView.findViewById(R.id.subject_text);
			holder.divider = convertView.findViewById(R.id.divider);
			// Records the cursor position as a string. setChildViewValue refreshes it on every
			// bind because recycled rows change position.
			holder.frontView.setTag(mCursor.getPosition() + "");
			holder.subscribleLine = (LinearLayout) convertView
					.findViewById(R.id.subscrible_line);// 订阅
			holder.subSciblecountText = (TextView) convertView
					.findViewById(R.id.subscrible_count_text);
			holder.subjectlayout = (LinearLayout) convertView
					.findViewById(R.id.subjectlayout);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
			// The checkbox is looked up again on reuse because Common.IS_HEAD may differ from when
			// the row was created, and the two modes use different checkbox ids.
			if (Common.IS_HEAD) {
				holder.selCheckbox = (CheckBox) convertView
						.findViewById(R.id.checkbox_head);
			} else {
				holder.selCheckbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			}
		}
		// Skin colors and drawables are reapplied on every bind, reused or not, so a recycled row
		// picks up whichever of the two ids Common.getDrawable currently returns.
		holder.addressText.setTextColor(mContext.getResources().getColorStateList(
				Common.getDrawable(R.color.message_color_selector,
						R.color.message_color_selector_purple)));
		holder.subjectText.setTextColor(mContext.getResources().getColorStateList(
				Common.getDrawable(R.color.message_color_selector,
						R.color.message_color_selector_purple)));
		holder.dateText.setTextColor(mContext.getResources().getColorStateList(
				Common.getDrawable(R.color.message_color_selector,
						R.color.message_color_selector_purple)));
		holder.subSciblecountText.setBackgroundResource(Common.getDrawable(
				R.drawable.bg_folder_item_bg_1, R.drawable.bg_folder_item_bg_1_purple));
		holder.starImg.setImageResource(Common.getDrawable(R.drawable.img_star,
				R.drawable.img_star_purple));
                       

		holder.flagBtn.setTextColor(mContext.getResources().getColorStateList(
				Common.getDrawable(R.color.setbtn_color_selector,
						R.color.setbtn_color_selector_purple)));
		holder.readBtn.setTextColor(mContext.getResources().getColorStateList(
				Common.getDrawable(R.color.setbtn_color_selector,
						R.color.setbtn_color_selector_purple)));
		holder.moveBtn.setTextColor(mContext.getResources().getColorStateList(
				Common.getDrawable(R.color.setbtn_color_selector,
						R.color.setbtn_color_selector_purple)));

		holder.moveBtn.setCompoundDrawablesWithIntrinsicBounds(
				null,
				mContext.getResources().getDrawable(
						Common.getDrawable(
								R.drawable.bg_messagelist_btn_move_selector,
								R.drawable.bg_messagelist_btn_move_selector_purple)),
				null, null);

		holder.toDoBtn.setTextColor(mContext.getResources().getColorStateList(
				Common.getDrawable(R.color.setbtn_color_selector,
						R.color.setbtn_color_selector_purple)));
		holder.deleteBtn.setTextColor(mContext.getResources().getColorStateList(
				Common.getDrawable(R.color.setbtn_color_selector,
						R.color.setbtn_color_selector_purple)));
		holder.deleteBtn.setCompoundDrawablesWithIntrinsicBounds(
				null,
				mContext.getResources().getDrawable(
						Common.getDrawable(
								R.drawable.bg_messagelist_btn_delete_selector_dark,
								R.drawable.bg_messagelist_btn_delete_selector_dark_purple)),
				null, null);

		// In head mode the avatar is shown with the large checkbox drawable; otherwise the avatar
		// is hidden and the regular checkbox drawable is used.
		if (Common.IS_HEAD) {
			holder.user_icon.setVisibility(View.VISIBLE);
			holder.selCheckbox.setButtonDrawable(Common.getDrawable(
					R.drawable.btn_large_check, R.drawable.btn_large_check_purple));
		} else {
			holder.user_icon.setVisibility(View.GONE);
			holder.selCheckbox.setButtonDrawable(Common.getDrawable(R.drawable.btn_check,
					R.drawable.btn_check_purple));
		}

		// The account comes from column 17, and storeUri comes from the per-email cache. Both are
		// handed to myBindView so setChildViewValue does not resolve them again. A null account
		// gives a null storeUri.
		Account account = getAccountFromCursor(mCursor);
		String storeUri = getStoreByAccount(account);
		// 仅自有HTTP服务器的账户才有待办功能
		if (LibCommon.isOurHttpServer(storeUri) && !LibCommon.isSuNingMailType()) {
			holder.toDoBtn.setVisibility(View.VISIBLE);
			holder.todoImg.setVisibility(View.VISIBLE);
		} else {
			holder.toDoBtn.setVisibility(View.GONE);
			holder.todoImg.setVisibility(View.GONE);
		}

		ViewGroup groupView = ((ViewGroup) convertView);
		// 将所有childView的translation复位
		// 由Adapter管理childView的translation
		// view.setTranslationX() 和 view.setTranslationY
		// 这两个方法，可以为该视图在其容器的布局位置基础上，进行x轴和y轴的移动

		// ViewHelper在它的set和get方法内部其实是调用的View原生自带的setXXX和getXXX方法
		View hiddenView = groupView.getChildAt(1);
		// Children 1 to 3 are the swipe layers. A recycled row may still be offset from an earlier
		// swipe, so each layer that exists is put back at zero before binding. getChildAt returns
		// null for a missing index, hence the checks.
		if (hiddenView != null) {
			ViewHelper.setTranslationX(hiddenView, 0);
			ViewHelper.setTranslationY(hiddenView, 0);
		}

		View backView = groupView.getChildAt(2);
		if (backView != null) {
			ViewHelper.setTranslationX(backView, 0);
			ViewHelper.setTranslationY(backView, 0);
		}

		View frontView = groupView.getChildAt(3);
		if (frontView != null) {
			ViewHelper.setTranslationX(frontView, 0);
			ViewHelper.setTranslationY(frontView, 0);
		}

		// With a closed cursor the row is returned with its previous content; only the skin and
		// the translations were refreshed.
		if (!mCursor.isClosed()) {
			// Column 19 is the to-do state: 0 means none, 1 means pending, and any other value is
			// treated as finished. It is read before myBindView so the button can be set after
			// binding.
			int todoflag = mCursor.getInt(19);
			boolean shouldHide = false;

			if (!shouldHide) {
				// Passing 0 makes setViewLayoutParam size the row from the preview-lines setting.
				setViewLayoutParam(convertView, holder, 0);
				myBindView(convertView, holder, mContext, mCursor, account,
						storeUri);
				
				
				if (todoflag == 0) {
					// 未设待办
					holder.toDoBtn.setCompoundDrawablesWithIntrinsicBounds(
							null,
							mContext.getResources().getDrawable(
									R.drawable.bg_messagelist_btn_todo_selector),
							null, null);
					holder.toDoBtn.setText("设置待办");
					holder.toDoBtn.setTag(100);
					holder.todoImg.setVisibility(View.GONE);
				} else if (todoflag == 1) {
					// 待办
					holder.toDoBtn.setCompoundDrawablesWithIntrinsicBounds(
							null,
							mContext.getResources().getDrawable(
									R.drawable.bg_messagelist_btn_todosel_selector),
							null, null);
					holder.toDoBtn.setText("标记完成");
					holder.toDoBtn.setTag(101);

					holder.todoImg.setImageResource(R.drawable.img_todo);
					holder.todoImg.setVisibility(View.VISIBLE);
				} else {
					// 已完成
					holder.toDoBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									mContext.getResources()
											.getDrawable(
													R.drawable.bg_messagelist_btn_todofinish_selector),
									null, null);
					holder.toDoBtn.setText("设置待办");
					holder.toDoBtn.setTag(100);

					holder.todoImg.setImageResource(R.drawable.img_todofinish);
					holder.todoImg.setVisibility(View.VISIBLE);
				}
			} else {
				hideView(convertView, holder);
			}
		} else {
			EvtLogUtil.writeLogToFile(TAG, "mCursor", "Cursor is closed");
		}
		return convertView;
	}

	// 获取邮件使用的协议
	private String getStoreByAccount(Account account) {
		String storeUri = null;
		// Looks up the cache by email first. On a miss it reads the account's store URI and caches
		// it unless it is null, so an account without one is asked again on every row.
		if (account != null) {
			storeUri = storeUris.get(account.getEmail());
			if (storeUri == null) {
				storeUri = account.getStoreUri();
				if (storeUri != null)
					storeUris.put(account.getEmail(), storeUri);
			}
		}
		return storeUri;
	}

	public View myNewView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with attachToRoot false so the ListView can attach it. The parent still
		// supplies layout params, which setViewLayoutParam later modifies.
		final View view = inflater.inflate(R.layout.message_list_item, parent, false);

		return view;
	}

	private void setViewLayoutParam(View view, MessageViewHolder holder, int counts) {
		// A nonzero counts overrides the preference, and the preference itself is clamped to at
		// least 1.
		int count = Math.max(
				ThinkMailSDKManager.messageListPreviewLines(), 1);

		if (counts != 0) {
			count = counts;
		}
		int height2 = 7;// 上下边距
		ViewGroup.LayoutParams params = null;
		params = view.getLayoutParams();
		// Row height is a fixed 53.3 dp plus, for each line, one preview line height and 7 raw
		// pixels. For example, a 20 px line over 2 lines adds 54 px.
		params.height = UICommon.dip2px(mContext, 53.3f)
				+ (holder.previewText.getLineHeight() + 7) * count;
		// A single-line row switches four action buttons into their single state; deleteBtn is
		// never switched.
		if (count == 1) {
			holder.flagBtn.setIsInSingleState(true);
			holder.readBtn.setIsInSingleState(true);
			holder.moveBtn.setIsInSingleState(true);
			holder.toDoBtn.setIsInSingleState(true);
		} else {
			holder.flagBtn.setIsInSingleState(false);
			holder.readBtn.setIsInSingleState(false);
			holder.moveBtn.setIsInSingleState(false);
			holder.toDoBtn.setIsInSingleState(false);
		}

		view.setLayoutParams(params);

		ViewGroup.LayoutParams pp2 = holder.labelText.getLayoutParams();
		float lineHeight = holder.previewText.getLineHeight();
		float lineSpacin2 = 0;
		// Integer arithmetic runs before the float conversion: for count 3, 7*3/2 gives 10, not
		// 10.5. For count 1 the spacing stays 0, so there is no division by zero.
		if (count > 1) {
			lineSpacin2 = height2 * count / (count - 1) * 1.0f;
		}
		pp2.height = holder.previewText.getLineHeight();
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) (holder.previewText.getLineHeight()));
		// The top margin puts labelText on the last preview line: half a spacing, plus one spacing
		// for each line past the second, plus count-1 line heights. With count 3, spacing 10 and
		// line height 20 that is 5+10+40 = 55 px. The right margin is 20 dp.
		lps.setMargins(
				0,
				(int) ((count > 1 ? lineSpacin2 / 2.0 : 0)
						+ (count > 2 ? (count - 2) * lineSpacin2 : 0) + (count - 1)
						* lineHeight), UICommon.dip2px(mContext, 20.0f), 0);

		lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lps.addRule(RelativeLayout.BELOW, holder.subjectlayout.getId());
		holder.labelText.setLayoutParams(lps);
	}

	private void hideView(View view, MessageViewHolder holder) {
		ViewGroup.LayoutParams params = null;
		params = view.getLayoutParams();
		params.height = 1;
		view.setLayoutParams(params);
	}

	/**
	 * Forwards to setChildViewValue. getView calls it after setViewLayoutParam, so the
	 * subscription path can resize the row again.
	 */
	public void myBindView(final View convertView,
			final MessageViewHolder holder, final Context context,
			final Cursor cursor, final Account account, final String storeUri) {

		setChildViewValue(convertView, holder, cursor, context, account, storeUri);
	}

	@SuppressLint("NewApi")
	private void setChildViewValue(View convertView, MessageViewHolder holder,
			Cursor cursor, Context context, Account account, String storeUri) {
		// Without a resolved account the row keeps its recycled content and nothing below runs.
		if (account == null) {
			return;
		}

		// Columns used here: 6, 7 and 8 are the packed from, to and cc lists; 16 is tested as
		// root; 3 is the subject; 9 read; 10 flagged; 19 to-do; 20 the label key; 1 the string
		// held in unread; 13 the attachment count; 15 the preview; 4 the date in milliseconds; 21
		// the thread count.
		fromList = cursor.getString(6);
		String toList = cursor.getString(7);
		String ccList = cursor.getString(8);
		int root = cursor.getInt(16);

		Address[] fromAddrs = Address.unpack(fromList);
		Address[] toAddrs = Address.unpack(toList);
		Address[] ccAddrs = Address.unpack(ccList);
		CharSequence displayName = mMessageHelper.getDisplayName(account, fromAddrs);
		CharSequence toAddrName = mMessageHelper.getDisplayName(account, toAddrs);
		CharSequence ccAddrName = mMessageHelper.getDisplayName(account, ccAddrs);
		// The thread count is read only when the fragment reports a threaded list; otherwise 0
		// keeps countText hidden.
		int threadCount = (mFragment.isThreadedList()) ? cursor
				.getInt(21) : 0;

		String subject = cursor.getString(3);
		if (StringUtils.isNullOrEmpty(subject)) {
			subject = noSubjectStr;
		}

		boolean read = (cursor.getInt(9) == 1);
		boolean flagged = cursor.getInt(10) == 1;
		boolean todo = cursor.getInt(19) == 1;
		String messageLabels = cursor.getString(20);
		String unread = cursor
				.getString(1);

		boolean hasAttachments = cursor
				.getInt(13) > 0;

		holder.frontView.setTag(cursor.getPosition() + "");
		if (Common.IS_HEAD) {
			holder.user_icon.setImageResource(unread, R.drawable.ic_cloudpost);
			holder.user_icon.setText("");
			holder.subscribe_img.setVisibility(View.GONE);
		} else {
			if (root == 0) {
				holder.subscribe_img.setVisibility(View.VISIBLE);
			} else {
				holder.subscribe_img.setVisibility(View.GONE);
			}
		}

		/************************************** Selected *******************/
		if (mFragment.getSelectedCount() > 0) {
			// While any message is selected, every row shows its checkbox with the holder as
			// listener. In non-head mode the address block, preview and divider move right (45, 10
			// and 45 dp). With no selection they go back to 20 dp, or to 0, 0 and 15 dp in head
			// mode. Head mode with a selection leaves the margins unchanged.
			holder.selCheckbox.setOnCheckedChangeListener(holder);
			holder.selCheckbox.setVisibility(View.VISIBLE);
			if (!Common.IS_HEAD) {
				setMarginsLeft(45, holder.addrlayout);
				setMarginsLeft(10, holder.previewText);
				setDividerMarginsLeft(45, holder.divider);

			}

		} else {
			holder.selCheckbox.setVisibility(View.GONE);
			if (!Common.IS_HEAD) {
				setMarginsLeft(20, holder.addrlayout);
				setMarginsLeft(20, holder.previewText);
				setDividerMarginsLeft(20, holder.divider);
			} else {
				setMarginsLeft(0, holder.addrlayout);
				setMarginsLeft(0, holder.previewText);
				setDividerMarginsLeft(15, holder.divider);
			}

		}
		// Selection is keyed by the id in the fragment's unique-id column, so it follows the
		// message rather than the list position.
		long uniqueId = cursor.getLong(mFragment.getUniqueIdColumnIndex());
		boolean selected = mFragment.mSelected.contains(uniqueId);
		if (mFragment.getSelectedCount() > 0) {
			// position is set to -1 before setChecked so onCheckedChanged ignores this
			// programmatic change and does not toggle the selection back. Only afterwards is the
			// real position stored for user taps.
			holder.position = -1;
			holder.selCheckbox.setChecked(selected);
			holder.position = cursor.getPosition();
		}
		/************************************** Read and Unread ************/
		if (read) {
			// Read state drives the swipe button and the selected state of the three texts, which
			// the color state lists applied in getView can react to. Unread rows also get a bold
			// sender.
			holder.readBtn.setCompoundDrawablesWithIntrinsicBounds(null, mContext
					.getResources().getDrawable(Common.getDrawable(
							R.drawable.bg_messagelist_btn_read_selector,
							R.drawable.bg_messagelist_btn_read_selector_purple)), null,
					null);
			holder.readBtn.setText("标记未读");

			holder.addressText.setTypeface(null, Typeface.NORMAL);
			holder.addressText.setSelected(false);
			holder.subjectText.setSelected(false);
			holder.dateText.setSelected(false);
		} else {
			holder.readBtn.setCompoundDrawablesWithIntrinsicBounds(null, mContext
					.getResources().getDrawable(Common.getDrawable(
							R.drawable.bg_messagelist_btn_no_read_selector,
							R.drawable.bg_messagelist_btn_no_read_selector_purple)),
					null, null);
			holder.readBtn.setText("标记已读");
			holder.addressText.setSelected(true);
			holder.subjectText.setSelected(true);
			holder.dateText.setSelected(true);
			holder.addressText.setTypeface(null, Typeface.BOLD);
		}

		/************************************** Attachment *****************/
		if (hasAttachments) {
			holder.affixImg.setVisibility(View.VISIBLE);
		} else {
			holder.affixImg.setVisibility(View.GONE);
		}

		/*************************************** Star **********************/
		if (flagged) {
			holder.flagBtn.setCompoundDrawablesWithIntrinsicBounds(null, mContext
					.getResources().getDrawable(Common.getDrawable(
							R.drawable.bg_messagelist_btn_flagsel_selector,
							R.drawable.bg_messagelist_btn_flagsel_selector_purple)),
					null, null);
			holder.flagBtn.setText("取消星标");
			holder.starImg.setVisibility(View.VISIBLE);
		} else {
			holder.flagBtn.setCompoundDrawablesWithIntrinsicBounds(null, mContext
					.getResources().getDrawable(Common.getDrawable(
							R.drawable.bg_messagelist_btn_flag_selector,
							R.drawable.bg_messagelist_btn_flag_selector_purple)), null,
					null);
			holder.flagBtn.setText("添加星标");
			holder.starImg.setVisibility(View.GONE);
		}

		// getView overwrites this to-do setting right after myBindView returns.
		if (todo) {
			//待办
			holder.toDoBtn.setCompoundDrawablesWithIntrinsicBounds(null, mContext
					.getResources().getDrawable(R.drawable.bg_messagelist_btn_todosel_selector),
					null, null);
			holder.toDoBtn.setText("标记完成");
			holder.todoImg.setVisibility(View.VISIBLE);
		} else {
			//非待办
			holder.toDoBtn.setCompoundDrawablesWithIntrinsicBounds(null, mContext
					.getResources().getDrawable(R.drawable.bg_messagelist_btn_todo_selector),
					null, null);
			holder.toDoBtn.setText("添加待办");
			holder.todoImg.setVisibility(View.GONE);
		}

		/**************************************** Thread count ************/
		if (threadCount > 1) {
			// A thread of one message shows no count. INVISIBLE rather than GONE keeps the count's
			// layout space.
			holder.countText.setText(Integer.toString(threadCount));
			holder.countText.setVisibility(View.VISIBLE);
		} else {
			holder.countText.setVisibility(View.INVISIBLE);
		}

		// 显示预览
		SpannableStringBuilder messageStringBuilder = new SpannableStringBuilder();
		// The preview text is read only when the fragment has preview lines enabled; otherwise an
		// empty string is shown. The line count still uses the SDK setting, clamped to at least 1.
		if (mFragment.getPreviewLines() > 0) {
			String preview = cursor.getString(15);
			if (preview != null) {
				messageStringBuilder.append(preview);
			}
		}
		String strPreviewText = messageStringBuilder.toString();
		int previewLines = Math.max(
				ThinkMailSDKManager.messageListPreviewLines(), 1);

		holder.previewText.setText(strPreviewText);
		holder.previewText.setLines(previewLines);

		/**************************************** From ************************/
		if (fromAddrs.length > 0
				&& MailContact.isNumeric(displayName.toString())) {
			// Reached when the sender's display name is numeric. In the sent folder the recipients
			// are shown instead. Otherwise a MailContact built from the sender address, with
			// commas turned into '、', is passed to LocalContactNameReplace, and its resulting name
			// becomes displayName and the avatar letter.
			if("已发送".equals(selectFolder)){
				showAddressText(holder, displayName, toAddrName, ccAddrName);
			}else{
				MailContact contact = new MailContact(null,
						fromAddrs[0].getAddress().replace(",", "、"));
				contact.addTextView(holder.addressText);
				LocalContactNameReplace.getInstance().excute(contact);
				displayName = contact.getName();
				if (!TextUtils.isEmpty(contact.getName())) {
					holder.user_icon.setText(contact.getName().substring(0, 1));
				}
			}
		} else {
			showAddressText(holder, displayName, toAddrName, ccAddrName);
		}

		try {
			// Labels are handled only for http or https store URIs. A null storeUri throws here,
			// and the outer catch skips the whole block, leaving labelText as the recycled row had
			// it.
			if (storeUri.startsWith("http://") || storeUri.startsWith("https://")) {
				if (messageLabels != null) {
					// labelKey records the key this bind requested. The posted Runnable compares
					// by reference and does nothing if the holder has since been rebound with
					// another key.
					holder.labelKey = messageLabels;
					holder.labelText.post(new Runnable() {
						public void run() {
							if (holder.labelKey != messageLabels) {
								return;
							}
							try {
								LocalStore localStore = account.getLocalStore();

								ArrayList<HashMap<String, String>> labelInfos = localStore
										.getMessageLabels(messageLabels);
								SpannableStringBuilder strLabel = new SpannableStringBuilder();
								// At most five labels are shown (indices 0 to 4). A name over four
								// characters is cut to four plus '...', so 'Projects' becomes
								// 'Proj...'. Each name is padded with a space on both sides, drawn
								// white on its label color, and followed by a white-on-white space
								// as a gap. A blank name is skipped.
								for (int i = 0; i < labelInfos.size() && i <= 4; i++) {
									HashMap<String, String> map = labelInfos.get(i);
									String subName = map.get("name");
									if (map.get("name").length() > 4) {
										subName = map.get("name").substring(0, 4)
												+ "...";
									}
									String name = " " + subName + " ";
									if (!name.trim().equalsIgnoreCase("")) {
										// The color value is an index into one of FolderList's two
										// palettes, chosen by a check on the account's email
										// domain. A non-number or an index outside the palette
										// lands in the catch, which hides the label.
										int color = Integer.parseInt(map.get("color"));

										SpannableStringBuilder strName = new SpannableStringBuilder(
												name);

										int intColor;

										if (account.getEmail().endsWith("@139.com")) {
											intColor = FolderList.Label139Colors[color];
										} else {
											intColor = FolderList.LabelColors[color];
										}

										strName.setSpan(new ForegroundColorSpan(
												Color.WHITE), 0, strName.length(),
												Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

										strName.setSpan(new BackgroundColorSpan(mContext
												.getResources().getColor(intColor)), 0,
												strName.length(),
												Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

										strLabel.append(strName);
										name = " ";
										strName = new SpannableStringBuilder(name);

										strName.setSpan(new ForegroundColorSpan(
												Color.WHITE), 0, strName.length(),
												Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

										strName.setSpan(new BackgroundColorSpan(
												Color.WHITE), 0, strName.length(),
												Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

										strLabel.append(strName);
									}

								}
								holder.labelText.setText(strLabel);
								// The label is hidden when no labels come back or when column 16
								// is 0, even though the text was already set.
								if (labelInfos.size() == 0 || root == 0) {
									holder.labelText.setVisibility(View.GONE);
								} else {
									holder.labelText.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								holder.labelText.setVisibility(View.GONE);
							}
						}
					});
				} else {
					holder.labelKey = null;
					holder.labelText.setText("");
					holder.labelText.setVisibility(View.GONE);
				}
			} else {
				holder.labelKey = null;
				holder.labelText.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

		if (holder.subjectText != null) {
			holder.subjectText.setText(subject);
		}

		boolean isThreadMode = LibCommon.getThreadMode(mContext);
		// The subscription summary needs column 16 equal to 0, the fragment's current folder being
		// INBOX, isShowSubscrible and thread mode. When only the first two hold, the row gets the
		// cloudpost icon instead.
		if (root == 0 && mFragment.getCurrentFolder().equals("INBOX")
				&& isShowSubscrible && isThreadMode) {
			subScribleViewShow(convertView, holder, cursor, displayName,
					threadCount, subject, unread);
			holder.user_icon.setText("");

		} else {
			if (root == 0 && mFragment.getCurrentFolder().equals("INBOX")) {
				holder.user_icon.setText("");
				holder.user_icon.setImageResource(unread, R.drawable.ic_cloudpost);
			} else if (fromAddrs.length > 0 && fromAddrs[0].getAddress().length() > 0) {
				// Avatar lookup order: first an image path stored under the sender address in the
				// 'data' SharedPreferences, loaded as a 200x200 thumbnail; then headIconsCache
				// under the column-1 string; then the personal contact database; last a default
				// icon. Found bitmaps are cached under the column-1 string and clear the avatar
				// letter.
				String address = fromAddrs[0].getAddress();
				Bitmap bmp = null;
				// 先尝试从本地存储中取头像
				if (!TextUtils.isEmpty(address) && address.contains("@")) {
					SharedPreferences sharedata = context.getSharedPreferences("data",
							0);
					String strImagePath = sharedata.getString(address, null);
					if (strImagePath != null) {
						try {
							bmp = Common.getImageThumbnail(strImagePath, 200, 200);
						} catch (Exception e) {
							Log.e("UICommon", e.getStackTrace().toString());
						}
					}
				}
				if (bmp == null) {
					// When the column-1 string is null or empty, neither the cache nor the contact
					// database is tried, and the avatar keeps its previous image.
					if (unread != null && !unread.equalsIgnoreCase("")) {
						Bitmap bitmap = headIconsCache.get(unread);
						if (bitmap == null) {
							// --终端联系人功能
							String strEmail = fromAddrs[0].getAddress();
							String hostemail = mAccount.getEmail();
							// Uses mAccount, the account that was current at construction, as host
							// rather than this row's account. An exception from the lookup is
							// treated like no icon.
							PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(
									mContext.getApplicationContext(), mAccount);
							Bitmap contactIcon = null;
							try {
								contactIcon = personalContactDBManager.getContactIconByEmail(
										strEmail, hostemail);
							} catch (Exception e) {
							}

							if (contactIcon == null) {
								// The default icon is chosen by address length: a multiple of 6
								// gives user1, other even lengths give user2, and odd lengths give
								// user3. So 12 characters gives user1, 10 gives user2 and 11 gives
								// user3. Default icons are not cached.
								if (!TextUtils.isEmpty(strEmail)) { // 根据不同邮箱地址显示不同头像
									long dd = strEmail.length();
									if (!strEmail.isEmpty() && dd % 6 == 0) {
										holder.user_icon
												.setImageResource(R.drawable.ic_icon_user1);
									} else if (!strEmail.isEmpty() && dd % 2 == 0) {
										holder.user_icon
												.setImageResource(R.drawable.ic_icon_user2);
									} else {
										holder.user_icon
												.setImageResource(R.drawable.ic_icon_user3);
									}
								}
							} else {
								holder.user_icon.setImageBitmap(contactIcon);
								holder.user_icon.setText("");
								headIconsCache.put(unread, contactIcon);
							}

						} else {
							holder.user_icon.setImageBitmap(bitmap);
							holder.user_icon.setText("");

						}
					}
				} else {
					holder.user_icon.setImageBitmap(bmp);
					holder.user_icon.setText("");
					headIconsCache.put(unread, bmp);
				}
			} else {
				holder.user_icon.setImageResource(unread,
						R.drawable.ic_icon_user1);
			}
			// Undoes the visibility changes that a recycled summary row may still carry.
			unSubscribleViewShow(holder);

			// Repositions labelText for normal rows as setViewLayoutParam does, but with a 2 dp
			// spacing, and it overrides the margin set there. For example, 3 lines, a 20 px line
			// height and 4 px spacing give 2+4+40 = 46 px.
			ViewGroup.LayoutParams pp2 = holder.labelText.getLayoutParams();
			float lineHeight = holder.previewText.getLineHeight();
			float lineSpacin2 = UICommon.dip2px(context, 2.0f);

			pp2.height = holder.previewText.getLineHeight();
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, (int) (lineHeight));

			lps.setMargins(
					0,
					(int) ((previewLines > 1 ? lineSpacin2 / 2.0 : 0)
							+ (previewLines > 2 ? (previewLines - 2) * lineSpacin2
									: 0) + (previewLines - 1) * lineHeight),
					UICommon.dip2px(context, 20.0f), 0);

			lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lps.addRule(RelativeLayout.BELOW, holder.subjectlayout.getId());
			holder.labelText.setLayoutParams(lps);
		}

		// Repeated after the branches above, so in non-head mode every row with column 16 equal to
		// 0 shows subscribe_img, whichever path it took.
		if (!Common.IS_HEAD) {
			if (root == 0) {
				holder.subscribe_img.setVisibility(View.VISIBLE);
			} else {
				holder.subscribe_img.setVisibility(View.GONE);
			}
		}

		/********************************* Date **********************************/
		final long date = cursor
				.getLong(4);

		// DateUtils formats the column-4 milliseconds relative to the current time.
		final CharSequence displayDate = DateUtils.getRelativeTimeSpanString(context, date);
		holder.dateText.setText(displayDate);
	}

	// 显示收发件人的地址的方法
	private void showAddressText(MessageViewHolder holder,
			CharSequence displayName, CharSequence toAddrName,
			CharSequence ccAddrName) {
		String name = displayName.toString();
		String toName = toAddrName.toString();
		String ccName = ccAddrName.toString();
		// 去除重复的名字
		if (!TextUtils.isEmpty(name) && name.contains(",")) {
			// Each of the three lists drops repeated comma-separated names and keeps the first
			// occurrence, so 'Ann,Bob,Ann' becomes 'Ann,Bob'. A list without a comma is left as it
			// is.
			String[] names = name.split(",");
			StringBuffer temp = new StringBuffer();
			for (int i = 0; i < names.length; i++) {
				if (!Arrays.asList(temp.toString().split(",")).contains(names[i])) {
					if (i == 0) {
						temp.append(names[i]);
					} else {
						temp.append(",");
						temp.append(names[i]);
					}
				}
			}
			name = temp.toString();
		}

		if (!TextUtils.isEmpty(toName) && toName.contains(",")) {
			String[] toNames = toName.split(",");
			StringBuffer temps = new StringBuffer();
			for (int i = 0; i < toNames.length; i++) {
				if (!Arrays.asList(temps.toString().split(",")).contains(toNames[i])) {
					if (i == 0) {
						temps.append(toNames[i]);
					} else {
						temps.append(",");
						temps.append(toNames[i]);
					}
				}
			}
			toName = temps.toString();
		}

		if (!TextUtils.isEmpty(ccName) && ccName.contains(",")) {
			String[] ccNames = ccName.split(",");
			StringBuffer tempc = new StringBuffer();
			for (int i = 0; i < ccNames.length; i++) {
				if (!Arrays.asList(tempc.toString().split(",")).contains(ccNames[i])) {
					if (i == 0) {
						tempc.append(ccNames[i]);
					} else {
						tempc.append(",");
						tempc.append(ccNames[i]);
					}
				}
			}
			ccName = tempc.toString();
		}
		// A display name of 'null', in any case, falls back to the packed fromList text before its
		// first ';', so fromList is expected to contain ';' here.
		if (name.equalsIgnoreCase("null")) {
			name = fromList.substring(0, fromList.indexOf(";", 0));
		}
		// The avatar letter is the name's first character, and commas are displayed as '、'.
		if (!TextUtils.isEmpty(name)) {
			holder.user_icon.setText(name.substring(0, 1));
			holder.addressText.setText(name.replace(",", "、"));
		}

		// In the sent folder the recipients replace the sender, with cc names appended after '、'
		// when present. This runs after the sender branch and so overrides it.
		if (!TextUtils.isEmpty(toName) && "已发送".equals(selectFolder)) {
			holder.user_icon.setText(toName.substring(0, 1));
			holder.addressText.setText(TextUtils.isEmpty(ccName)?toName.replace(",", "、"):toName.replace(",", "、")+"、"+ccName.replace(",", "、"));
		}
	}

	// 订阅
	private void subScribleViewShow(View convertView, MessageViewHolder holder,
			Cursor cursor, CharSequence displayName, int threadCount,
			final String subject, final String unread) {
		// Turns the row into the subscription summary: a fixed title and the cloudpost icon, with
		// subject, preview, count, star and label hidden. The line container is cleared before it
		// is refilled.
		holder.addressText.setText(mContext.getString(R.string.subscribetitle));

		holder.user_icon.setImageResource(unread, R.drawable.ic_cloudpost);
		holder.user_icon.setText("");

		holder.subjectText.setVisibility(View.GONE);
		holder.previewText.setVisibility(View.GONE);
		holder.countText.setVisibility(View.GONE);
		holder.subscribleLine.setVisibility(View.VISIBLE);
		holder.starImg.setVisibility(View.GONE);
		holder.subscribleLine.removeAllViews();
		holder.labelText.setVisibility(View.GONE);
		try {
			// The store is kept in mLocalStore, which mSubscibleTextListener reads later. If
			// getLocalStore throws, mLocalStore keeps whatever an earlier call stored.
			mLocalStore = mFragment.getAccount().getLocalStore();
		} catch (MessagingException e1) {
			e1.printStackTrace();
		}

		if (mLocalStore != null) {
			// The badge shows the unread subscription count only when it is positive.
			int count = mLocalStore.getUnReadCountSubscribe();
			if (count > 0) {
				holder.subSciblecountText.setVisibility(View.VISIBLE);
				holder.subSciblecountText.setText(Integer.toString(count));

			} else {
				holder.subSciblecountText.setVisibility(View.GONE);
			}
			// Each message returned by getTopMessageData(6) becomes one inflated line. Lines are
			// inflated with a null parent, so addView gives them the LinearLayout's default layout
			// params.
			List<LocalStore.HttpMimeMessage> messages = mLocalStore.getTopMessageData(6);
			for (LocalStore.HttpMimeMessage message : messages) {
				LinearLayout line = (LinearLayout) inflater.inflate(
						R.layout.message_list_item_subscrible_line, null, false);
				TextView nameText = (TextView) line
						.findViewById(R.id.subscrible_name);
				TextView subjectText = (TextView) line
						.findViewById(R.id.subscrible_subject);
				subjectText
						.setTextColor(mContext.getResources().getColorStateList(
								Common.getDrawable(
										R.color.message_subject_color_selector,
										R.color.message_subject_color_selector_purple)));

				// An unread message marks its subject selected so the subject color state list can
				// show it.
				if (message.isSet(Flag.SEEN)) {
					subjectText.setSelected(false);
				} else {
					subjectText.setSelected(true);
				}

				// The reference is built from this summary row's cursor (columns 17, 18 and 1), so
				// every line carries the same reference, while each message travels in the default
				// tag.
				MessageReference ref = new MessageReference();
				ref.accountUuid = cursor
						.getString(17);
				ref.folderName = cursor
						.getString(18);
				ref.uid = cursor.getString(1);

				subjectText.setTag(message);
				subjectText.setTag(R.id.subscrible_name, ref);

				subjectText.setOnClickListener(mSubscibleTextListener);

				// Uses the first From address, so each message needs at least one.
				Address address = message.getFrom()[0];
				nameText.setText(address.getPersonal());
				subjectText.setText(message.getSubject());

				holder.subscribleLine.addView(line);

				ViewGroup parentGroup = (ViewGroup) holder.subscribleLine.getParent();
				parentGroup.invalidate();
			}
			// Sizes the row for one line fewer than the number of lines added: 6 lines give the
			// height for 5. With exactly one line, counts becomes 0 and the size falls back to the
			// preference.
			setViewLayoutParam(convertView, holder, messages.size() - 1);

		}
	}

	private View.OnClickListener mSubscibleTextListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Both tags were set on the subject TextView in subScribleViewShow. The title passed
			// on is the first From address and personal name joined by ';'. The list position is
			// resolved through SubcribleController against mLocalStore.
			LocalStore.HttpMimeMessage message = (LocalStore.HttpMimeMessage) v.getTag();
			MessageReference reference = (MessageReference) v
					.getTag(R.id.subscrible_name);

			Address address = message.getFrom()[0];
			String title = new StringBuilder().append(address.getAddress())
					.append(";").append(address.getPersonal()).toString();

			int position = SubcribleController.getPositionForMail(mLocalStore,
					message.getUid(), title);

			Intent intent = new Intent(mContext,
					SubScribleContentListActivity.class);
			intent.putExtra("prefrence", reference);
			intent.putExtra("messageId", message.getUid());
			intent.putExtra("title", title);
			intent.putExtra("position", position);
			// mContext is the fragment's Activity from the constructor, which the cast in the
			// following statement relies on to apply the slide transition.
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left_scale);
		}
	};

	private void unSubscribleViewShow(MessageViewHolder holder) {
		// Restores only the views subScribleViewShow hides or fills. Star, count and label
		// visibility were already set for this row earlier in setChildViewValue.
		holder.subSciblecountText.setVisibility(View.GONE);
		holder.subjectText.setVisibility(View.VISIBLE);
		holder.previewText.setVisibility(View.VISIBLE);
		holder.subscribleLine.setVisibility(View.GONE);
		holder.subscribleLine.removeAllViews();
	}

	/**
	 * Changes only the left margin, converting dp to pixels. The view must have RelativeLayout
	 * params, or the cast throws.
	 */
	private void setMarginsLeft(float leftMargins, View view) {
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		lp2.setMargins(UICommon.dip2px(mContext, leftMargins), lp2.topMargin,
				lp2.rightMargin, lp2.bottomMargin);
		view.setLayoutParams(lp2);
	}
	
	/**
	 * Same steps as setMarginsLeft, used for the divider.
	 */
	private void setDividerMarginsLeft(float leftMargins, View view){
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		lp2.setMargins(UICommon.dip2px(mContext, leftMargins), lp2.topMargin,
				lp2.rightMargin, lp2.bottomMargin);
		view.setLayoutParams(lp2);
	}

	/**
	 * Left empty because getView does all binding and replaces the CursorAdapter path that would
	 * call this.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}

	/**
	 * Returns null because rows are inflated by myNewView inside getView.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	/**
	 * Column 17 holds the account UUID. Preferences maps it to an Account, which may be null, and
	 * setChildViewValue then leaves the row unbound.
	 */
	private Account getAccountFromCursor(Cursor cursor) {
		String accountUuid = cursor
				.getString(17);
		return mPreferences.getAccount(accountUuid);
	}

	/**
	 * Caches one row's child views and also acts as that row's checkbox listener.
	 */
	class MessageViewHolder implements CompoundButton.OnCheckedChangeListener {
		public TextView dateText;
		public TextView countText;
		public ImageView affixImg;
		public CheckBox selCheckbox;
		public ImageView starImg;
		public ImageView todoImg;
		public RoundImageView user_icon;
		public ImageView subscribe_img;
		public TextView addressText;
		public RelativeLayout addrlayout;
		public TextView subjectText;
		public TextView previewText;
		public TextView labelText;
		public View divider;
		public View frontView;
		public DrawableTopCenterButton flagBtn;
		public DrawableTopCenterButton readBtn;
		public DrawableTopCenterButton moveBtn;
		public DrawableTopCenterButton toDoBtn;
		public DrawableTopCenterButton deleteBtn;
		public LinearLayout subscribleLine;
		public TextView subSciblecountText;
		public LinearLayout subjectlayout;
		/**
		 * -1 means no position is bound, and onCheckedChanged ignores changes while it holds that
		 * value.
		 */
		public int position = -1;
		/**
		 * The label key of the latest bind, compared by reference inside the posted label
		 * Runnable.
		 */
		public String labelKey;

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Passes the adapter position recorded at bind time to the fragment.
			if (position != -1) {
				mFragment.toggleMessageSelectWithAdapterPosition(position);
			}
		}

	}

	private static final float MARGINS_LEFT_SELECTED = 45;
	private static final float MARGINS_LEFT_UNSELECTED = 20;
	private static final float MARGINS_LEFT_UNSELECTED_HEAD = 15;
	private static final float MARGINS_LEFT_SELECTED_PRE = 10;

	/**
	 * Takes effect the next time each row binds; nothing here refreshes the list.
	 */
	public void setShowSubscrible(boolean isShowSubscrible) {
		this.isShowSubscrible = isShowSubscrible;
	}

	public void updateFolder(int type, long id) {
		this.type = type;
		this.folderid = id;
	}

	/**
	 * Takes effect on the next bind, where showAddressText and setChildViewValue compare it with
	 * the sent-folder literal.
	 */
	public void setSelectFolder(String name){
		selectFolder = name;
	}
}
