package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.evledex.thinkmail.lib.mail.CustomFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the entries of one folder of the file chooser: folders first, then files, each by name,
 * hidden ones left out. A folder that can't be read gives null, which the list shows as an error.
 */
public class FileLoader extends AsyncTaskLoader<List<CustomFile>> {

	private final String mPath;
	private List<CustomFile> mData;

	public FileLoader(Context context, String path, int mode, String email, String storeurl) {
		super(context);
		mPath = path;
	}

	@Override
	public List<CustomFile> loadInBackground() {
		File[] files = new File(mPath).listFiles();
		if (files == null) {
			return null;
		}
		List<CustomFile> list = new ArrayList<CustomFile>();
		for (File file : files) {
			if (!file.getName().startsWith(".")) {
				list.add(new CustomFile(file.getAbsolutePath(), file.getName(), file.isDirectory() ? 0 : 1));
			}
		}
		Collections.sort(list, new Comparator<CustomFile>() {
			@Override
			public int compare(CustomFile a, CustomFile b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return list;
	}

	@Override
	public void deliverResult(List<CustomFile> data) {
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		} else {
			forceLoad();
		}
	}
}
