package com.evledex.thinkmail.ui.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.suning.SNEmail.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user tick pictures of the device's gallery, newest first, and returns their paths as
 * "ChooseImg".
 */
public class PhotoAlbumActivity extends ThinkMailBaseActivity implements View.OnClickListener {

	private final ArrayList<String> mPaths = new ArrayList<String>();
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		setTitle(R.string.photo_album_title);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		ArrayList<String> names = new ArrayList<String>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null) {
						mPaths.add(path);
						names.add(new File(path).getName());
					}
				}
			} finally {
				cursor.close();
			}
		}
		mList = (ListView) findViewById(R.id.photo_list);
		mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		mList.setEmptyView(findViewById(R.id.photo_empty));
		findViewById(R.id.photo_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> chosen = new ArrayList<String>();
		SparseBooleanArray checked = mList.getCheckedItemPositions();
		for (int i = 0; i < mPaths.size(); i++) {
			if (checked != null && checked.get(i)) {
				chosen.add(mPaths.get(i));
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("ChooseImg", chosen));
		finish();
	}
}
