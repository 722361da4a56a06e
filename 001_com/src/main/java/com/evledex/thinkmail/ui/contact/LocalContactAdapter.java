/*
 * Turns a list of local contacts into a sectioned list: contacts are sorted with PinYinComparator,
 * grouped under uppercase letter header strings, and those without a letter initial go into a
 * trailing "#" section. The backing list mixes String headers and LocalContact rows, and
 * getItemViewType tells them apart so that getView inflates either a header or a contact row. In
 * selection mode, tapping a row adds the contact to the shared MailContactCache or removes it,
 * then notifies the SeleteStatusChangeListener; otherwise the tap opens the contact detail screen.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.comparator.PinYinComparator;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.personal.PhoneContact;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalContactAdapter extends BaseAdapter {
	public static String LOGTAG = LocalContactAdapter.class.getSimpleName();
	private final LayoutInflater inflater;
	/**
	 * Mixed list of String section headers and LocalContact rows in display order; getTagPosition
	 * relies on each header appearing only once.
	 */
	private List<Object> data = null;
	private Context mContext;
	private boolean mIsForSelectUser = false;
	private static final int TAG = 0;
	private static final int MEMBER = 1;
	private MailContactCache cache;
	private SeleteStatusChangeListener listener;

	public LocalContactAdapter(List<LocalContact> pcs, Context context,
			boolean mIsForSelect) {
		mContext = context;
		mIsForSelectUser = mIsForSelect;
		cache = MailContactCache.getInstance();

		inflater = LayoutInflater.from(context);
		// 排序(实现了中英文混排)
		Collections.sort(pcs, new PinYinComparator());
		data = new ArrayList<Object>();
		List<Object> othreGroup = new ArrayList<Object>();
		int len = pcs.size();
		for (int i = 0; i < len; i++) {
			LocalContact pc = pcs.get(i);

			// Example: initials "A", "A", "B" and "" in sorted order give ["A", c1, c2, "B", c3,
			// "#", c4]; a header is added only the first time its letter appears, checked against
			// the whole list.
			String firstLetter = pc.getFirstLetter().toUpperCase();

			if ("".equals(firstLetter)) {
				othreGroup.add(pc);
			} else {
				char ch = firstLetter.charAt(0);
				if (Character.isLetter(ch)) {
					if (!data.contains(firstLetter)) {
						data.add(firstLetter);
					}
					data.add(pc);
				} else {
					othreGroup.add(pc);
				}
			}
		}
		// The "#" header is inserted only when that group has contacts, so it never stands alone
		// at the end.
		if (!othreGroup.isEmpty()) {
			othreGroup.add(0, "#");
			data.addAll(othreGroup);
		}
	}

	public List<Object> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the row index of a section header, or -1 when no contact starts with that letter.
	 */
	public int getTagPosition(String s) {
		return data.indexOf(s);
	}

	@Override
	public boolean isEnabled(int position) {
		// Only PhoneContact instances count as enabled; header strings are never enabled.
		Object obj = getItem(position);
		if (obj instanceof PhoneContact) {

			return true;
		} else
			return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemType = getItemViewType(position);
		if (itemType == MEMBER) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.local_contact_item,
						parent, false);
				// The listener is attached once per inflated view and reads the current contact
				// from the R.id.phone tag, which getView rebinds on every call, so recycled rows
				// act on the right contact.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mIsForSelectUser) {
							LocalContact pc = (LocalContact) v
									.getTag(R.id.phone);
							if (cache.contains(pc)) {
								cache.remove(pc);
							} else {
								cache.add(pc);
							}
							// Checkboxes are refreshed through notifyDataSetChanged only inside
							// this branch, after the activity has updated its count.
							if (listener != null) {
								listener.onSeleteStatusChangeListener();
								notifyDataSetChanged();
							}
						} else {

							LocalContact user = (LocalContact) v
									.getTag(R.id.phone);
							if (user != null) {
								Preferences pre = Preferences
										.getPreferences(ThinkMailSDKManager.instance
												.getApplication());
								Account currentAccount = pre.getCurrentAccount();
								ContactDetailActivity.showContactDetail(
										(Activity) mContext, currentAccount,
										user, false);
							}
						}

					}
				});
				vh.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				vh.name = (TextView) convertView.findViewById(R.id.name);
				vh.email = (TextView) convertView.findViewById(R.id.email);
				vh.divide = convertView.findViewById(R.id.divide);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			LocalContact lc = (LocalContact) getItem(position);
			convertView.setTag(R.id.phone, lc);
			String email = lc.getEmail();
			vh.name.setText(lc.getName());
			SpannableStringBuilder builder = new SpannableStringBuilder(email);
			// 地址中没有“@”时不着色
			if (!lc.isUserInput() && email.indexOf("@") >= 0) {
				ForegroundColorSpan fcspan = new ForegroundColorSpan(
						convertView.getContext().getResources()
								.getColor(R.color.text_blue_color));
				// Colors from the '@' to the end: with the '@' at index 5 of a 12-character
				// address, characters 5 through 11 are colored.
				builder.setSpan(fcspan, email.indexOf("@"), email.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			vh.email.setText(builder);
			boolean isDisplayLine = true;
			// The divider is hidden on the last row and on any row followed by a header, so it
			// only separates two contacts in the same section.
			if ((data.size() - 1) == position) {
				isDisplayLine = false;
			}
			if (isDisplayLine) {
				Object obj = getItem(position + 1);
				if (obj instanceof LocalContact) {
					isDisplayLine = true;
				} else {
					isDisplayLine = false;
				}

			}
			if (isDisplayLine) {
				vh.divide.setVisibility(View.VISIBLE);
			} else {
				vh.divide.setVisibility(View.GONE);
			}
			// Checked state is recomputed from the cache on every bind, since a recycled view
			// still carries the previous row's state.
			if (cache.contains(lc)) {
				vh.checkbox.setChecked(true);
			} else {
				vh.checkbox.setChecked(false);
			}

			if (mIsForSelectUser) {
				vh.checkbox.setVisibility(View.VISIBLE);
			} else {
				vh.checkbox.setVisibility(View.GONE);
				// With the checkbox hidden, the row is indented by the contact_left dimension
				// instead.
				convertView
						.setPadding(
								(int) mContext.getResources().getDimension(
										R.dimen.contact_left), 0, 0, 0);
			}
		} else {
			TextView tag;
			if (convertView == null) {
				tag = (TextView) inflater.inflate(R.layout.tag, parent, false);
				TextPaint tp = tag.getPaint();
				// Header text is drawn fake-bold; this is set only at first inflation, and
				// recycled header views keep it.
				tp.setFakeBoldText(true);
				convertView = tag;
			} else {
				tag = (TextView) convertView;
			}
			String letter = (String) getItem(position);
			tag.setText(letter);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Header rows are Strings, so anything that is not a LocalContact is typed as TAG; the two
		// types must match getViewTypeCount's 2 for view recycling to pair rows correctly.
		Object obj = getItem(position);
		if (obj instanceof LocalContact) {

			return MEMBER;
		}
		return TAG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public void setSeleteStatusChangeListener(
			SeleteStatusChangeListener listener) {
		this.listener = listener;
	}

	private class ViewHolder {
		private CheckBox checkbox;
		private TextView name;
		private TextView email;
		private View divide;
	}

	public interface SeleteStatusChangeListener {
		public void onSeleteStatusChangeListener();
	}

}
