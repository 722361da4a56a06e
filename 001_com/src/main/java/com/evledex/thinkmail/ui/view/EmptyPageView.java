/*
 * Shows a single message in a view inflated from page_empty_layout and added as this layout's
 * child. The message comes from a String or a string resource id through the matching init
 * overload. The three standard constructors pass null, so XML attributes never set the message.
 */
package com.evledex.thinkmail.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.suning.SNEmail.R;

/**
 * The three-argument LinearLayout constructor used below needs API 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EmptyPageView extends LinearLayout {

    public EmptyPageView(Context context) {
        super(context);
        init(context,null);
    }

    public EmptyPageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context,null);
    }

    public EmptyPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,null);
    }
    
    public EmptyPageView(Context context, String text) {
        super(context);
        init(context,text);
    }
    
    public EmptyPageView(Context context, int msgResId) {
        super(context);
        init(context,msgResId);
    }
    
    private void init(Context context,String text){
        LayoutInflater lf=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's own layout_ attributes are dropped and addView
        // gives it this layout's default parameters.
        LinearLayout layout=(LinearLayout) lf.inflate(R.layout.page_empty_layout, null);
        TextView tip=(TextView) layout.findViewById(R.id.tv_page_empty);
        tip.setText(text);
        addView(layout);
    }
    
    private void init(Context context,int msgResId){
        LayoutInflater lf=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout=(LinearLayout) lf.inflate(R.layout.page_empty_layout, null);
        TextView tip=(TextView) layout.findViewById(R.id.tv_page_empty);
        // The int overload of setText, so msgResId must name a string resource.
        tip.setText(msgResId);
        addView(layout);
    }
}
