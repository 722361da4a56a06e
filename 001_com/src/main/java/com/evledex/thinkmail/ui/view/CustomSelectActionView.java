/*
 * Wraps a top bar layout that holds a left text, a title and an image. Callers set the text and
 * image and attach click handlers to the left text and the image. The bar background is chosen
 * once, in init, by Common.getDrawable from a default and a purple resource, and nothing here
 * refreshes it later.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.ui.setting.skin.Common;
import com.suning.SNEmail.R;

public class CustomSelectActionView extends RelativeLayout {
    
    private TextView mLeftText;
    private TextView mTitleText;
    private ImageView mImage;
    private RelativeLayout mTopbar;
    public CustomSelectActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSelectActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public CustomSelectActionView(Context context) {
        super(context);
        init();
    }
    private void init(){
        // Inflated into this view, so the returned layout is this view itself and the lookups
        // search its children.
        View layout=LayoutInflater.from(getContext()).inflate(R.layout.custom_select_view_layout, this);
        mLeftText=(TextView) layout.findViewById(R.id.allSelect);
        mTitleText=(TextView) layout.findViewById(R.id.title);
        mImage=(ImageView) layout.findViewById(R.id.img);
        mTopbar=(RelativeLayout)layout.findViewById(R.id.select_topbar);
        mTopbar.setBackgroundResource(Common.getDrawable(R.drawable.actionbar_background_selector, R.drawable.actionbar_background_selector_purple));
    }
    
    public void setSelectAllTitle(String text){
        mLeftText.setText(text);
    }
    
    public void setSelectAllTitle(int resourid){
        mLeftText.setText(resourid);
    }
    
    public void setTitle(String title){
        mTitleText.setText(title);
    }
    

    public void setImageDrawable(int resourceId){
        mImage.setImageResource(resourceId);
    }

  
    public void setAllSelect(View.OnClickListener listener){
        // Only the left text, whose label comes from setSelectAllTitle, receives this listener.
        mLeftText.setOnClickListener(listener);
    }
    
    public void setCloseAction(View.OnClickListener listener){
        // Only the image receives this listener, not the whole bar.
        mImage.setOnClickListener(listener);
    }
    
}
