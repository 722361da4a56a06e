/*
 * Shows a message's sender, recipients, cc and time in a dialog. newInstance stores these as
 * packed address strings in the arguments. onCreateView inflates the layout and attaches an empty
 * adapter. onActivityCreated, which comes later in the fragment lifecycle, unpacks the addresses
 * into the shared mItems list and refreshes that adapter. Each address group becomes one pinned
 * section header followed by one row per address. onStart sizes the dialog window.
 */
package com.evledex.thinkmail.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;

public class MessageHeadFragment extends DialogFragment {
	private PinnedSectionListView mListView;
	private TextView mTimeText;

	private List<Item> mItems;
	private MessageHeadAdapter mAdapter;

	/**
	 * Only strings go into the arguments Bundle; they are unpacked into Address arrays later, in
	 * onActivityCreated.
	 */
	public static MessageHeadFragment newInstance(String from, String to,
			String cc, String time) {
		MessageHeadFragment fragment = new MessageHeadFragment();
		Bundle bundle = new Bundle();
		bundle.putString("from", from);
		bundle.putString("to", to);
		bundle.putString("cc", cc);
		bundle.putString("time", time);

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public boolean isCancelable() {
		return super.isCancelable();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This relies on onCreateView having already set mTimeText and mAdapter. When there are no
		// arguments, mItems stays null and the adapter shows zero rows.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mItems = new ArrayList<Item>();
			Address[] from = Address.unpack(bundle.getString("from"));
			Address[] to = Address.unpack(bundle.getString("to"));
			Address[] cc = Address.unpack(bundle.getString("cc"));
			String time = bundle.getString("time");

			// The order of these calls sets the order of the groups in the list: sender, then
			// recipients, then cc.
			addAddress(from, 1);
			addAddress(to, 2);
			addAddress(cc, 3);

			mTimeText.setText(time);
			// The adapter reads mItems directly, so it only needs a change notification, not a new
			// list.
			mAdapter.notifyDataSetChanged();
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
	}
	/**
	 * Returns early for a null or empty array, so a group with no addresses gets no section
	 * header.
	 */
	private void addAddress(Address[] addresses, int type) {
		if (addresses == null || addresses.length <= 0) {
			return;
		}
		String name = "";

		if (addresses != null) {
			// Only the sender label gets a " : " suffix; any type other than 1 to 3 leaves the
			// header text empty.
			switch (type) {
			case 1:
				name = getString(R.string.search_field_sender_des) + " : ";
				break;
			case 2:
				name = getString(R.string.recipients);
				break;
			case 3:
				name = getString(R.string.cc);
				break;
			}
		}
		// Example: two "to" addresses add a SECTION row with the recipients label, then an ITEM
		// row with hasDivide false and an ITEM row with hasDivide true, so only the group's last
		// row shows a divider.
		Item item = new Item(Item.SECTION, name);

		mItems.add(item);
		int size = addresses.length;
		for (int i = 0; i < size; i++) {
			item = new Item(Item.ITEM, addresses[i].getPersonal(),
					addresses[i].getAddress());
			if (i == size - 1) {
				item.hasDivide = true;
			} else {
				item.hasDivide = false;
			}
			mItems.add(item);
		}
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    return dialog;
	}
	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
	    if (dialog != null)
	    {
	    	Window window = dialog.getWindow();  
	    	// Width is the screen width less UICommon.dip2px(getActivity(), 20) pixels. Height is
	    	// half the screen height, so 1920 px gives 960.
	    	int width = getResources().getDisplayMetrics().widthPixels - UICommon.dip2px(getActivity(), 20);
	        int height = (int)(getResources().getDisplayMetrics().heightPixels * 0.5);
	        window.setLayout(width, height);
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_messagehead_dialog,
				container, false);
		initView(view);
		// Created after initView so that mListView exists when the adapter is set.
		mAdapter = new MessageHeadAdapter(inflater);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		return view;

	}

	private void initView(View view) {
		mListView = (PinnedSectionListView) view.findViewById(R.id.list);
		mTimeText = (TextView) view.findViewById(R.id.time_text);
	}

	private void trigleItem(int position) {

		Item item = mItems.get(position);
		boolean isExpend = item.isExpend;
		for (Item item2 : mItems) {
			item2.isExpend = false;
		}
		mItems.get(position).isExpend = !isExpend;
	}

	private String pattern(String str) {
		int index = str.indexOf("<");
		if (index != -1) {
			str = str.substring(0, index);
		}
		str = str.trim();
		return str;
	}
	
	/**
	 * type must be ITEM (0) or SECTION (1), since getView and getItemViewType both rely on it.
	 * email is set only by the three-argument constructor used for ITEM rows.
	 */
	static class Item {
		public static final int ITEM = 0;
		public static final int SECTION = 1;

		public int type;

		public String name;
		public String email;

		public boolean hasDivide = false;

		public boolean isExpend = false;

		public Item(int type, String name) {
			this.type = type;
			this.name = name;
		}

		public Item(int type, String name, String email) {
			this.type = type;
			this.name = name;
			this.email = email;

		}

		@Override
		public String toString() {
			return name;
		}
	}

	private class MessageHeadAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {

		private LayoutInflater mInflater;

		public MessageHeadAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			// Guards the time before onActivityCreated has built mItems.
			return mItems != null ? mItems.size() : 0;
		}

		@Override
		public Item getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Makes PinnedSectionListView keep the current group's header pinned while its rows
			// scroll.
			return viewType == Item.SECTION;
		}

		@Override
		public int getViewTypeCount() {
			// Two types match ITEM and SECTION. Values returned by getItemViewType must stay below
			// this count, so adding a row type means raising it.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			final Item item = getItem(position);
			switch (type) {
			case Item.ITEM:
				// A new row view is inflated on every call, so the view passed in is never reused.
				convertView = mInflater
						.inflate(R.layout.message_head_item, null);
				View notExpendView = convertView.findViewById(R.id.notExpendView);
				View expendView = convertView.findViewById(R.id.expendedView);
				
				TextView nameText = (TextView) convertView.findViewById(R.id.name_text);
				TextView emailText = (TextView) convertView.findViewById(R.id.email_text);
				View view = convertView.findViewById(R.id.divide);
				nameText.setText(item.name.trim());
				emailText.setText(item.email.trim());
				if (item.hasDivide) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
				
				TextView email_name = (TextView) convertView.findViewById(R.id.email_name);
				TextView email_address = (TextView) convertView.findViewById(R.id.email_address);
				email_address.setText(item.email.trim());
				email_name.setText(item.name.trim());
				// The name and email are written into both the collapsed and the expanded views,
				// and isExpend picks which one is visible.
				if(item.isExpend) {
					notExpendView.setVisibility(View.GONE);
					expendView.setVisibility(View.VISIBLE);
				} else {
					notExpendView.setVisibility(View.VISIBLE);
					expendView.setVisibility(View.GONE);
				}
				

				break;
			case Item.SECTION:
				convertView = mInflater.inflate(
						R.layout.message_head_section_item, null);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setText(item.name.trim());
				break;
			}
			return convertView;
		}
	}
}
