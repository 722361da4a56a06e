/*
 * Custom action-bar view that inflates the same layout into itself from every constructor and
 * keeps handles to two of its text views: the one with the home id is held as mTitleTextView and
 * the one with the title id as mCountTextView.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.suning.SNEmail.R;

public class AccountsActionBarView extends RelativeLayout
{

    TextView        mTitleTextView;
    TextView        mCountTextView;

    public AccountsActionBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public AccountsActionBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public AccountsActionBarView(Context context)
    {
        super(context);
        init();
    }

    public void init()
    {
        // Passing this as the root attaches the layout's views as children, so the lookups below
        // search them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.actionbar_view_layout, this);
        mTitleTextView = (TextView) view.findViewById(R.id.home);
        mCountTextView = (TextView) view.findViewById(R.id.title);
    }
}
