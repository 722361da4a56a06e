/*
 * Adapts a list of grouped subscription entries, where each entry is either a header or a normal
 * message row. Header rows show a group title and a "more" view. Tapping that view starts
 * ShowThreadSubscrbleMoreActivity for the account's INBOX, passing the full header title. Normal
 * rows show a message's subject and sent time, coloured by its SEEN flag as re-read from the local
 * folder opened in the constructor. switchData swaps in a new list and makes the list rebuild
 * every row.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.mpost.subcrible.ShowThreadSubscrbleFragment.GroupMessageInfo;
import com.evledex.thinkmail.ui.mpost.util.SubscribleDateUtil;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.suning.SNEmail.R;

import java.util.List;

public class ShowThreadSubscribleAdapter extends BaseAdapter {
	
	/**
	 * getItemViewType returns one of these two ids, so ListView only hands back a recycled view
	 * made for the same kind of row.
	 */
	private static final int VIEW_TYPE_NORMAL = 1;
	private static final int VIEW_TYPE_HEADER = 2;
	
	private List<GroupMessageInfo> mMessages;
	private LayoutInflater mInflater;
	
	private Context mContext;
	private Account mAccount;
	/**
	 * Opened once in the constructor. It stays null if the lookup threw, and then rows keep
	 * whatever text colour the inflated or recycled view already had.
	 */
	private Folder mFolder;
	
	private Resources mResources;
	
	public ShowThreadSubscribleAdapter(Context context,
			List<GroupMessageInfo> news,Account account,String folderName) {
		mMessages = news;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResources = context.getResources();
		mAccount = account;
		try {
			mFolder = account.getLocalStore().getFolder(folderName);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null list is ignored and the current one kept. notifyDataSetInvalidated makes the ListView
	 * drop and rebuild all rows.
	 */
	public void switchData(List<GroupMessageInfo> datas) {
		if (datas != null) {
			mMessages = datas;
			notifyDataSetInvalidated();
		}
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		GroupMessageInfo message = (GroupMessageInfo) getItem(position);
		int viewType = VIEW_TYPE_NORMAL;
		// Any type other than NORMAL or HRADER falls through to the default normal row.
		switch (message.type) {
		case NORMAL:
			viewType = VIEW_TYPE_NORMAL;
			break;
		case HRADER:
			viewType = VIEW_TYPE_HEADER;
			break;
		}
		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		final GroupMessageInfo message = mMessages.get(position);
		if(type == VIEW_TYPE_HEADER){
			// A header row inflates a new view on every call and sets no tag on its root.
			convertView = mInflater.inflate(R.layout.subscrible_listview_item_header, null);
			TextView tvTopTitile = (TextView) convertView.findViewById(R.id.subscrible_top_title);
			TextView tvMore = (TextView) convertView.findViewById(R.id.subscrible_more);
			String name = message.title;
			// The untrimmed title goes on the tag, so the click listener sends it whole, including
			// any part before ';'.
			tvMore.setTag(name);
			tvMore.setOnClickListener(onClickListener);
			// For "abc;Daily News" the split gives two parts and "Daily News" is shown. A title
			// without ';' is shown as is.
			String[] names = name.split(";");
			String title = name;
			if(names.length > 1){
				title = names[1];
			}
			tvTopTitile.setText(title);
		}else {
			ViewHolder holder = null;
			// A view without a tag, such as a header root, holds no ViewHolder. A fresh normal row
			// is inflated instead of casting the tag.
			if (convertView == null
					|| convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.subscrible_listview_item_normal, parent,false);
				holder = new ViewHolder();

				holder.tvTitie = (TextView) convertView.findViewById(R.id.subscrible_title);
				holder.tvDate = (TextView) convertView.findViewById(R.id.subscrible_date);
				holder.devide = convertView.findViewById(R.id.subscible_devide);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LocalStore.HttpMimeMessage msg = message.message;
			if (mFolder != null) {
				try {
					// The row's message is looked up again by uid so the colour follows the
					// folder's current SEEN flag. Read messages get the read colour. Unread ones
					// get light purple under the purple theme, otherwise the unread colour.
					Message message2 = mFolder.getMessage(msg.getUid());
					if (message2.isSet(Flag.SEEN)) {
						holder.tvTitie.setTextColor(mResources.getColor(R.color.read_text_color));
						holder.tvDate.setTextColor(mResources.getColor(R.color.read_text_color));
					} else {
						if(Common.THEME_COLOR == R.style.theme_purple){
							holder.tvTitie.setTextColor(mResources.getColor(R.color.setting_light_purple_text));
							holder.tvDate.setTextColor(mResources.getColor(R.color.setting_light_purple_text));
						}else {
							holder.tvTitie.setTextColor(mResources.getColor(R.color.unread_text_color));
							holder.tvDate.setTextColor(mResources.getColor(R.color.unread_text_color));
						}
					}
				} catch (MessagingException e) {
					e.printStackTrace();
				}
			}

			// isEnd marks the last row of a group, which hides its divider.
			holder.devide.setVisibility(message.isEnd?View.GONE:View.VISIBLE);
			holder.tvTitie.setText(msg.getSubject());
			holder.tvDate.setText(SubscribleDateUtil.dateTransformHHmm(msg.getSentDate()));
		}

		return convertView;
	}
	
	/**
	 * Caches the row's child views on the root tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView tvTitie;
		public TextView tvDate;
		public View devide;
	}
	
	/**
	 * Reads the header title back from the clicked view's tag. mContext must be an Activity,
	 * because it is cast to one for the slide transition.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ShowThreadSubscrbleMoreActivity.class);
			MessageReference mMessageRef = new MessageReference();
			mMessageRef.accountUuid = mAccount.getUuid();
			mMessageRef.folderName = "INBOX";
			intent.putExtra("prefrence", mMessageRef);
			intent.putExtra("sendName", (String)v.getTag());
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
		}
	};

}
