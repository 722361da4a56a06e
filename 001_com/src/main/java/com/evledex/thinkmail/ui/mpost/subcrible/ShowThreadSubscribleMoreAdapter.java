/*
 * Backs the "view more" list with a flat list of local messages, one normal row per message. Each
 * row shows the subject and sent time. The text colour comes from the message's SEEN flag, re-read
 * by uid from a folder opened once in the constructor. Recycled rows reuse their cached child
 * views through a ViewHolder kept as the view tag.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.mpost.util.SubscribleDateUtil;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.suning.SNEmail.R;

import java.util.List;

/**
 * 查看更多
 *
 */
public class ShowThreadSubscribleMoreAdapter extends BaseAdapter {
	
	private List<LocalStore.HttpMimeMessage> mMessages;
	private LayoutInflater mInflater;
	/**
	 * Null when opening the folder threw; rows are then not recoloured.
	 */
	private Folder mFolder;
	
	private Resources mResources;
	
	public ShowThreadSubscribleMoreAdapter(Context context,
			List<LocalStore.HttpMimeMessage> news,Account account,String folderName) {
		mMessages = news;
		mInflater = LayoutInflater.from(context);
		mResources = context.getResources();
		try {
			mFolder = account.getLocalStore().getFolder(folderName);
		} catch (MessagingException e) {
			e.printStackTrace();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A view without a ViewHolder tag cannot be reused, so a new row is inflated.
		if (convertView == null
				|| convertView.getTag() == null) {
			convertView = mInflater.inflate(
					R.layout.subscrible_listview_item_normal, parent,false);
			holder = new ViewHolder();
			
			holder.tvTitie = (TextView) convertView.findViewById(R.id.subscrible_title);
			holder.tvDate = (TextView) convertView.findViewById(R.id.subscrible_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LocalStore.HttpMimeMessage msg = mMessages.get(position);
		if(mFolder != null){
			try {
				// Reloads the message by uid so the colour reflects the folder's current flags
				// rather than the list copy.
				Message	message2 = mFolder.getMessage(msg.getUid());
				if (message2.isSet(Flag.SEEN)) {
					holder.tvTitie.setTextColor(mResources.getColor(R.color.read_text_color));
					holder.tvDate.setTextColor(mResources.getColor(R.color.read_text_color));
				} else {
					// Common.getDrawable chooses between the two colour ids. The result is passed
					// to getColor as a colour resource.
					holder.tvTitie.setTextColor(mResources.getColor(Common.getDrawable(R.color.unread_text_color,R.color.setting_light_purple_text)));
					holder.tvDate.setTextColor(mResources.getColor(Common.getDrawable(R.color.unread_text_color,R.color.setting_light_purple_text)));
				}
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
	
		holder.tvTitie.setText(msg.getSubject());
		holder.tvDate.setText(SubscribleDateUtil.dateTransformHHmm(msg.getSentDate()));
		
		return convertView;
	}
	
	public class ViewHolder {
		public TextView tvTitie;
		public TextView tvDate;
	}
	
}
