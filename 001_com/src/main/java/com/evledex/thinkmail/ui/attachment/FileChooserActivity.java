/*
 * Lets the user pick a local file, a local folder to save into, or a folder or file in a drive,
 * and hands the choice back to the caller through the activity result. Static launchers put the
 * mode and, for drive modes, the email and store URL extras into the intent. onCreate reads them
 * and adds a root FileListFragment at external storage or at the drive root "-1". Each tap the
 * fragment reports through Callbacks either pushes a new listing for a folder, recording that
 * folder's state in the back-stack entry name, or finishes with the file. onBackStackChanged
 * decodes the top entry so mPath tracks the visible folder, and the confirm button returns that
 * folder in save modes.
 */
package com.evledex.thinkmail.ui.attachment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.evledex.thinkmail.lib.mail.CustomFile;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.io.File;

public class FileChooserActivity extends ThinkMailBaseActivity implements
		FragmentManager.OnBackStackChangedListener, View.OnClickListener,
		FileListFragment.Callbacks {

	/**
	 * Resolved once when the class loads; it is the root folder for both local modes and the value
	 * mPath falls back to when the back stack is empty.
	 */
	public static final String EXTERNAL_BASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * 写入本地
	 */
	public static final int MODE_SAVE_FILE = 1;
	/**
	 * 选择文件
	 */
	public static final int MODE_CHOOSE_FILE = 2;
	/**
	 * 写入其它网盘
	 */
	public static final int MODE_SAVE_FILE_TO_DRIVE = 3;

	/**
	 * 从网盘选择文件
	 */
	public static final int MODE_CHOOSE_FILE_FROM_DRIVE = 4;

	public static final String MODE = "mode";

	public static final String EMAIL = "email";

	public static final String FILENAME = "filename";

	public static final String STOREURL = "storeurl";

	public static final String PARENTFILENAME = "parentfilename";

	public static final String PATH = "path";

	/**
	 * Current folder: a local absolute path, a drive folder id taken from CustomFile.getPath(), or
	 * "-1" for the drive root, which confirm refuses.
	 */
	private String mPath;

	/**
	 * mName, mDiskType, mVersion and mSize describe the folder last opened; they are written on
	 * each selection and rebuilt from the back-stack name by onBackStackChanged.
	 */
	private String mName;

	private String mDiskType;

	private int mVersion; // 版本号

	private int mSize; // 文件大小

	private FragmentManager mFragmentManager;

	/**
	 * Registered only while resumed (see onResume/onPause); when storage is removed the screen
	 * warns and returns RESULT_CANCELED via finishWithResult(null).
	 */
	private BroadcastReceiver mStorageListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UICommon.showShortToast(TipType.warn,
					getString(R.string.storage_removed), 0);
			finishWithResult(null);
		}
	};

	private int mode = MODE_SAVE_FILE;

	private String email = "";

	private String storeurl = "";

	/**
	 * Label of the folder above the current one, passed to each new FileListFragment for its back
	 * header and stored as the sixth field of the back-stack name.
	 */
	private String mParentName = "";

	/**
	 * Only read in drive modes; in MODE_SAVE_FILE_TO_DRIVE it becomes the name of the CustomFile
	 * returned on confirm.
	 */
	private String filename = "";

	/**
	 * Each launcher puts a mode extra into the intent; the result reaches the caller's
	 * onActivityResult under requestCode.
	 */
	public static void saveFileToLocal(Activity context, int requestCode) {
		Intent intent = new Intent(context, FileChooserActivity.class);
		intent.putExtra(MODE, MODE_SAVE_FILE);
		context.startActivityForResult(intent, requestCode);
	}

	public static void saveFileToLocal(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(),
				FileChooserActivity.class);
		intent.putExtra(MODE, MODE_SAVE_FILE);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void saveFileToDrive(Fragment fragment, String email,
			String storeurl, String filename, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(),
				FileChooserActivity.class);
		intent.putExtra(MODE, MODE_SAVE_FILE_TO_DRIVE);
		intent.putExtra(EMAIL, email);
		intent.putExtra(STOREURL, storeurl);
		intent.putExtra(FILENAME, filename);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void chooseFileFromLocal(Activity context, int requestCode) {
		Intent intent = new Intent(context, FileChooserActivity.class);
		intent.putExtra(MODE, MODE_CHOOSE_FILE);
		context.startActivityForResult(intent, requestCode);
	}

	public static void chooseFileFromLocal(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(),
				FileChooserActivity.class);
		intent.putExtra(MODE, MODE_CHOOSE_FILE);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void chooseFileFromDrive(Fragment fragment, String email,
			String storeurl, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(),
				FileChooserActivity.class);
		intent.putExtra(MODE, MODE_CHOOSE_FILE_FROM_DRIVE);
		intent.putExtra(EMAIL, email);
		intent.putExtra(STOREURL, storeurl);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra falls back to MODE_SAVE_FILE. Drive extras are read before initView and
		// the first fragment, because initView reads mode and the first fragment receives email
		// and storeurl.
		mode = getIntent().getIntExtra(MODE, MODE_SAVE_FILE);
		if (Common.THEME_COLOR == R.style.theme_purple) {
			mActionbarView
					.setHomeDrawable(R.drawable.ic_action_back_purple_selector);
		} else {
			mActionbarView
					.setHomeDrawable(R.drawable.ic_action_back_blue_selector);
		}
		if (mode == MODE_CHOOSE_FILE_FROM_DRIVE
				|| mode == MODE_SAVE_FILE_TO_DRIVE) {
			email = getIntent().getStringExtra(EMAIL);
			storeurl = getIntent().getStringExtra(STOREURL);
			filename = getIntent().getStringExtra(FILENAME);
		}

		mFragmentManager = getSupportFragmentManager();
		mFragmentManager.addOnBackStackChangedListener(this);

		setContentView(R.layout.activity_filechoose);

		initView();

		// On first start the root is "-1" or external storage. After recreation the
		// FragmentManager restores the fragments itself, so only the fields are rebuilt:
		// onBackStackChanged overwrites mPath from the top back-stack entry, or with the root if
		// the stack is empty.
		if (savedInstanceState == null) {
			if (mode == MODE_CHOOSE_FILE_FROM_DRIVE
					|| mode == MODE_SAVE_FILE_TO_DRIVE) {
				mPath = "-1";
				mParentName = getString(R.string.mydrive);
			} else {
				mPath = EXTERNAL_BASE_PATH;
			}
			addFragment(mPath);
		} else {
			mPath = savedInstanceState.getString(PATH);
			mode = savedInstanceState.getInt(MODE);
			onBackStackChanged();
		}
	}

	public String getPath() {
		return mPath;
	}

	private void initView() {
		// Save modes show the confirm/cancel bar so the current folder can be chosen; choose modes
		// hide it, and a file is chosen by tapping it.
		if (mode == MODE_SAVE_FILE) {
			setTitle(R.string.save_attach);
			findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.cancel_btn).setOnClickListener(this);
			findViewById(R.id.confirm_btn).setOnClickListener(this);
		} else if (mode == MODE_SAVE_FILE_TO_DRIVE) {
			setTitle(R.string.save_attach);
			findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.cancel_btn).setOnClickListener(this);
			findViewById(R.id.confirm_btn).setOnClickListener(this);
		} else if (mode == MODE_CHOOSE_FILE) {
			setTitle(R.string.choose_attch);
			findViewById(R.id.confirm_layout).setVisibility(View.GONE);
		} else if (mode == MODE_CHOOSE_FILE_FROM_DRIVE) {
			setTitle(R.string.choose_attch);
			findViewById(R.id.confirm_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the root listing, built from mPath, without a back-stack entry, so at the root the
	 * stack is empty and onBackStackChanged falls back to the root values.
	 */
	private void addFragment(String path) {
		FileListFragment explorerFragment = FileListFragment.newInstance(mPath,
				mode, email, storeurl, mParentName);
		mFragmentManager.beginTransaction()
				.add(R.id.content_layout, explorerFragment)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PATH, mPath);
		outState.putInt(MODE, mode);
	}

	@Override
	public void onFileSelected(CustomFile file) {

		if (file != null) {
			// Before moving down, the folder being left becomes the parent label of the next one:
			// at the drive root it is the my-drive string, elsewhere the previous folder name if
			// known (mName is null at the root after onBackStackChanged).
			if (mPath.equalsIgnoreCase("-1")) {
				mParentName = getString(R.string.mydrive);
			} else if (mName != null) {
				mParentName = mName;
			}
			mPath = file.getPath();
			mDiskType = file.getDiskType();
			mName = file.getName();
			mVersion = file.getVersion();
			mSize = file.getSize();
			// Directories push a new listing; any other entry ends the screen with that file as
			// the result.
			if (file.isDirectory()) {
				replaceFragment(mPath, mName, mDiskType, mVersion, mSize);
			} else {
				finishWithResult(file);
			}
		} else {
			Toast.makeText(this, R.string.error_selecting_file,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each opened folder becomes one back-stack entry whose name encodes
	 * path:name:diskType:version:size:parentName, which onBackStackChanged splits when Back pops
	 * an entry. commitAllowingStateLoss lets the commit run after state was saved instead of
	 * throwing.
	 */
	private void replaceFragment(String path, String name, String diskType,
			int version, int size) {
		FileListFragment explorerFragment = FileListFragment.newInstance(path,
				mode, email, storeurl, mParentName);
		mFragmentManager
				.beginTransaction()
				.replace(R.id.content_layout, explorerFragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(
						path + ":" + name + ":" + diskType + ":" + version
								+ ":" + size + ":" + mParentName)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerStorageListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterStorageListener();
	}

	/**
	 * Media broadcasts carry a file: URI of the mount point, so the filter needs the "file" scheme
	 * to match them. Registering in onResume and removing in onPause keeps the calls paired;
	 * unregistering a receiver that is not registered throws.
	 */
	private void registerStorageListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addDataScheme("file");
		registerReceiver(mStorageListener, filter);
	}

	private void unregisterStorageListener() {
		unregisterReceiver(mStorageListener);
	}

	/**
	 * Drive save returns the folder id as parentId with its name and disk type; drive choose also
	 * returns version and size; local modes return a file: URI of the path as the intent data. A
	 * null file means RESULT_CANCELED.
	 */
	private void finishWithResult(CustomFile file) {
		if (file != null) {
			if (mode == MODE_SAVE_FILE_TO_DRIVE) {
				Intent intent = new Intent();
				intent.putExtra("diskType", file.getDiskType());
				intent.putExtra("parentId", file.getPath());
				intent.putExtra("name", file.getName());
				setResult(RESULT_OK, intent);
			} else if (mode == MODE_CHOOSE_FILE_FROM_DRIVE) {
				Intent intent = new Intent();
				intent.putExtra("diskType", file.getDiskType());
				intent.putExtra("parentId", file.getPath());
				intent.putExtra("name", file.getName());
				intent.putExtra("version", file.getVersion());
				intent.putExtra("size", file.getSize());
				setResult(RESULT_OK, intent);
			} else {
				File fileinfo = new File(file.getPath());
				Uri uri = Uri.fromFile(fileinfo);
				setResult(RESULT_OK, new Intent().setData(uri));
			}
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onBackStackChanged() {
		// Resets to the root first, then reads the top entry if any. Example:
		// "/sdcard/Docs:Docs:null:-1:0:sdcard" gives mPath "/sdcard/Docs", mName "Docs", mDiskType
		// "null", mVersion -1, mSize 0, mParentName "sdcard". String.split drops trailing empty
		// fields, so an empty parent name leaves five parts and mParentName falls back to "".
		mName = null;
		if (mode == MODE_CHOOSE_FILE_FROM_DRIVE
				|| mode == MODE_SAVE_FILE_TO_DRIVE) {
			mPath = "-1";
			mParentName = getString(R.string.mydrive);
		} else {
			mPath = EXTERNAL_BASE_PATH;
		}
		int backStackCount = mFragmentManager.getBackStackEntryCount();
		if (backStackCount > 0) {
			FragmentManager.BackStackEntry backStackEntry = mFragmentManager
					.getBackStackEntryAt(backStackCount - 1);
			String infos = backStackEntry.getName();
			if (infos != null) {
				String[] info = infos.split(":");
				if (info != null) {
					mPath = info.length > 0 ? info[0] : "";
					mName = info.length > 1 ? info[1] : "";
					mDiskType = info.length > 2 ? info[2] : "";
					mVersion = info.length > 3 ? Integer.parseInt(info[3]) : -1;
					mSize = info.length > 4 ? Integer.parseInt(info[4]) : 0;
					mParentName = info.length > 5 ? info[5] : "";
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:
			finishWithResult(null);
			break;
		case R.id.confirm_btn:
			// Confirm is refused at the drive root "-1"; the user must open a folder first.
			if (mPath.equalsIgnoreCase("-1")) {
				UICommon.showShortToast(TipType.warn,
						getString(R.string.noselectfolder), 0);
				return;
			}
			CustomFile csFile = null;
			// Save-to-drive returns the current folder path with the requested file name;
			// choose-from-drive leaves csFile null, so confirm ends as cancelled; local modes
			// return the current folder, passing 0 as the third argument for a directory and 1
			// otherwise.
			if (mode == MODE_SAVE_FILE_TO_DRIVE) {
				csFile = new CustomFile(mPath, filename, 0, mDiskType);
			} else if (mode == MODE_CHOOSE_FILE_FROM_DRIVE) {
				// 从网盘选择时不返回文件
			} else {
				File file = new File(mPath);
				csFile = new CustomFile(mPath, file.getName(),
						file.isDirectory() ? 0 : 1);
			}
			finishWithResult(csFile);
			break;
		}

	}

}
