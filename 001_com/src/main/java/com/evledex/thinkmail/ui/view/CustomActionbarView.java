/*
 * Builds an action bar from an inflated layout whose home button, title text, spinner area, send
 * text and choose button are shown or hidden according to an ActionbarType, and which owns a
 * PopupWindow list of DataItem rows. Callers supply rows through setData or setDataItem and a
 * header through setText. Clicking the spinner area or the choose button drops the list down, and
 * picking a row updates the spinner text and mSelectPosition before the click is forwarded to the
 * listener from setOnItemListener. For TYPE_HOME_TITLE_ACCOUNT the spinner area does not open the
 * list; it toggles between the first two rows and reports the new index through
 * OnTitleAccountSwitchClickListener. The type must be set before init for the popup width to
 * follow it.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.search.DataItem;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作栏
 * 1.首页       
 * 2.自定义选择
 *    | 1.账户
 *    | 2.撰写
 *    | 3.联系人选择栏
 *    | 4.添加附件
 */
public class CustomActionbarView extends RelativeLayout implements View.OnClickListener,AdapterView.OnItemClickListener{
    
    /**
     * Layouts the bar can take. TYPE_HOME_TITLE shows a plain title and every other value shows
     * the spinner area. The type also decides the popup width, how SpinnerAdapter builds rows and
     * how setText treats index 0.
     */
    public enum ActionbarType{
        TYPE_HOME_TITLE,TYPE_HOME_TITLE_ACCOUNT,TYPE_HOME_SPINNER_ACCOUNT,TYPE_HOME_SPINNER_COMPOSE,TYPE_HOME_SPINNER_CONTACT,TYPE_HOME_SPINNER_ATTACH
    }
    /**
     * Receives clicks whose view id is top_layout; while it is null those clicks are dropped.
     */
    private View.OnClickListener mTopLayoutClickListen;
    private TextView mTitleText;
    private ImageView mSpinnerImage;
    private TextView mSpinnerText;
    
    private ImageButton mChooseButton;
    private SpinnerAdapter mAdapter;
    private PopupWindow mPopupWindow;
    private AdapterView.OnItemClickListener mListener;
    /**
     * Last row picked in the popup. It starts at 0 and setData does not reset it.
     */
    private int mSelectPosition = 0;
	
    /**
     * Last text passed to setText(String, int), which getTitle returns. It can differ from what
     * mSpinnerText shows when mTitle takes the place of row 0.
     */
    private String mContent;
    private TextView mSendText;
    
    private RelativeLayout mSpinnerLayout;
    
    private ImageButton mHomeButton;
    
    private ListView mListView;
    /**
     * Null when the view is built from XML, which sends initType and initPopupWindow down their
     * fallback branches until setActionBarType is called.
     */
    private ActionbarType mType;
    /**
     * Rows of the popup. This may be the very list handed in by setDataItem, which setData then
     * clears and refills in place.
     */
    private List<DataItem> mDataItems;
    
    /**
     * Header set by setText(String). For the account, attach and title-account types it is shown
     * instead of row 0's text, and in the title-account toggle it is formatted into row 0's
     * content.
     */
    private String mTitle;
    public CustomActionbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mType is still null here, so the bar gets the spinner layout and a 150dp popup.
        init();
    }
    
    public CustomActionbarView(Context context,ActionbarType type) {
       super(context);
       // Set before init so that initPopupWindow and initType can read it.
       this.mType = type;
       init();
    }

    
    /*初始化*/
    private void init(){
        
        // Inflated without a parent, then attached by addView below so that it fills this layout.
        View ll=LayoutInflater.from(getContext()).inflate(R.layout.actionbar_view_layout, null);
        mHomeButton=(ImageButton) ll.findViewById(R.id.home);
        mChooseButton=(ImageButton) ll.findViewById(R.id.choose_type);
        mTitleText=(TextView) ll.findViewById(R.id.title);
        mSpinnerLayout=(RelativeLayout) ll.findViewById(R.id.spinner);
        mSendText=(TextView) ll.findViewById(R.id.text_send);
        mSpinnerText=(TextView) ll.findViewById(R.id.text);
        mSpinnerImage=(ImageView)ll.findViewById(R.id.img);
        
        // The popup is built here before initType and nowhere else, so later setActionBarType
        // calls change visibility but keep the popup width chosen now.
        initPopupWindow();
        initType();
        addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        // All three go to onClick, which dispatches on the view id. setOnClickListener also marks
        // a view clickable, so the spinner area accepts clicks from here on even for
        // TYPE_HOME_SPINNER_ATTACH, until setActionBarType runs initType again.
        ll.setOnClickListener(this);
        mSpinnerLayout.setOnClickListener(this);
        mChooseButton.setOnClickListener(this);

    }
    
    private void initType(){
        // Plain title mode hides the spinner area and the choose button, so neither can open the
        // popup.
        if(ActionbarType.TYPE_HOME_TITLE==mType){
            mHomeButton.setVisibility(View.VISIBLE);
            mTitleText.setVisibility(View.VISIBLE);
            mSpinnerLayout.setVisibility(View.GONE);
            mChooseButton.setVisibility(View.GONE);
            mSpinnerLayout.setClickable(true);
        }else{
           // Every non-title type lands here, null included.
           RelativeLayout.LayoutParams rp=(RelativeLayout.LayoutParams) mSpinnerImage.getLayoutParams();
           
           if(ActionbarType.TYPE_HOME_SPINNER_ACCOUNT==mType||ActionbarType.TYPE_HOME_SPINNER_CONTACT==mType||ActionbarType.TYPE_HOME_TITLE_ACCOUNT==mType){
                // The arrow icon gets a 10dp bottom margin for account, contact and title-account
                // and 5dp for compose. Other types keep whatever margin the params already hold.
                rp.bottomMargin=UICommon.dip2px(getContext(), 10);
           }else if(ActionbarType.TYPE_HOME_SPINNER_COMPOSE==mType){
               rp.bottomMargin=UICommon.dip2px(getContext(), 5);
           }
           
           // Title-account hides the arrow and leaves the home button's visibility as it was;
           // every other spinner type forces the home button visible.
           if(ActionbarType.TYPE_HOME_TITLE_ACCOUNT==mType){
        	   mSpinnerImage.setVisibility(View.GONE);
           }else{
        	   mHomeButton.setVisibility(View.VISIBLE);
           }
           mSpinnerImage.setLayoutParams(rp);
            mTitleText.setVisibility(View.GONE);
            mSpinnerLayout.setVisibility(View.VISIBLE);
            // Attach opens its list from the choose button instead of from the spinner area.
            if(ActionbarType.TYPE_HOME_SPINNER_ATTACH==mType){
                mSpinnerLayout.setClickable(false);
                mChooseButton.setVisibility(View.VISIBLE);
            }else{
                mSpinnerLayout.setClickable(true);
                mChooseButton.setVisibility(View.GONE);
            }
            
            // The send text appears only for compose.
            if(ActionbarType.TYPE_HOME_SPINNER_COMPOSE==mType){
                mSendText.setVisibility(View.VISIBLE);
            }else{
                mSendText.setVisibility(View.GONE);
            }
        }

    }
    /*初始化弹出框*/
    
    private void initPopupWindow(){
     
        // A single ListView backs the popup for the whole life of the view; its rows come from
        // SpinnerAdapter reading mDataItems.
        mListView=new ListView(getContext());
        mListView.setDivider(getResources().getDrawable(R.drawable.bg_spinner_divider));
        mListView.setDividerHeight(UICommon.dip2px(getContext(), 2));
        
        mAdapter=new SpinnerAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setFocusable(true);
        mListView.setFocusableInTouchMode(true);
        mListView.setOnItemClickListener(this);
        int width_pop=UICommon.dip2px(getContext(), 150);
        // Compose gets a MATCH_PARENT width and every other type, null included, gets 150dp. The
        // final true makes the popup focusable.
        if(ActionbarType.TYPE_HOME_SPINNER_ACCOUNT==mType||ActionbarType.TYPE_HOME_SPINNER_CONTACT==mType||ActionbarType.TYPE_HOME_TITLE_ACCOUNT==mType){
        	width_pop=UICommon.dip2px(getContext(), 150);
        	mPopupWindow=new PopupWindow(mListView, width_pop, LayoutParams.WRAP_CONTENT, true);
        }else if(ActionbarType.TYPE_HOME_SPINNER_COMPOSE==mType){
            mPopupWindow=new PopupWindow(mListView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        }else{
            mPopupWindow=new PopupWindow(mListView, width_pop, LayoutParams.WRAP_CONTENT, true);
        }
        mPopupWindow.setTouchable(true);
        // Together with the background drawable set next, this lets a touch outside the popup
        // dismiss it.
        mPopupWindow.setOutsideTouchable(true);
    	mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_spinner_dropdown));
    
        
    }
  
    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it show once the
     * adapter is notified. Unlike setData, this leaves the spinner text alone.
     */
    public void setDataItem(List<DataItem> data){ 
        this.mDataItems=data;
        this.mAdapter.notifyDataSetChanged();
    }
    
		public RelativeLayout getmSpinnerLayout() {
			return mSpinnerLayout;
		}

		/**
		 * Only replaces the field. The layout inflated in init and its click listener stay as they
		 * were.
		 */
		public void setmSpinnerLayout(RelativeLayout mSpinnerLayout) {
			this.mSpinnerLayout = mSpinnerLayout;
		}

    /**
     * Acts only for TYPE_HOME_TITLE_ACCOUNT with at least two rows. Both toggle rows get the same
     * count and the spinner text is rebuilt for the current index. Row 0's content is used as a
     * format string filled with mTitle, so content "%s", mTitle "Inbox" and count 3 give "Inbox •
     * 3". Row 1 appends the count after two spaces, and a count of 0 or less adds nothing.
     */
    public void setUnreadCount(int count) {
		if (mType == ActionbarType.TYPE_HOME_TITLE_ACCOUNT && mDataItems != null && mDataItems.size() >= 2) {
			mDataItems.get(0).count = count;
			mDataItems.get(1).count = count;
			if(mCurrentTitlteAccountClickIndex == 0)
				mSpinnerText.setText(String.format(mDataItems.get(mCurrentTitlteAccountClickIndex).content, mTitle) + (mDataItems.get(mCurrentTitlteAccountClickIndex).count <= 0 ? "" : " • " + mDataItems.get(mCurrentTitlteAccountClickIndex).count));
			else
				mSpinnerText.setText(mDataItems.get(mCurrentTitlteAccountClickIndex).content + (mDataItems.get(mCurrentTitlteAccountClickIndex).count <= 0 ? "" : "  " + mDataItems.get(mCurrentTitlteAccountClickIndex).count));
		}
	}
    
    /****
     * 条目选择事件
     * @param listener
     */
    
    public void setOnItemListener(AdapterView.OnItemClickListener listener){
        // Called after the popup has been dismissed and the spinner text updated.
        this.mListener=listener;
    }
    
    /***
     * 设置条目数据 默认第一项为标题
     * @param data
     */
    public void setData(List<String> data){
        // Null input is ignored. Otherwise the existing list is reused, emptied and refilled with
        // one DataItem per string, in order.
        if(null!=data){ 
            if(null==mDataItems){
                mDataItems=new ArrayList<DataItem>(data.size());
            }
        	this.mDataItems.clear();
            for(String key:data){
                DataItem item=new DataItem(key);
                mDataItems.add(item);
            }
            // Row 0 becomes the spinner text through index 0, so for the account, attach and
            // title-account types a non-empty mTitle is shown instead. mSelectPosition is left
            // unchanged.
            if(null!=mDataItems&&!mDataItems.isEmpty()){
                setText(mDataItems.get(0).content,0);
            }
            this.mAdapter.notifyDataSetChanged();
            
        }
        
        
    }
    /***
     * 获取条目数据
     * @return
     */
    public List<String> getData(){
        // Returns a new list of each row's content, or null when no rows have been set. Edits to
        // the returned list do not reach the popup.
        List<String> data=null;
        if(null==mDataItems){
            return data;
        }else{
            data=new ArrayList<String>(mDataItems.size());
            for(DataItem item:mDataItems){
                data.add(item.content);
            }
        }
        return data;
    }

    /***
     * 获取类型标题
     * @return
     */
    public String getTitle(){
        // Returns mContent, which may not be what is on screen when mTitle takes the place of row
        // 0.
        return mContent;
    }
    /***
     * 设置标题
     * @param text
     */
    
    public void setText(String text){
    	// Resets the title-account toggle to row 0 and records the header before it is shown.
    	mCurrentTitlteAccountClickIndex = 0;
    	mTitle = text;
    	setText(text, 0);
    }
    
    /***
     * 设置标题
     * @param text
     */
    
    public void setText(String text,int index){
        this.mContent=text;
        // For these three types, index 0 shows mTitle when it is non-empty and the given text
        // otherwise. Any other index or type shows the text. For example, with mTitle "Inbox",
        // picking row 0 "All" shows "Inbox" while row 2 "Flagged" shows "Flagged"; mContent still
        // becomes "All" or "Flagged".
        if(ActionbarType.TYPE_HOME_SPINNER_ACCOUNT==mType || ActionbarType.TYPE_HOME_SPINNER_ATTACH==mType || ActionbarType.TYPE_HOME_TITLE_ACCOUNT==mType){
            if(index==0){
            	if(!TextUtils.isEmpty(mTitle))
            		mSpinnerText.setText(mTitle);
            	else
            		mSpinnerText.setText(text);
            }else{
            	mSpinnerText.setText(text);
            }
        }else{
            mSpinnerText.setText(text);
        }
    }
    
    /***
     * 设置标题最大宽度(ems)
     * @param count
     */
    
    public void setTitleLength(int count){
        // Limits the plain title to count ems in width.
        mTitleText.setMaxEms(count);
    }
    /***
     * 设置标题
     * @param title
     */
    public void setTitle(String title){
        // Visible only in TYPE_HOME_TITLE; every other type hides this view.
        mTitleText.setText(title);
    }
    
    /*获取操作栏后退按钮图标*/
    public Drawable getHomeDrawable(){
        return mHomeButton.getDrawable();
    }
    /***
     * 设置Home图片icon
     */
    
    public void setHomeDrawable(int resoureId){
        mHomeButton.setImageResource(resoureId);
    }
    
    /***
     * 设置Home图标icon
     */
    
    public void setHomeDrawable(Drawable drawable){
        mHomeButton.setImageDrawable(drawable);
        
    }
    /***
     * 设置后退按钮click事件
     */
    
    public void setHomeClickListener(View.OnClickListener mListen){
        // Attached straight to the button, so these clicks bypass onClick.
        mHomeButton.setOnClickListener(mListen);
    }
    /***
     * 设置标题栏事件
     */

    public void setTopLayoutClicklisten(View.OnClickListener mListen){
    	// Read by the top_layout case in onClick.
    	this.mTopLayoutClickListen = mListen;
    }
    
    /**
     * Reapplies visibility, margins and clickability for the new type. The popup built in init
     * keeps its width, and SpinnerAdapter reads mType on its next getView.
     */
    public void setActionBarType(ActionbarType actionbarType){
        this.mType=actionbarType;
        initType();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.top_layout:
			if(null != mTopLayoutClickListen)
				mTopLayoutClickListen.onClick(v);
			break;
        case R.id.choose_type:
            // The popup anchors below the clicked view, shifted 10 pixels to the left.
            mPopupWindow.showAsDropDown(v,-10,0);
            break;
        case R.id.spinner:
        	if(mType == ActionbarType.TYPE_HOME_TITLE_ACCOUNT)
        	{
            	// 1 - index flips between rows 0 and 1, so 0 becomes 1 and 1 becomes 0. The
            	// listener hears the new index before the text is rebuilt as in setUnreadCount.
            	// This path expects two rows in mDataItems and a listener from
            	// setOnTitleAccountSwitchClickListener.
            	mCurrentTitlteAccountClickIndex = 1 - mCurrentTitlteAccountClickIndex;
        		mOnTitleAccountSwitchClickListener.onSwitch(mCurrentTitlteAccountClickIndex);
    			if(mCurrentTitlteAccountClickIndex == 0)
    				mSpinnerText.setText(String.format(mDataItems.get(mCurrentTitlteAccountClickIndex).content, mTitle) + (mDataItems.get(mCurrentTitlteAccountClickIndex).count <= 0 ? "" : " • " + mDataItems.get(mCurrentTitlteAccountClickIndex).count));
    			else
    				mSpinnerText.setText(mDataItems.get(mCurrentTitlteAccountClickIndex).content + (mDataItems.get(mCurrentTitlteAccountClickIndex).count <= 0 ? "" : "  " + mDataItems.get(mCurrentTitlteAccountClickIndex).count));
        	}
        	else
        		mPopupWindow.showAsDropDown(v,-10,0);
            break;
        }
        
    }
    
    /***
     * 获取选择项
     * @return
     */
    public int getSelectPosition(){
        // Zero until a row is picked; setData does not reset it.
        return mSelectPosition;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the same position as the index to setText, so picking row 0 can show mTitle
        // instead of the row's text. The popup is dismissed before the listener is called.
        this.mSelectPosition=position;
        this.setText(mDataItems.get(position).content,position);
        mPopupWindow.dismiss();
        if(null!=mListener){
            mListener.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Rows follow mDataItems by position. getItem returns the position itself, not the DataItem.
     */
    private class SpinnerAdapter extends BaseAdapter{
        
        private LayoutInflater inflater; 
        
        public SpinnerAdapter(){
            inflater=LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // Shows no rows while mDataItems is null.
            return mDataItems!=null?mDataItems.size():0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call; convertView is not reused.
            View contentView=inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
            DataItem item=mDataItems.get(position);
            TextView title=(TextView) contentView.findViewById(R.id.content);
            ImageView imageView=(ImageView) contentView.findViewById(R.id.img);
            TextView countView=(TextView) contentView.findViewById(R.id.count);
            title.setText(item.content);
            // Account type: row 0 shows text only, with its icon INVISIBLE so the icon keeps its
            // space. Rows 1 and 2 show the unread and flag icons with the count in parentheses.
            // Later rows keep the visibility from the row layout.
            if(ActionbarType.TYPE_HOME_SPINNER_ACCOUNT==mType){
                switch (position) {
                case 0:
                    title.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.INVISIBLE);
                    countView.setVisibility(View.GONE);
                    break;
                case 1:
                    title.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_unread);
                    countView.setText("（" + item.count +"）");
                    break;
                case 2:
                    title.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_flag);
                    countView.setText("（" + item.count +"）");
                    break;
                default:
                    break;
                }
            }else if(ActionbarType.TYPE_HOME_SPINNER_COMPOSE==mType){
                title.setVisibility(View.VISIBLE);
                if(Common.THEME_COLOR == R.style.theme_purple)
                	imageView.setBackgroundResource(R.drawable.ic_actionbar_home_press_purple);
                else
                	imageView.setBackgroundResource(R.drawable.ic_actionbar_home_press);
                imageView.setVisibility(View.INVISIBLE);
                countView.setVisibility(View.GONE);
            }else if(ActionbarType.TYPE_HOME_SPINNER_CONTACT==mType){
                title.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            }else if(ActionbarType.TYPE_HOME_SPINNER_ATTACH==mType){
                title.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                countView.setText("（" + item.count +"）");
            }
            
            return contentView;
        }
    }
    
    /**
     * Reapplies the choose icon, the home icon and the spinner background, each picked by
     * Common.getDrawable from a default and a purple resource. The popup drawables set in
     * initPopupWindow stay as they were.
     */
    public void updateUI(){
    	mChooseButton.setImageResource(Common.getDrawable(R.drawable.ic_actionbar_choose_selector, R.drawable.ic_actionbar_choose_selector_purple));
    	setHomeDrawable(Common.getDrawable(R.drawable.ic_actionbar_home_selector, R.drawable.ic_actionbar_home_selector_purple));
    	mSpinnerLayout.setBackgroundResource(Common.getDrawable(R.color.bg_actionbar_selector, R.color.bg_actionbar_selector_purple));
    }
    
    /**
     * Used only by the title-account toggle in onClick.
     */
    public void setOnTitleAccountSwitchClickListener(
			OnTitleAccountSwitchClickListener onTitleAccountSwitchClickListener) {
		this.mOnTitleAccountSwitchClickListener = onTitleAccountSwitchClickListener;
	}
	private OnTitleAccountSwitchClickListener mOnTitleAccountSwitchClickListener;
    
	/**
	 * Holds 0 or 1, set by setText and by the toggle. It is public, so outside code can change it
	 * without the spinner text being updated.
	 */
	public int mCurrentTitlteAccountClickIndex = 0;
	/**
	 * Receives the new toggle index after each spinner click in TYPE_HOME_TITLE_ACCOUNT.
	 */
	public interface OnTitleAccountSwitchClickListener {
		public void onSwitch(int currentTitlteAccountClickIndex);
	}
}
