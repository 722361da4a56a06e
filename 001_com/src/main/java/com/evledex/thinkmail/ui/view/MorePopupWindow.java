package com.evledex.thinkmail.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evledex.thinkmail.lib.search.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" menu of a list: its items (filters with a count, which a tap turns on or off), shown
 * under the button that opens it.
 */
public class MorePopupWindow<T> extends PopupWindow {

    /** Told of the item tapped, after it is turned on or off. */
    public interface OnMoreItemClickListener {
        void onMoreItemClick(int index);
    }

    private final Activity mActivity;
    private final ItemAdapter mAdapter = new ItemAdapter();
    private List<T> mData = new ArrayList<T>();
    private OnMoreItemClickListener mListener;

    public MorePopupWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        ListView list = new ListView(activity);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T item = mData.get(position);
                if (item instanceof DataItem) {
                    ((DataItem) item).select = !((DataItem) item).select;
                }
                mAdapter.notifyDataSetChanged();
                dismiss();
                if (mListener != null) {
                    mListener.onMoreItemClick(position);
                }
            }
        });
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnMoreItemListenerClickListener(OnMoreItemClickListener listener) {
        mListener = listener;
    }

    public void setData(List<T> data) {
        mData = data;
        mAdapter.notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    /** Shows the items' new counts and states. */
    public void updateData() {
        mAdapter.notifyDataSetChanged();
    }

    public void showPopup(View anchor) {
        showAsDropDown(anchor);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = convertView != null ? (CheckedTextView) convertView
                    : (CheckedTextView) mActivity.getLayoutInflater().inflate(
                            android.R.layout.simple_list_item_multiple_choice, parent, false);
            T item = mData.get(position);
            if (item instanceof DataItem) {
                DataItem data = (DataItem) item;
                view.setText(data.content + " (" + data.count + ")");
                view.setChecked(data.select);
            } else {
                view.setText(String.valueOf(item));
            }
            return view;
        }
    }
}
