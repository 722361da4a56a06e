package com.evledex.thinkmail.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.suning.SNEmail.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of a single-choice dialog: each map's "content" text, with the radio mark shown when its
 * "checked" value is "true" and left out when it is "gone".
 */
public class SingleChooseListViewAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Map<String, Object>> data;
    private final SingleChooseCallback callback;

    public SingleChooseListViewAdapter(Activity activity, List<Map<String, Object>> data,
            SingleChooseCallback callback) {
        this.activity = activity;
        this.data = data;
        this.callback = callback;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.singlechoose_item, parent, false);
        Map<String, Object> item = data.get(position);
        ((TextView) row.findViewById(R.id.content)).setText(String.valueOf(item.get("content")));
        ImageView check = (ImageView) row.findViewById(R.id.checkimage);
        Object checked = item.get("checked");
        if ("gone".equals(checked)) {
            check.setVisibility(View.GONE);
        } else {
            boolean on = "true".equals(checked);
            check.setBackgroundResource(on ? R.drawable.radiobtnon : R.drawable.radiobtnoff);
            check.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        }
        return row;
    }
}
