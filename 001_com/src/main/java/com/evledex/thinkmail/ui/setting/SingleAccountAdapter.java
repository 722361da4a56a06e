package com.evledex.thinkmail.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.suning.SNEmail.R;

import java.util.List;
import java.util.Map;

/**
 * The settings' account rows, each showing the account's first address ("title").
 */
public class SingleAccountAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Map<String, Object>> listItems;

	public SingleAccountAdapter(Context context, List<Map<String, Object>> listItems) {
		this.inflater = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position).get("title");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.single_account_info, parent, false);
		}
		((TextView) convertView.findViewById(R.id.title)).setText((String) listItems.get(position).get("title"));
		return convertView;
	}
}
