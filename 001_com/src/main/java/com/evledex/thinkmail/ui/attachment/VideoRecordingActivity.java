package com.evledex.thinkmail.ui.attachment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.upgrade.FileUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a video for the mail with the device's camera into the recordings folder and returns
 * the file's path as "mp4Url".
 */
public class VideoRecordingActivity extends ThinkMailBaseActivity {

	private static final int REQUEST_VIDEO = 1;
	private static final String STATE_PATH = "path";

	private String mPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mPath = savedInstanceState.getString(STATE_PATH);
			return;
		}
		mPath = FileUtil.getAudioVedioPath(this) + "video"
				+ new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.US).format(new Date()) + ".mp4";
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPath)));
		try {
			startActivityForResult(intent, REQUEST_VIDEO);
		} catch (ActivityNotFoundException e) {
			UICommon.showShortToast(TipType.error, R.string.start_camera_fail, 0);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_PATH, mPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && new File(mPath).isFile()) {
			setResult(RESULT_OK, new Intent().putExtra("mp4Url", mPath));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
