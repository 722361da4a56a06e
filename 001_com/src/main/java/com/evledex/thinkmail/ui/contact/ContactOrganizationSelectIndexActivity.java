/*
 * Shows a grid index of letters for jumping within a contact list, and returns the chosen letter
 * to the caller as the activity result. onCreate reads two things from the starting intent: the
 * list of initials present in the data and a select-user flag. It then builds the grid with
 * ContactOrganizationSelectIndexAdapter, which shares that list and flag. Tapping a letter
 * finishes with "selectedFirstChar" only when that letter appears in the list; the top cell and
 * the group button finish with other results.
 */
package com.evledex.thinkmail.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactOrganizationSelectIndexActivity extends ThinkMailBaseActivity
{
	/**
	 * Result value sent for the top grid cell; the adapter also writes it into that cell's hidden
	 * text.
	 */
	public static final String FLAG_GOTO_COMMON_FOR_SELECT = "0";

	private Button mToGroupBtn;
	private GridView mGridView;
	private ContactOrganizationSelectIndexAdapter mAdapter;
	private ArrayList<String> mFirstCharList;

	private boolean mIsForSelectUser = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// May be null, in which case no letter tap returns anything.
		mFirstCharList = getIntent().getStringArrayListExtra("firstCharList");
		mIsForSelectUser = getIntent().getBooleanExtra(ContactUserFragment.EXTRA_IS_FOR_SELECT_USER, false);

		setContentView(R.layout.contact_organization_select_index);

		initView();
	}

	private void initView()
	{
		mToGroupBtn=(Button) findViewById(R.id.toGroupBtn);
		mToGroupBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Finishes with an empty intent, so the caller gets RESULT_OK without a
				// "selectedFirstChar" extra.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});

		mGridView=(GridView) findViewById(R.id.gridView);
		// 动态调整高度
		DisplayMetrics dm = new DisplayMetrics();

		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		// Splits the screen height, less 20dp at top and bottom, into 7 rows, and uses each row's
		// surplus over a 52dp cell as the spacing; e.g. 1920px at 3x density gives (1920-120)/7 =
		// 257, minus 156 = 101px.
		int gridViewheight = screenHeight-UICommon.dip2px(this,20)*2;
		int perheight = gridViewheight/7;
		int verSpacing = 0;
		verSpacing = perheight - UICommon.dip2px(this,52);
		mGridView.setVerticalSpacing(verSpacing);
		mAdapter=new ContactOrganizationSelectIndexAdapter(this, mFirstCharList, mIsForSelectUser);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The top cell returns a result only when the screen was opened for selecting
				// users; otherwise the tap is ignored.
				if(position==0)
				{
					if(mIsForSelectUser)
					{
						Intent i = new Intent();
						i.putExtra("selectedFirstChar", FLAG_GOTO_COMMON_FOR_SELECT);
						setResult(RESULT_OK, i);
						finish();
					}
				} else
				{
					String firstChar = mAdapter.getItem(position);

					if(mFirstCharList != null && isFirsrCharContaine(firstChar))
					{
						Intent i = new Intent();
						i.putExtra("selectedFirstChar", firstChar);
						setResult(RESULT_OK, i);
						finish();
					}
				}
			}
		});
	}

	/**
	 * Linear, case-insensitive search that skips null entries; "b" in the list matches the tapped
	 * "B", and a null list gives false.
	 */
	boolean isFirsrCharContaine(String char1)
	{
		boolean contain = false;
		if (mFirstCharList != null)
		{
			Iterator<String> mFirstCharInter = mFirstCharList.iterator();
			String firstChar = null;
			while (mFirstCharInter.hasNext())
			{
				firstChar = mFirstCharInter.next();
				if ((firstChar != null) && firstChar.equalsIgnoreCase(char1))
				{
					contain = true;
					break;
				}
			}
		}
		return contain;
	}
}
