/*
 * Lets the user add attachments to a message being composed, from the camera, a photo album, a
 * file chooser, a net disk, a video recorder, or a hold-to-record audio panel, and shows them in a
 * horizontal list. Each new attachment gets a fresh loader id and is appended to mAttachments. The
 * adapter is refreshed and the host listener notified, then an info loader runs, followed by a
 * content loader under another fresh id. Audio recording and playback are driven by Timer threads
 * that post messages to the fragment's Handler, which updates the views on the main thread. The
 * seconds counter shared with the recording timer is guarded by locking on the fragment.
 */
package com.evledex.thinkmail.ui.attachment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.lib.BigFileInfo;
import com.evledex.thinkmail.lib.BigFilesInfos;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.AttachFileMaager;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.AttachmentType;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.netdisk.NetDiskActivity;
import com.evledex.thinkmail.ui.photo.PhotoAlbumActivity;
import com.evledex.thinkmail.ui.upgrade.FileUtil;
import com.evledex.thinkmail.ui.util.MessageComposeUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AttachMentFragment extends Fragment implements View.OnClickListener {
	public static String TAG = "AttachMentFragment";
	private static final String LOADER_ARG_ATTACHMENT = "attachment";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * which picker returned.
	 */
	private final int REQUEST_CODE_FROM_CAMERA = 1;
	private final int REQUEST_CODE_FROM_GALLERY = 2;
	private final int REQUEST_CODE_FROM_FILE = 3;
	private final int REQUEST_CODE_GET_NETWORK_URL = 4;
	private final int REQUEST_CODE_FROM_VIDEO = 5;
	/**
	 * Values for Message.what, dispatched by the handler's switch; the timer tasks and the touch
	 * listener post them.
	 */
	private final int RECORDING_AUDIO = 6;
	private final int RECORD_AUDIO_END = 7;
	private final int UPDATE_WAV = 9524;
	public final int STOP_WAV = 9525;
	private final int RECORD_AUDIO_STOP = 0x08;
	public final int RECORD_AUDIO_START = 9527;
	public final int PLAYING_AUDIO = 9526;
	public final int PLAYING_AUDIO_END = 9528;
	public final int STOP_TIMER = 9529;
	private AttachmentAdapter mAdapter;
	private HListView mPager;
	public ArrayList<Attachment> mAttachments;
	private OnAttachChangeLisenter mChangeLisenter;

	/**
	 * Temporary file the camera is told to write into; onActivityResult falls back to it when the
	 * camera returns no data URI.
	 */
	private File mFile;
	private List<String> filePaths;

	public String recordAudioFilePath;

	private ImageView wave_image;
	private MediaPlayer mediaPlayer;
	private TextView record_time_tx;
	private TextView audio_time_tx;
	private ImageView audio_end_close, audio_end_ok, paly_audio_image;
	private Button record_audio_btn;
	private RelativeLayout audio_recording_ly;
	private LinearLayout audio_ly, audio_end_ly;
	/**
	 * Seconds elapsed in the current recording; the timer thread increments it, and STOP_TIMER
	 * resets it, both while holding the fragment's lock.
	 */
	private int time = 0;
	private Timer timer;
	private TimerTask recordAudioTask;
	private TimerTask palyTask;
	private MP3Recorder recorder;
	/**
	 * Static, so the one-second double-press window is shared by every instance of this fragment.
	 */
	private static long lastClickTime;
	private AudioRecorder2Mp3Util util = null;
	private Timer playTimer;
	/**
	 * Source of loader ids; it is pre-incremented for every new loader, so no two loaders started
	 * here share an id.
	 */
	public int mMaxLoaderId = 0;
	private int screenWidth;
	public Button add_from_netdisk_btn;
	/**
	 * Length of the last recording in whole seconds; playback counts it down to zero, and
	 * PLAYING_AUDIO_END reloads it from the file.
	 */
	public int mp3Length = 0;
	/**
	 * isPlay decides whether the play image pauses or starts playback; isPaused flips on each
	 * pauseAudio call.
	 */
	private boolean isPlay = false;
	private boolean isPaused = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity becomes the change listener only when it implements the interface;
		// otherwise mChangeLisenter stays null.
		if (activity instanceof OnAttachChangeLisenter) {
			mChangeLisenter = (OnAttachChangeLisenter) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAttachments = new ArrayList<Attachment>();
		// The adapter displays thumbnails through the ImageLoader singleton, so it is set up with
		// defaults here unless something has already done so.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
		}

		screenWidth = getResources().getDisplayMetrics().widthPixels; // 屏幕宽度（像素）
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_attachment_fragment_layout,
				container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public int getCurrentIndex() {
		return mPager.getSelectedItemPosition();
	}

	public void setCurrentIndex(int index) {
		mPager.setSelection(index);
	}

	/**
	 * Removes by index, then refreshes the list and hands the shortened list to the host; an index
	 * out of range makes ArrayList.remove throw.
	 */
	public void removeAttachment(int position) {
		Attachment attachment = (Attachment) mAttachments.remove(position);
		if (attachment != null) {
			mPager.invalidate();
			mAdapter.notifyDataSetChanged();
			// 删除附件
			if (null != mChangeLisenter) {
				mChangeLisenter.onRemoveAttachment(mAttachments);
			}
		}
	}

	private void initView(View view) {
		filePaths = new ArrayList<String>();
		mPager = (HListView) view.findViewById(R.id.pager);
		record_audio_btn = (Button) view.findViewById(R.id.record_audio_btn);
		audio_time_tx = (TextView) view.findViewById(R.id.audio_time_tx);
		record_time_tx = (TextView) view.findViewById(R.id.record_time_tx);
		wave_image = (ImageView) view.findViewById(R.id.wave_image);
		audio_end_close = (ImageView) view.findViewById(R.id.audio_end_close);
		audio_end_ok = (ImageView) view.findViewById(R.id.audio_end_ok);
		paly_audio_image = (ImageView) view.findViewById(R.id.paly_audio_image);
		audio_recording_ly = (RelativeLayout) view
				.findViewById(R.id.audio_recording_ly);
		audio_ly = (LinearLayout) view.findViewById(R.id.audio_ly);
		audio_end_ly = (LinearLayout) view.findViewById(R.id.audio_end_ly);

		view.findViewById(R.id.add_from_file_btn).setOnClickListener(this);
		view.findViewById(R.id.add_from_camera_btn).setOnClickListener(this);
		view.findViewById(R.id.add_from_gallery_btn).setOnClickListener(this);
		add_from_netdisk_btn = (Button) view.findViewById(R.id.add_from_netdisk_btn);
		add_from_netdisk_btn.setOnClickListener(this);
		Account mAccount = Preferences.getPreferences(getActivity()).getCurrentAccount();
		isHide_Disk(LibCommon.isOurHttpServer(mAccount));

		view.findViewById(R.id.add_from_audio_btn).setOnClickListener(this);
		view.findViewById(R.id.add_from_video_btn).setOnClickListener(this);

		paly_audio_image.setOnClickListener(this);
		audio_end_ok.setOnClickListener(this);
		audio_end_close.setOnClickListener(this);

		// Recording starts on press and stops on release of this button, rather than on a click.
		record_audio_btn.setOnTouchListener(onTouch);

		mPager.setOnItemClickListener(itemOnclick);
		mAdapter = new AttachmentAdapter(getActivity());
		mPager.setAdapter(mAdapter);
		// This second call overrides the one above, so only the 139 and Evledex checks decide the
		// button's visibility.
		isHide_Disk(LibCommon.is139Server(mAccount)
				|| LibCommon.isEvledexMail(mAccount));
	}
	
	/**
	 * Despite the name, true shows the net-disk button and false removes it from the layout.
	 */
	public void isHide_Disk(boolean ishide) {
		if (ishide) {
			add_from_netdisk_btn.setVisibility(View.VISIBLE);
		} else {
			add_from_netdisk_btn.setVisibility(View.GONE);
		}
	}

	public void addFromCamera() {
		// The temp file must exist before the camera starts, because its URI goes into
		// EXTRA_OUTPUT; when it can't be created, an error toast is shown and nothing is launched.
		mFile = AttachFileMaager.generateCameraTempFile();
		if (mFile == null) {
			UICommon.showShortToast(TipType.error,
					R.string.start_camera_fail, 0);
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
		startActivityForResult(intent, REQUEST_CODE_FROM_CAMERA);
	}

	private void addFromGallery() {
		Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
		startActivityForResult(intent, REQUEST_CODE_FROM_GALLERY);
	}

	private void addFromFile() {
		// The file chooser is opened only when external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileChooserActivity.chooseFileFromLocal(this, REQUEST_CODE_FROM_FILE);
		} else {
			UICommon.showShortToast(TipType.error, R.string.no_sdcard, 0);
		}
	}

	private void addFromNetdisk() {
		Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
		// Both branches open NetDiskActivity with the account credentials; only the is139Server
		// branch sets netdiskFlag 1 and omits serviceAddress, while the other passes the drive
		// base URL built from the email.
		if(LibCommon.is139Server(account)) {
			Intent intent = new Intent(getActivity(), NetDiskActivity.class);
			intent.putExtra("userName", account.getName());
			intent.putExtra("userEmail", account.getEmail());
			intent.putExtra("password", account.getPassword());
			intent.putExtra("flag",1);
			intent.putExtra("netdiskFlag", 1);
			startActivityForResult(intent, REQUEST_CODE_GET_NETWORK_URL);
		} else {
			Intent intent = new Intent(getActivity(), NetDiskActivity.class);
			String serviceAddress = LibCommon.getThinkDriveBaseUrl(account.getEmail());
			intent.putExtra("userName", account.getName());
			intent.putExtra("userEmail", account.getEmail());
			intent.putExtra("password", account.getPassword());
			intent.putExtra("serviceAddress", serviceAddress);
			intent.putExtra("flag", 1);
			intent.putExtra("netdiskFlag", 0);
			startActivityForResult(intent, REQUEST_CODE_GET_NETWORK_URL);
		}
	}

	// 录制视频
	private void addFromVideo() {
		Intent intent = new Intent(getActivity(), VideoRecordingActivity.class);
		startActivityForResult(intent, REQUEST_CODE_FROM_VIDEO);
	}

	// 录制语音
	private void addFromAudio() {
		// Toggles the whole audio panel and always resets it to its idle state, with the recording
		// view gone and the result row invisible but still taking space.
		if (audio_ly.getVisibility() == View.GONE) {
			audio_ly.setVisibility(View.VISIBLE);
		} else {
			audio_ly.setVisibility(View.GONE);
		}
		audio_recording_ly.setVisibility(View.GONE);
		audio_end_ly.setVisibility(View.INVISIBLE);
	}

	public ArrayList<Attachment> getAttachments() {
		return mAttachments;
	}

	public void addAttachment(Uri uri) {
		addAttachment(uri, null);
	}

	public void addHtmlAttachment(String name, String content, long size) {
		Attachment attachment = new Attachment();
		// HTML attachments have no URI, so the adapter shows a type icon chosen from the name
		// instead of a thumbnail.
		attachment.isForHtml = true;
		attachment.htmlContent = content;
		attachment.name = name;
		attachment.size = size;
		attachment.loaderId = ++mMaxLoaderId;
		addAttachmentView(attachment);
		initAttachmentInfoLoader(attachment);
	}

	public void addAttachment(Uri uri, String contentType) {
		Attachment attachment = new Attachment();
		// URI-only marks an attachment whose name, size and type the info loader has yet to fill
		// in.
		attachment.state = Attachment.LoadingState.URI_ONLY;
		attachment.uri = uri;
		attachment.contentType = contentType;
		attachment.loaderId = ++mMaxLoaderId;
		addAttachmentView(attachment);
		initAttachmentInfoLoader(attachment);
	}

	public void addAttachment(String url, NetDiskFileItem item) {
		if (item == null)
			return;
		Attachment attachment = new Attachment();
		attachment.isForHtml = true;

		// 生成htmlContent
		BigFilesInfos filesInfos = new BigFilesInfos();
		filesInfos.setChainUrl(url);
		filesInfos.setFileName(item.getName());
		// File size is narrowed to int for BigFilesInfos and BigFileInfo, but the attachment keeps
		// the full long size further down.
		filesInfos.setFileSize((int) item.getFileSize());
		filesInfos.setExpiredDate(item.getCreateTime());
		ArrayList<BigFileInfo> bigFileInfos = new ArrayList<BigFileInfo>();
		BigFileInfo bigFileInfo = new BigFileInfo();
		bigFileInfo.setChainUrl(url);
		bigFileInfo.setFileName(item.getName());
		bigFileInfo.setFileSize((int) item.getFileSize());
		bigFileInfo.setExpiredDate(item.getCreateTime());
		bigFileInfos.add(bigFileInfo);
		filesInfos.setInfos(bigFileInfos);

		// Casts the host to MessageCompose to reach its account, so this path only works when that
		// activity hosts the fragment.
		MessageCompose activity = (MessageCompose) getActivity();
		String content = MessageComposeUtil.genBigFileContents(activity,
				activity.mAccount, filesInfos);

		attachment.htmlContent = content;
		attachment.name = item.getName();
		attachment.size = item.getFileSize();
		attachment.loaderId = ++mMaxLoaderId;
		addAttachmentView(attachment);
		initAttachmentInfoLoader(attachment);
	}

	public void initAttachmentInfoLoader(Attachment attachment) {
		LoaderManager loaderManager = getLoaderManager();
		Bundle bundle = new Bundle();
		bundle.putParcelable(LOADER_ARG_ATTACHMENT, attachment);
		// LoaderManager.initLoader reuses any existing loader with the same id and ignores the new
		// arguments, which is why every call here is given an id not used before.
		loaderManager.initLoader(attachment.loaderId, bundle,
				mAttachmentInfoLoaderCallback);
	}

	public void initAttachmentContentLoader(Attachment attachment) {
		LoaderManager loaderManager = getLoaderManager();
		Bundle bundle = new Bundle();
		bundle.putParcelable(LOADER_ARG_ATTACHMENT, attachment);
		// Same pattern as the info loader, but the callback starts an AttachmentContentLoader.
		loaderManager.initLoader(attachment.loaderId, bundle,
				mAttachmentContentLoaderCallback);
	}

	/**
	 * The listener receives the live mAttachments list itself, not a copy.
	 */
	public void addAttachmentView(Attachment attachment) {
		mAttachments.add(attachment);
		mAdapter.notifyDataSetChanged();
		if (mChangeLisenter != null) {
			mChangeLisenter.onAddAttachment(mAttachments);
		}
	}

	private LoaderManager.LoaderCallbacks<Attachment> mAttachmentInfoLoaderCallback = new LoaderManager.LoaderCallbacks<Attachment>() {

		@Override
		public Loader<Attachment> onCreateLoader(int id, Bundle args) {
			Attachment attachment = args.getParcelable(LOADER_ARG_ATTACHMENT);
			return new AttachmentInfoLoader(getActivity(), attachment);
		}

		@Override
		public void onLoadFinished(Loader<Attachment> loader, Attachment data) {
			int loaderId = loader.getId();
			mAdapter.notifyDataSetChanged();
			if (mChangeLisenter != null) {
				mChangeLisenter.onAddAttachment(mAttachments);
			}
			// The finished info loader's id is still registered, so the content loader is given a
			// new id; reusing the old one would hand back the finished info loader.
			data.loaderId = ++mMaxLoaderId;
			initAttachmentContentLoader(data);
			// Destroying the finished loader by id keeps it from being redelivered, for example
			// after a configuration change.
			getLoaderManager().destroyLoader(loaderId);
		}

		@Override
		public void onLoaderReset(Loader<Attachment> loader) {
		}
	};

	private LoaderManager.LoaderCallbacks<Attachment> mAttachmentContentLoaderCallback = new LoaderManager.LoaderCallbacks<Attachment>() {

		@Override
		public Loader<Attachment> onCreateLoader(int id, Bundle args) {
			Attachment attachment = args.getParcelable(LOADER_ARG_ATTACHMENT);
			return new AttachmentContentLoader(getActivity(), attachment);
		}

		@Override
		public void onLoadFinished(Loader<Attachment> loader, Attachment data) {
			int loaderId = loader.getId();
			mAdapter.notifyDataSetChanged();
			// Content loading is the last stage, so this only refreshes the list and drops the
			// loader.
			getLoaderManager().destroyLoader(loaderId);
		}

		@Override
		public void onLoaderReset(Loader<Attachment> loader) {
		}
	};


	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A press counts as a double press when it comes less than 1000 ms after the last recorded
		// one. For example, last at 10000 and now 10400 gives 400, so true is returned and
		// lastClickTime stays 10000. Only a false result records the new time.
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	// 按住录音事件
	View.OnTouchListener onTouch = new View.OnTouchListener() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press filtered as a double press leaves the previous recorder objects and
				// panels untouched.
				if (isFastDoubleClick()) {
					break;
				} else {
					time = 0;
					recordAudioFilePath = getAudioPathName();
					// Each press gets a new mp3 path named after the current second, so a new
					// press does not overwrite the previous take under a different name.
					recorder = new MP3Recorder(recordAudioFilePath, 8000);
					recorder.setHandle(hander);
					record_audio_btn.setText("松开完成");
					audio_recording_ly.setVisibility(View.VISIBLE);
					audio_end_ly.setVisibility(View.GONE);

					// AudioRecorder2Mp3Util records to a raw file on external storage and writes
					// the mp3 to recordAudioFilePath; it also gets the handler, so it can post
					// messages to it.
					util = new AudioRecorder2Mp3Util(null,Environment.getExternalStorageDirectory() + "/Recorder2.raw", recordAudioFilePath, hander);
					util.startRecording();
				}
				break;
			case MotionEvent.ACTION_UP:
				try {
					// Setting the time on release as well means a new press within one second of
					// letting go is ignored.
					lastClickTime = System.currentTimeMillis();
					record_audio_btn.setText("重新录制");
					audio_recording_ly.setVisibility(View.GONE);
					audio_end_ly.setVisibility(View.VISIBLE);

					// Stops only if still recording; the timer's RECORDING_AUDIO case may already
					// have stopped it at the length limit.
					if(util.isRecording()){
						util.stopRecordingAndConvertFile();
						util.cleanFile(1);
						util.close();
					}
					
					// sendMessage only queues STOP_TIMER, so getMp3Length below still sees the
					// unreset time counter and can fall back to it if the file gives no duration.
					Message m = new Message();
					m.what = STOP_TIMER;
					hander.sendMessage(m);

					Message message = new Message();
					message.what = STOP_WAV;
					hander.sendMessage(message);

					mp3Length = Integer.valueOf(getMp3Length());
					audio_time_tx.setText(mp3Length + "秒");

				} catch (Exception e) {
					e.printStackTrace();
					hander.removeMessages(STOP_WAV);
					hander.sendEmptyMessage(STOP_TIMER);
					audio_end_ly.setVisibility(View.INVISIBLE);
					record_audio_btn.setText("按住录制");
				}
				break;
			default:
				break;
			}
			// Returning false lets the Button's own touch handling consume ACTION_DOWN, which is
			// what makes the matching ACTION_UP reach this listener.
			return false;
		}
	};

	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The only caller of startRecord shown here; the one-second counting starts only when
			// this message is handled.
			case RECORD_AUDIO_START:
				startRecord();
				break;
			case PLAYING_AUDIO:
				audio_time_tx.setText(msg.arg1 + "s");
				break;
			// Posted by the timer once the recording reaches its limit; it stops recording as a
			// finger release would and shows the result row.
			case RECORDING_AUDIO:
				try {
					if (util != null && util.isRecording()) {
						util.stopRecordingAndConvertFile();
						util.cleanFile(1);
						util.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				audio_recording_ly.setVisibility(View.GONE);
				audio_end_ly.setVisibility(View.VISIBLE);
				break;
			case RECORD_AUDIO_END:
				audio_recording_ly.setVisibility(View.VISIBLE);
				audio_end_ly.setVisibility(View.GONE);
				// The label reads the time field directly rather than msg.arg1; the timer
				// increments the field after posting, so the label can show a value one higher
				// than the arg1 that was sent.
				record_time_tx.setText(time + "s");
				break;
			case UPDATE_WAV:
				int amplitude = msg.arg1; // 震幅值
				// Maps amplitude to one of five wave images. For example, 54 gives amp2 and 61
				// gives amp5; exactly 50, or 0 and below, matches no branch and leaves the current
				// image.
				if (0 < amplitude && amplitude < 50) {
					wave_image.setImageResource(R.drawable.transparent);
				} else if (50 < amplitude && amplitude < 53) {
					wave_image.setImageResource(R.drawable.amp1);
				} else if (53 <= amplitude && amplitude < 55) {
					wave_image.setImageResource(R.drawable.amp2);
				} else if (55 <= amplitude && amplitude < 57) {
					wave_image.setImageResource(R.drawable.amp3);
				} else if (57 <= amplitude && amplitude < 60) {
					wave_image.setImageResource(R.drawable.amp4);
				} else if (60 <= amplitude) {
					wave_image.setImageResource(R.drawable.amp5);
				}
				break;
			case STOP_WAV:
				audio_recording_ly.setVisibility(View.GONE);
				audio_end_ly.setVisibility(View.VISIBLE);
				break;
			case PLAYING_AUDIO_END:
				// Playback has counted mp3Length down to zero, so it is reread from the file
				// before the play timer and its task are cancelled.
				mp3Length = Integer.valueOf(getMp3Length());
				audio_time_tx.setText(mp3Length + "s");
				if (playTimer != null) {
					playTimer.cancel();
					playTimer = null;
				}
				if (palyTask != null) {
					palyTask.cancel();
					palyTask = null;
				}
				break;
			case STOP_TIMER:
				// Takes the same lock as the timer task, so a tick cannot run halfway through
				// while the timer is being cancelled and time reset.
				synchronized (AttachMentFragment.this) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (recordAudioTask != null) {
						recordAudioTask.cancel();
						recordAudioTask = null;
					}
					time = 0;
				}
				record_time_tx.setText(time + "s");
				break;
			}
		}
	};

	public void startRecord() {
		synchronized (AttachMentFragment.this) {
			// Any earlier timer is cancelled first, and the counter restarts from 0, so only one
			// counting task runs.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (time > 0) {
				time = 0;
			}
			timer = new Timer(true);
			recordAudioTask = new TimerTask() {
				@Override
				public void run() {
					synchronized (AttachMentFragment.this) {
						// A task replaced by a later startRecord or cleared by STOP_TIMER returns
						// at once instead of posting stale ticks.
						if (recordAudioTask != this) {
							return;
						}
						if (time >= 120) {
							// Cancelling from inside the task stops further ticks; recordAudioTask
							// is left set, and STOP_TIMER clears it later.
							timer.cancel();
							timer = null;
							Message m = new Message();
							m.what = RECORDING_AUDIO;
							hander.sendMessage(m);
						} else {
							Message m = new Message();
							m.what = RECORD_AUDIO_END;
							m.arg1 = time;
							hander.sendMessage(m);
						}
						time += 1;
					}
				}
			};

			// The first tick comes after 1 s and the rest every 1 s, so time counts seconds. At 120
			// ticks the timer stops itself and the end panel is shown.
			timer.schedule(recordAudioTask, 1000, 1000);
		}
	}

	@SuppressLint("NewApi")
	private String getMp3Length() {
		String date = "";
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		try {
			if (!StringUtils.isNullOrEmpty(recordAudioFilePath)) {
				File file = new File(recordAudioFilePath);
				// Files of 2000 bytes or less are not probed for a duration, so date stays empty
				// and the time counter is used instead.
				if (file.isFile() && 2000 < file.length()) {
					metaRetriever.setDataSource(recordAudioFilePath);
					String duration = metaRetriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					// The duration in milliseconds is converted to whole seconds. For example,
					// 75300 ms gives 75300 / 1000 = 75.
					date = String.valueOf(Long.parseLong(duration) / 1000);
				}
			}
		} finally {
			try {
				metaRetriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Fallback example: no usable file after 7 ticks leaves time at 7, so "7" is returned.
		if (StringUtils.isNullOrEmpty(date)) {
			date = time + "";
		}
		return date;
	}

	private void playAudio() {
		// Any previous player is released before a new one is created, so only one MediaPlayer is
		// held at a time.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// A length of 0, either from a short take or because the countdown has not yet been
		// reloaded, shows the too-short toast instead of playing.
		if (mp3Length > 0) {
			mediaPlayer = MediaPlayer.create(getActivity(),
					Uri.parse("file://" + recordAudioFilePath));
			// MediaPlayer.create returns null when the file can't be opened, which is reported as
			// the same too-short message.
			if (mediaPlayer == null) {
				UICommon.showShortToast(TipType.info, "录音太短", 0);
				return;
			}

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the player is released and isPlay cleared, so the next tap on
					// the play image goes to playAudio again.
					mediaPlayer.release();
					paly_audio_image.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.audio_play));
					isPlay = false;
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					paly_audio_image.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.audio_play));
					isPlay = false;
					return false;
				}
			});

			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// isPlay and the pause image are set, and the one-second countdown of mp3Length
			// starts, together with playback.
			mediaPlayer.start();
			isPlay = true;
			paly_audio_image.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.audio_play_paused));
			initPlayTimer();
		} else {
			UICommon.showShortToast(TipType.info, "录音太短", 0);
		}
	}

	@SuppressWarnings("deprecation")
	private void pauseAudio() {
		if (mediaPlayer != null) {
			// While playing and not paused, this pauses and stops the countdown; otherwise it
			// resumes and restarts it. mp3Length is not reset, so the countdown continues from the
			// seconds left.
			if (!isPaused && isPlay) {
				mediaPlayer.pause();
				paly_audio_image.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.audio_play));
				pausePlayTimer();
			} else {
				mediaPlayer.start();
				paly_audio_image.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.audio_play_paused));
				isPlay = true;
				initPlayTimer();
			}
			// The flip happens after the branch, so pausePlayTimer above still sees the old
			// isPaused value.
			isPaused = isPaused ? false : true;
		}
	}

	private void initPlayTimer() {
		// A running countdown is cancelled first, so resuming never leaves two timers decrementing
		// mp3Length.
		if (playTimer != null) {
			playTimer.cancel();
		}
		playTimer = new Timer(true);
		palyTask = new TimerTask() {

			@Override
			public void run() {
				// Counts down once per second. For example, mp3Length 3 posts 2, 1 and 0 on the
				// first three ticks, and the fourth tick posts PLAYING_AUDIO_END.
				if (mp3Length > 0) {
					mp3Length -= 1;
					Message m = new Message();
					m.what = PLAYING_AUDIO;
					m.arg1 = mp3Length;
					hander.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = PLAYING_AUDIO_END;
					hander.sendMessage(m);
				}
			}
		};

		playTimer.schedule(palyTask, 1000, 1000);
	}

	private void pausePlayTimer() {
		// Called only from pauseAudio's pause branch, where this same condition holds, so it
		// cancels the countdown and clears both references.
		if (!isPaused && isPlay) {
			if (playTimer != null) {
				playTimer.cancel();
				playTimer = null;
			}
			if (palyTask != null) {
				palyTask.cancel();
				palyTask = null;
			}
		} else {
			initPlayTimer();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getAudioPathName() {
		// The name is "temp" plus the current second in the pattern yyyy-MM-dd_HH_mm_ss plus
		// ".mp3", inside the app's audio and video folder; two presses within the same second
		// produce the same path.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
		String name = FileUtil.getAudioVedioPath(getActivity()) + File.separator + "temp"
				+ df.format(new Date()) + ".mp3";
		return name;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// The playback countdown and player are released here; cancelling the timer keeps ticks
		// from posting to a destroyed fragment.
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers are ignored; each request code below reads the extras its own picker
		// returns.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FROM_CAMERA:
				// A data URI is preferred when the camera returns one; otherwise the photo is
				// taken from the file passed as EXTRA_OUTPUT.
				if (data != null && data.getData() != null) {
					addAttachment(data.getData());
				} else if (mFile != null) {
					addAttachment(Uri.fromFile(mFile));
					mChangeLisenter.onChangeStatic();
				}
				break;
			case REQUEST_CODE_FROM_GALLERY:
				if (data != null) {
					ArrayList<String> file = (ArrayList<String>) data
							.getSerializableExtra("ChooseImg");
					if (file != null && file.size() != 0) {
						for (String url : file) {
							addAttachment(Uri.parse("file://" + url));
							mChangeLisenter.onChangeStatic();
						}
					}
				}
				break;
			case REQUEST_CODE_FROM_FILE:
				if (data != null && data.getData() != null) {
					addAttachment(data.getData());
					mChangeLisenter.onChangeStatic();
				}
				break;
			case REQUEST_CODE_GET_NETWORK_URL:
				if (data != null) {
					// The net disk returns a shared link under "url" and the file item under
					// "item"; addAttachment ignores the result when the item is null.
					String url = data.getStringExtra("url");
					NetDiskFileItem item = data
							.getParcelableExtra("item");
					addAttachment(url, item);
					mChangeLisenter.onChangeStatic();
				}
				break;
			case REQUEST_CODE_FROM_VIDEO:
				// The recorder returns the local mp4 path under "mp4Url".
				String mp4Url = (String) data.getSerializableExtra("mp4Url");
				if (mp4Url != null) {
					addAttachment(Uri.parse("file://" + mp4Url));
					mChangeLisenter.onChangeStatic();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_from_gallery_btn:
			addFromGallery();
			break;
		case R.id.add_from_camera_btn:
			addFromCamera();
			break;
		case R.id.add_from_file_btn:
			addFromFile();
			break;
		case R.id.add_from_netdisk_btn:
			addFromNetdisk();
			break;
		case R.id.add_from_audio_btn:
			addFromAudio();
			break;
		case R.id.add_from_video_btn:
			addFromVideo();
			break;
		// The recording file is deleted and the panel reset to its idle state, so a later press
		// starts over.
		case R.id.audio_end_close:
			// 放弃录音
			FileUtil.delete(recordAudioFilePath);
			audio_recording_ly.setVisibility(View.GONE);
			audio_end_ly.setVisibility(View.INVISIBLE);
			record_audio_btn.setText("按住录制");
			break;
		case R.id.paly_audio_image:
			// isPlay stays true while paused, so taps after the first go to pauseAudio, which
			// alternates between pause and resume.
			if (isPlay) {
				pauseAudio();
			} else {
				playAudio();
			}
			break;
		case R.id.audio_end_ok:
			// 将录音添加为附件
			filePaths.add(recordAudioFilePath);
			addAttachment(Uri.parse("file://" + recordAudioFilePath));
			mChangeLisenter.onChangeStatic();
			// The panel is visible at this point, so the toggle hides it.
			addFromAudio();
			break;
		default:
			break;
		}
	}

	AdapterView.OnItemClickListener itemOnclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only image attachments open a preview; tapping any other type does nothing.
			Attachment attachment = mAttachments.get(position);
			if (CompressManager.isImgAttachment(attachment)) {
				ArrayList<Attachment> tempList = new ArrayList<Attachment>();
				int index = 0;
				int len = mAttachments.size();
				// Maps the tapped position into the image-only list. For example, with image,
				// document, image, tapping position 2 sees one image already collected, so index
				// is 1.
				for (int i = 0; i < len; i++) {
					Attachment attachment1 = mAttachments.get(i);
					if (i == position) {
						index = tempList.size();
					}
					if (CompressManager.isImgAttachment(attachment1)) {
						tempList.add(attachment1);
					}
				}
				AttachmentPreviewActivity.startAttachmentPreviewActivity(
						getActivity(), tempList, index);
			}
		}
	};

	public class AttachmentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AttachmentAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts mAttachments directly, so callers must call notifyDataSetChanged after
			// changing that list.
			return mAttachments == null ? 0 : mAttachments.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Attachment mAttachment = mAttachments.get(position);
			int count = mAttachments.size();
			ViewHolder holder = new ViewHolder();
			// A fresh view is inflated on every call and convertView is ignored, so the sizing
			// below always works on an unmeasured view.
			convertView = mInflater.inflate(R.layout.attach_content_non_fragment, parent, false);
			holder.itemzone = (RelativeLayout) convertView.findViewById(R.id.itemzone);
			holder.delimg = (ImageView) convertView.findViewById(R.id.delete);

			holder.delimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read back from the tag at click time rather than captured,
					// and the tag is set below to the row's position.
					int position = (Integer) v.getTag();
					removeAttachment(position);
				}
			});

			holder.attachTypeImg = (ImageView) convertView
					.findViewById(R.id.attact_type_img);
			holder.attachTitleTxt = (TextView) convertView
					.findViewById(R.id.attach_title_text);
			holder.attachSizeTxt = (TextView) convertView
					.findViewById(R.id.attach_size_text);
			convertView.setTag(holder);

			holder.delimg.setTag(position);
			int imgWidth;
			int imgHeight;
			int height;

			// Row width depends on how many attachments there are. With a screen 1080 px wide: one
			// row is 1080, with an image 568 wide and 369 high, because the unmeasured height of 0
			// falls back to the width. Two rows are 540 each, with images 486 by 291. Three or
			// more rows are 480 each, with images 400 by 320.
			if (1 == count) {
				AbsHListView.LayoutParams params = (AbsHListView.LayoutParams) convertView.getLayoutParams();
				params.width = screenWidth;
				convertView.setLayoutParams(params);

				imgWidth = (int) (params.width / 1.9f);
				height = convertView.getMeasuredHeight();
				if (height == 0) {
					height = imgWidth;
				}
				imgHeight = (int) (height * 0.65f);
			} else if (2 == count) {
				AbsHListView.LayoutParams params = (AbsHListView.LayoutParams) convertView.getLayoutParams();
				params.width = screenWidth / 2;
				convertView.setLayoutParams(params);

				imgWidth = (int) (params.width * 0.9f);
				height = convertView.getMeasuredHeight();
				if (height == 0) {
					height = imgWidth;
				}
				imgHeight = (int) (height * 0.6f);
			} else {
				AbsHListView.LayoutParams params = (AbsHListView.LayoutParams) convertView.getLayoutParams();
				params.width = (int) (screenWidth * 2 / 4.5f);
				convertView.setLayoutParams(params);

				imgWidth = (int) (params.width / 1.2f);
				imgHeight = (int) (imgWidth * 0.8f);
			}
			ViewGroup.LayoutParams para = holder.attachTypeImg.getLayoutParams();
			para.width = imgWidth;
			para.height = imgHeight;
			holder.attachTypeImg.setLayoutParams(para);

			String strUri = "";
			if (mAttachment.uri != null) {
				try {					
					strUri = URLDecoder.decode(mAttachment.uri.toString(), "UTF-8");
				} catch (Exception e) {
					;
				}

				// Ordinary URIs are loaded as thumbnails, and the type icon picked from the last
				// path segment stands in while loading, for an empty URI, and on failure.
				if(!(strUri!=null&&strUri.startsWith("bigfile://"))) {
					int imgres = UICommon.getAttachBigIconResource(mAttachment.uri.getLastPathSegment());
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showStubImage(imgres)
							.showImageForEmptyUri(imgres)
							.showImageOnFail(imgres)
							.cacheInMemory().imageScaleType(ImageScaleType.NONE)
							.bitmapConfig(Bitmap.Config.RGB_565).build();
					String path = mAttachment.uri.toString();
					ImageLoader.getInstance().displayImage(path, holder.attachTypeImg, options);
				}
			}
			// Net-disk links and attachments without a URI get a static type icon chosen from the
			// attachment name.
			if(mAttachment.uri==null || (strUri!=null&&strUri.startsWith("bigfile://"))){				
				holder.attachTypeImg.setBackgroundResource(UICommon.getAttachBigIconResource(mAttachment.name));
			}
				
			String name = mAttachment.name;

			if (name == null) {
				name = "";
			}

			// Names containing "?=" are treated as MIME encoded-words and decoded; when decoding
			// fails, the raw name is shown.
			if (name.contains("?=")) {
				try {
					name = MimeUtility.decodeText(name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			holder.attachTitleTxt.setText(name);
			holder.attachSizeTxt.setText(AttachmentType.getSize(mAttachment.size));

			return convertView;
		}
	}

	/**
	 * Implemented by the host activity to hear about list changes. onChangeStatic is called after
	 * every attachment added from a picker or the recorder, except a camera result that returns a
	 * data URI.
	 */
	public interface OnAttachChangeLisenter {
		// 移除附件
		public void onRemoveAttachment(ArrayList<Attachment> attachments);

		// 添加附件
		public void onAddAttachment(ArrayList<Attachment> attachments);

		// 切换附件栏三角
		public void onAttachClick();

		void addVideoLayShow();
		
		void onChangeStatic();
	}
}
