package com.evledex.thinkmail.ui.mpost.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 横向列表（导航面包屑）的适配器：每项一个名字，选中项高亮，项之间以 " > " 相连
 */
public class HorizontalListViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<String> mTitles;
    private int mSelectIndex = -1;

    public HorizontalListViewAdapter(Context context, ArrayList<String> titles) {
        mContext = context;
        mTitles = titles;
    }

    public void setSelectIndex(int index) {
        mSelectIndex = index;
    }

    @Override
    public int getCount() {
        return mTitles == null ? 0 : mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return mTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (6 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        textView.setText(position == 0 ? mTitles.get(position) : " > " + mTitles.get(position));
        textView.setTextColor(position == mSelectIndex || (mSelectIndex < 0 && position == getCount() - 1)
                ? Color.BLACK : Color.rgb(0x33, 0x66, 0xcc));
        return textView;
    }
}
