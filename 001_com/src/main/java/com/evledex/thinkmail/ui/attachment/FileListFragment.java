/*
 * Shows the entries of one folder, local or drive, loaded asynchronously by a FileLoader through
 * the LoaderManager and displayed by FileListAdapter. Arguments set by newInstance are read in
 * onCreateView, which runs before onActivityCreated starts the loader, so the loader sees the
 * right path, mode and account. Below a root the list carries a header leading back to the parent
 * folder. Row taps and header taps both report a CustomFile to the host activity, which must
 * implement Callbacks and decides whether to open a new listing or finish. changeState toggles the
 * list, the progress layout and the error text.
 */
package com.evledex.thinkmail.ui.attachment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.mail.CustomFile;
import com.suning.SNEmail.R;

import java.io.File;
import java.util.List;

public class FileListFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<List<CustomFile>>,
		View.OnClickListener {
	private static final int LOADER_ID = 0;

	private ListView mListView;

	private FileListAdapter mAdapter;

	private LinearLayout mRefreshLayout;

	private TextView mErrorText;

	private String mPath;
	
	private String parentname = "";

	/**
	 * Visual states switched by changeState; Idle changes nothing.
	 */
	private enum State {
		Idle, Loading, End, Error
	};

	private Callbacks mListener;
	/**
	 * 1 matches FileChooserActivity.MODE_SAVE_FILE, the value used when no arguments are set.
	 */
	private int mode = 1;
	private String email;
	private String storeurl;
	private RelativeLayout mHeadlayout;
	private TextView mHeadText;

	public interface Callbacks {
		public void onFileSelected(CustomFile file);
	}

	/**
	 * Arguments survive fragment recreation; initArguments reads them back in onCreateView.
	 */
	public static FileListFragment newInstance(String path, int mode,
			String email, String storeurl, String parentName) {
		FileListFragment fragment = new FileListFragment();
		Bundle args = new Bundle();
		args.putString("path", path);
		args.putInt("mode", mode);
		args.putString("email", email);
		args.putString("storeurl", storeurl);
		args.putString("parentfilename", parentName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FileListFragment.Callbacks");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getLoaderManager().initLoader(LOADER_ID, null, this);
		changeState(State.Loading);
		updateHeadView(mPath);
	}
	
	private void initArguments() {
		
		mPath = getArguments() != null ? getArguments().getString("path")
				: Environment.getExternalStorageDirectory().getAbsolutePath();
		mode = getArguments() != null ? getArguments().getInt("mode") : 1;
		email = getArguments() != null ? getArguments().getString("email") : "";
		storeurl = getArguments() != null ? getArguments().getString("storeurl") : "";
		parentname = getArguments() != null ? getArguments().getString("parentfilename") : "";

		mAdapter = new FileListAdapter(getActivity());
	}
	
	/**
	 * The header appears only below a root, meaning external storage or drive root "-1". Drive
	 * folders have no local parent path, so their label comes from the parent name passed in;
	 * local folders derive it from the path.
	 */
	public void updateHeadView(String path) {
		if (!Environment.getExternalStorageDirectory().getAbsolutePath()
				.equals(path) && !path.equals("-1")) {
			if (mode == FileChooserActivity.MODE_SAVE_FILE_TO_DRIVE
					|| mode == FileChooserActivity.MODE_CHOOSE_FILE_FROM_DRIVE) {
				setDriveHeadText(parentname);
			} else {
				setHeadText(path);
			}
		} else {
			// removeHeaderView has no effect if the header was never added, as happens when the
			// fragment starts at a root.
			mListView.removeHeaderView(mHeadlayout);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化数据
		initArguments();
		View view = inflater.inflate(R.layout.fragment_list_file_layout, container, false);
		
		mListView = (ListView) view.findViewById(R.id.listview);
		mRefreshLayout = (LinearLayout) view.findViewById(R.id.refresh_layout);
		mErrorText = (TextView) view.findViewById(R.id.get_fold_error_text);
		
		// Inflated without a parent because addHeaderView attaches it; it is added before
		// setAdapter, which older platforms require.
		mHeadlayout = (RelativeLayout) inflater.inflate(
				R.layout.fold_list_head_layout, null);
		mHeadText = (TextView) mHeadlayout.findViewById(R.id.fold_head_text);
		mHeadlayout.setOnClickListener(this);
		
		if (!Environment.getExternalStorageDirectory().getAbsolutePath()
				.equals(mPath) && !mPath.equals("-1")) {
			mListView.addHeaderView(mHeadlayout);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * 设置云盘的返回按钮
	 * 
	 * @param name
	 */
	private void setDriveHeadText(String name) {
		if (!TextUtils.isEmpty(name)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(getString(R.string.back_to, name));
			SpannableString spannableString = new SpannableString(
					buffer.toString());
			spannableString.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.fold_head_normal_color)), 0, 3,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.fold_head_path_color)), 4, buffer.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mHeadText.setText(spannableString);
		}
	}

	/**
	 * 设置头部返回上层目录效果
	 * 
	 * @param nowPath
	 */
	private void setHeadText(String nowPath) {
		// Example: nowPath "/storage/emulated/0/Docs" gives parent "/storage/emulated/0" and the
		// label "0". No text is set when there is no parent or it does not exist.
		File mNowFile = new File(nowPath);
		if (mNowFile.getParentFile() != null
				&& mNowFile.getParentFile().exists()) {
			String parentPath = mNowFile.getParentFile().getAbsolutePath();
			String name = parentPath.substring(parentPath
					.lastIndexOf(File.separator) + 1);
			StringBuffer buffer = new StringBuffer();
			buffer.append(getString(R.string.back_to, name));
			SpannableString spannableString = new SpannableString(
					buffer.toString());
			spannableString.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.fold_head_normal_color)), 0, 3,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.fold_head_path_color)), 4, buffer.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mHeadText.setText(spannableString);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CustomFile file = null;
		// When a header is present the ListView wraps the adapter in a HeaderViewListAdapter,
		// whose getItem shifts the position past the header; without a header the FileListAdapter
		// is used directly.
		if (parent.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter adapter = (HeaderViewListAdapter) parent
					.getAdapter();
			if (adapter != null) {
				file = (CustomFile) adapter.getItem(position);
			}
		} else if (parent.getAdapter() instanceof FileListAdapter) {
			FileListAdapter adapter = (FileListAdapter) parent.getAdapter();
			if (adapter != null) {
				file = (CustomFile) adapter.getItem(position);
			}
		}

		// mPath is updated before the callback; the activity then either opens a new listing or
		// finishes.
		if (file != null) {
			mPath = file.getPath();
			if (mListener != null) {
				mListener.onFileSelected(file);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public Loader<List<CustomFile>> onCreateLoader(int id, Bundle args) {
		// Uses the fields set in initArguments; initLoader creates this loader once per fragment.
		return new FileLoader(getActivity(), mPath, mode, email, storeurl);
	}

	@Override
	public void onLoadFinished(Loader<List<CustomFile>> loader,
			List<CustomFile> data) {
		// Null data from the loader shows the error text; the adapter then holds null and reports
		// zero rows.
		mAdapter.setListItems(data);
		if (data != null) {
			changeState(State.End);
		} else {
			changeState(State.Error);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<CustomFile>> loader) {
		// Drops the rows when the loader is reset, so the list no longer shows its data.
		mAdapter.clear();
	}

	private void changeState(State state) {
		switch (state) {
		case Idle:
			break;
		case Loading:
			mListView.setVisibility(View.INVISIBLE);
			mRefreshLayout.setVisibility(View.VISIBLE);
			mErrorText.setVisibility(View.INVISIBLE);
			break;
		case End:
			mListView.setVisibility(View.VISIBLE);
			mRefreshLayout.setVisibility(View.INVISIBLE);
			mErrorText.setVisibility(View.INVISIBLE);
			break;
		case Error:
			mListView.setVisibility(View.INVISIBLE);
			mRefreshLayout.setVisibility(View.INVISIBLE);
			mErrorText.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fold_head_layout:
			// Opens the parent of the current path by reporting it as a new selection, so the
			// activity pushes another listing instead of popping the back stack. At the filesystem
			// root getParentFile is null and nothing happens.
			File currentfile = new File(mPath);
			File parentfile = currentfile.getParentFile();
			if (parentfile == null) {
				break;
			}
			String path = parentfile.getAbsolutePath();
			String name = parentfile.getName();
			CustomFile file = new CustomFile(path, name, 0);
			if (file != null) {
				mPath = file.getPath();
				if (mListener != null) {
					mListener.onFileSelected(file);
				}
			}
			break;
		}
	}
}
