/*
 * Shows a title inside a clickable layout that opens a 150dp popup list of strings below itself.
 * setData supplies the rows, which SpinnerAdapter reads by position. Picking a row dismisses the
 * popup and forwards the click to the listener from setOnItemClickListener without touching the
 * title. A caller that wants the choice shown must call setTitle itself.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.Arrays;
import java.util.List;

public class CustomDropDownView extends RelativeLayout implements View.OnClickListener,AdapterView.OnItemClickListener{
    
    private TextView mText;
    private List<String> mData;
    private SpinnerAdapter mAdapter;
    private PopupWindow mPopupWindow;
    private AdapterView.OnItemClickListener mItemClickListener;
    private ListView mListView;
    public CustomDropDownView(Context context) {
        super(context);
        init();
    }

    public CustomDropDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomDropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
  
    
    private void init(){
        // Inflated straight into this layout, so the findViewById call below searches this view's
        // own tree.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_drowdow_view_layout, this);
        mText=(TextView) findViewById(R.id.title);
        initPopupWindow();
        // The whole view acts as the trigger, and any click on it opens the popup.
        setClickable(true);
        setOnClickListener(this);
       
    }
    
    private void initPopupWindow(){
        
       
        mListView=new ListView(getContext());
        mListView.setDivider(getResources().getDrawable(R.drawable.bg_spinner_divider));
        mAdapter=new SpinnerAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setFocusable(true);
        mListView.setFocusableInTouchMode(true);
        mListView.setOnItemClickListener(this);
        int width=UICommon.dip2px(getContext(), 150);
        // The width is fixed at 150dp, and the final true makes the popup focusable.
        mPopupWindow=new PopupWindow(mListView, width, LayoutParams.WRAP_CONTENT, true);
        
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_spinner_dropdown));
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener){
        this.mItemClickListener=clickListener;
    }
    public void setTitle(String title){
        mText.setText(title);
    }
    
    public void setData(List<String> data){
        // Stores the caller's list as given. Later changes to it show after the next
        // notifyDataSetChanged.
        this.mData=data;
        this.mAdapter.notifyDataSetChanged();
    }  
    
    public void setData(String[] strings){
        // Arrays.asList gives a fixed-size list backed by the array, and getData hands back that
        // same list.
        mData=Arrays.asList(strings);
        this.mAdapter.notifyDataSetChanged();
    }
    public List<String> getData(){
        return mData;
    }


    @Override
    public void onClick(View v) {
        // Drops down under this view, 10 pixels to the left and 5 pixels down.
        mPopupWindow.showAsDropDown(v,-10,5);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed before the listener runs. The listener gets the ListView position, which
        // matches the index in mData.
        mPopupWindow.dismiss();
        if(null!=mItemClickListener){
            mItemClickListener.onItemClick(parent, view, position, id);
        }
        
    }
    
    private class SpinnerAdapter extends BaseAdapter{
        
        private LayoutInflater inflater; 
        
        public SpinnerAdapter(){
            inflater=LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // Shows no rows while mData is null.
            return mData!=null?mData.size():0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call; convertView is not reused.
            View contentView=inflater.inflate(R.layout.select_spinner_drop, parent, false);
            String item=mData.get(position);
            
            TextView title=(TextView) contentView.findViewById(R.id.content);
            title.setText(item);
            return contentView;
        }
    }
}
