/*
 * Supplies the cells of the letter index grid: one special top cell, then A to Z, then a final "{"
 * entry shown as "#". Each letter cell is drawn highlighted when its lowercase form is in the list
 * of initials passed in, and dark otherwise, so the user sees which letters lead anywhere. The top
 * cell shows images instead of text. It is drawn active or dimmed depending on the select-user
 * flag.
 */
package com.evledex.thinkmail.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.suning.SNEmail.R;

import java.util.ArrayList;

public class ContactOrganizationSelectIndexAdapter extends BaseAdapter{
	private Context mContext;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Index order of the letter cells; grid position p shows data[p-1].
	 */
	private String[] data={"A","B","C","D","E","F","G","H","I",
			"J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","{"};
	private ArrayList<String> mFirstCharList;
	
	private TextView mNameTextView;
	private ImageView imageView;
	private View imageView1;
	private View container;
	
	private boolean mIsForSelectUser = false;
	
	public ContactOrganizationSelectIndexAdapter(Context context, ArrayList<String> firstCharList, boolean isForSelectUser){
		this.mContext=context;
		this.mLayoutInflater=LayoutInflater.from(context);
		
		this.mIsForSelectUser = isForSelectUser;
		this.mFirstCharList = firstCharList;
	}
	
	@Override
	public int getCount()
	{
		// One extra slot for the top cell, giving 28 in total.
		return data.length+1;
	}

	@Override
	public String getItem(int position)
	{
		// Position 0 has no letter and yields ""; position 27 yields "{".
		return position == 0 ? "" : data[position-1];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		View view=convertView;
		if(view==null)
		{
			view=mLayoutInflater.inflate(R.layout.contact_organization_select_index_list_item, null);
		}
		// Child views are looked up on every call and stored in shared fields, so these fields
		// only hold the most recently bound cell.
		mNameTextView=(TextView) view.findViewById(R.id.nameTextView);
		imageView=(ImageView) view.findViewById(R.id.imageView);
		imageView1=view.findViewById(R.id.imageView1);
		container=view.findViewById(R.id.container);
		
		if(position == 0)
		{
			mNameTextView.setText(ContactOrganizationSelectIndexActivity.FLAG_GOTO_COMMON_FOR_SELECT);
			imageView.setVisibility(View.VISIBLE);
			imageView1.setVisibility(View.VISIBLE);
			mNameTextView.setVisibility(View.GONE);
			
			if(mIsForSelectUser)
			{
				imageView.setBackgroundResource(R.drawable.bg_organization_blue);
				// Full opacity when selectable and alpha 100 of 255 otherwise, matching whether
				// the activity acts on a tap of this cell.
				imageView1.getBackground().setAlpha(255);
			}
			else
			{
				imageView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
				imageView1.getBackground().setAlpha(100);
			}
		}else
		{
			String name = data[position-1];
			// The match is exact on the lowercase letter, so the list must hold "a", not "A", for
			// the cell to highlight.
			if(mFirstCharList != null && mFirstCharList.contains(name.toLowerCase()))
			{
				mNameTextView.setBackgroundResource(R.drawable.bg_organization_blue);
				mNameTextView.setTextColor(mContext.getResources().getColor(R.color.white));
			} else
			{
				mNameTextView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
				mNameTextView.setTextColor(mContext.getResources().getColor(R.color.gray_white));
			}
			// "{" is kept as data so getItem returns it to the activity, but the user sees "#".
			if("{".equals(name))
			{
				mNameTextView.setText("#");
			}
			else
			{
				mNameTextView.setText(name);
			}
			imageView.setVisibility(View.GONE);
			imageView1.setVisibility(View.GONE);
			mNameTextView.setVisibility(View.VISIBLE);
		}
		
		
		
		return view;
	}
	
	

	
	

}
