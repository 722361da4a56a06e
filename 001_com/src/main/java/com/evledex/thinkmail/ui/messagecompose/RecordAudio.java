/*
 * Runs press-and-hold voice recording for the message composer. Pressing the button starts an
 * AudioRecorder2Mp3Util that writes to a timestamped mp3 path. Releasing stops and converts the
 * file and shows its length in seconds. The end panel can then play or pause the file, discard it,
 * or pass its path to RecordEnd. Timer threads and the recorder objects talk to the UI only
 * through the handler field, whose messages run in order on the thread that built this object. A
 * one-second counter ends recording at 120 ticks, and a second timer counts down the shown seconds
 * during playback. initView must run before any touch, since it creates filePaths and attaches the
 * listeners.
 */
package com.evledex.thinkmail.ui.messagecompose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.ui.attachment.AudioRecorder2Mp3Util;
import com.evledex.thinkmail.ui.attachment.MP3Recorder;
import com.evledex.thinkmail.ui.upgrade.FileUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordAudio {
	public static String TAG = "RecordAudio";
	private Context mContext;
	/**
	 * Message codes handled by the handler: RECORDING_AUDIO is posted when the counter hits its
	 * limit, RECORD_AUDIO_END on every earlier tick.
	 */
	private final int RECORDING_AUDIO = 6;
	private final int RECORD_AUDIO_END = 7;
	private final int UPDATE_WAV = 9524;
	public final int STOP_WAV = 9525;
	public final int RECORD_AUDIO_START = 9527;
	public final int PLAYING_AUDIO = 9526;
	public final int PLAYING_AUDIO_END = 9528;
	public final int STOP_TIMER = 9529;

	private Timer timer;
	private TimerTask recordAudioTask;

	private List<String> filePaths;
	/**
	 * Seconds counted by the record timer; reads and writes that must match the timer thread are
	 * done while synchronized on this object.
	 */
	public ArrayList<Attachment> mAttachments;

	private MediaPlayer mediaPlayer;

	private Timer playTimer;
	private TimerTask palyTask;

	private LinearLayout audio_ly;
	private LinearLayout audio_end_ly;
	private RelativeLayout audio_recording_ly;
	private Button record_audio_btn;
	private TextView audio_time_tx;
	private TextView record_time_tx;
	private ImageView wave_image;
	private ImageView paly_audio_image;
	private ImageView audio_end_close;
	private ImageView audio_end_ok;
	private MP3Recorder recorder;
	private AudioRecorder2Mp3Util util = null;

	private int time = 0;
	public int mMaxLoaderId = 0;
	/**
	 * Recording length in seconds; during playback it is also used as the countdown and is
	 * recomputed when the countdown ends.
	 */
	public int mp3Length = 0;
	public String recordAudioFilePath;

	private RecordEnd recordEnd;

	private boolean isPlay = false;
	private boolean isPaused = false;

	/**
	 * Static, so the one-second press window is shared across all instances.
	 */
	private static long lastClickTime;

	public RecordAudio(Context mContext, LinearLayout audio_ly,
			LinearLayout audio_end_ly, RelativeLayout audio_recording_ly,
			Button record_audio_btn, TextView audio_time_tx,
			TextView record_time_tx, ImageView wave_image,
			ImageView paly_audio_image, ImageView audio_end_close,
			ImageView audio_end_ok, RecordEnd recordEnd) {
		this.mContext = mContext;
		this.audio_ly = audio_ly;
		this.audio_end_ly = audio_end_ly;
		this.audio_recording_ly = audio_recording_ly;
		this.record_audio_btn = record_audio_btn;
		this.audio_time_tx = audio_time_tx;
		this.record_time_tx = record_time_tx;
		this.wave_image = wave_image;
		this.paly_audio_image = paly_audio_image;
		this.audio_end_close = audio_end_close;
		this.audio_end_ok = audio_end_ok;
		this.recordEnd = recordEnd;
	}

	public void initView() {
		filePaths = new ArrayList<String>();

		paly_audio_image.setOnClickListener(onClick);
		audio_end_ok.setOnClickListener(onClick);
		audio_end_close.setOnClickListener(onClick);
		record_audio_btn.setOnTouchListener(onTouch);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.audio_end_close:// 重新录制
				// Discarding deletes the file and returns the panels and button to their initial
				// state.
				FileUtil.delete(recordAudioFilePath);
				audio_recording_ly.setVisibility(View.GONE);
				audio_end_ly.setVisibility(View.INVISIBLE);
				record_audio_btn.setText("按住录制");
				break;

			case R.id.paly_audio_image:
				if (isPlay) {
					pauseAudio();
				} else {
					playAudio();
				}
				break;
			case R.id.audio_end_ok:// 录制结束
				// Each confirmed path is kept in filePaths and handed to the listener.
				filePaths.add(recordAudioFilePath);
				recordEnd.recordOk(recordAudioFilePath);
				break;
			default:
				break;
			}
		}
	};

	private View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 按下
				// A press within 1000 ms of the last accepted press or release is ignored.
				if (!isFastDoubleClick()) {
					time = 0;
					recordAudioFilePath = getAudioPathName();
					recorder = new MP3Recorder(recordAudioFilePath, 8000);
					recorder.setHandle(hander);

					record_audio_btn.setText("松开完成");
					audio_recording_ly.setVisibility(View.VISIBLE);
					audio_end_ly.setVisibility(View.GONE);

					// Audio is first captured to a raw file in the external storage root, then
					// converted into recordAudioFilePath when recording stops.
					util = new AudioRecorder2Mp3Util(null,
							Environment.getExternalStorageDirectory()
									+ "/Recorder2.raw", recordAudioFilePath,
							hander);
					util.startRecording();
				}

				break;
			case MotionEvent.ACTION_UP:// 松开
				try {
					// Stamping the release time means a new press within one second of release is
					// ignored.
					lastClickTime = System.currentTimeMillis();
					record_audio_btn.setText("重新录制");
					audio_recording_ly.setVisibility(View.GONE);
					audio_end_ly.setVisibility(View.VISIBLE);

					// If no press has been accepted yet, util is null, and the exception goes to
					// the catch block, which resets the panel.
					if (util.isRecording()) {
						util.stopRecordingAndConvertFile();
						util.cleanFile(1);
						util.close();
					}

					// Both messages are only queued, so time still holds the recorded count when
					// getMp3Length needs it as a fallback below.
					Message msg = new Message();
					msg.what = STOP_TIMER;
					hander.sendMessage(msg);

					Message message = new Message();
					message.what = STOP_WAV;
					hander.sendMessage(message);

					// getMp3Length returns whole seconds as a string, e.g. 4500 ms of metadata
					// gives "4".
					mp3Length = Integer.valueOf(getMp3Length());

					audio_time_tx.setText(mp3Length + "秒");
				} catch (Exception e) {
					e.printStackTrace();
					// The queued STOP_WAV is removed so it cannot show the end panel again after
					// this block hides it.
					hander.removeMessages(STOP_WAV);
					hander.sendEmptyMessage(STOP_TIMER);
					audio_end_ly.setVisibility(View.INVISIBLE);
					record_audio_btn.setText("按住录制");
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the button still gets its normal
			// touch handling.
			return false;
		}
	};

	Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// At the length limit the recording is stopped and converted just as on release.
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
			case UPDATE_WAV:
				int level = msg.arg1;
				// Levels map to five amplitude images, e.g. 52 gives amp1 and 58 gives amp4; a
				// level of exactly 50, or 0 and below, matches no branch and leaves the image
				// unchanged.
				if (0 < level && level < 50) {
					wave_image.setImageResource(R.drawable.transparent);
				} else if (50 < level && level < 53) {
					wave_image.setImageResource(R.drawable.amp1);
				} else if (level >= 53 && level < 55) {
					wave_image.setImageResource(R.drawable.amp2);
				} else if (level >= 55 && level < 57) {
					wave_image.setImageResource(R.drawable.amp3);
				} else if (level >= 57 && level < 60) {
					wave_image.setImageResource(R.drawable.amp4);
				} else if (level >= 60) {
					wave_image.setImageResource(R.drawable.amp5);
				}
				break;
			case STOP_WAV:
				audio_recording_ly.setVisibility(View.GONE);
				audio_end_ly.setVisibility(View.VISIBLE);
				break;
			case RECORD_AUDIO_START:
				startRecord();
				break;
			case RECORD_AUDIO_END:
				audio_recording_ly.setVisibility(View.VISIBLE);
				audio_end_ly.setVisibility(View.GONE);
				// Shows the shared counter at handling time, not msg.arg1.
				record_time_tx.setText(time + "s");
				break;
			case PLAYING_AUDIO:
				audio_time_tx.setText(msg.arg1 + "s");
				break;
			case PLAYING_AUDIO_END:
				// When the countdown ends, the shown length is restored to the full recording
				// length and the play timer is stopped.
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
				// Locks the same monitor as the timer task, so a tick already waiting sees
				// recordAudioTask cleared and does nothing.
				synchronized (RecordAudio.this) {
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
				record_time_tx.setText("0s");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The first tick comes after 1 s and later ticks every 1 s. Tick k shows counter k. The tick
	 * that sees 120 (about 121 s in) cancels the timer and posts RECORDING_AUDIO.
	 */
	public void startRecord() {
		// The handler is passed to the recorder objects; this only runs when a RECORD_AUDIO_START
		// message reaches it.
		synchronized (RecordAudio.this) {
			// Any earlier counter is cancelled so only one timer ticks at a time.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (time > 0) {
				time = 0;
			}
			// A daemon timer thread does not keep the process alive.
			timer = new Timer(true);
			recordAudioTask = new TimerTask() {

				@Override
				public void run() {
					synchronized (RecordAudio.this) {
						// A tick from a task that has been replaced or cleared exits without
						// posting.
						if (recordAudioTask != this) {
							return;
						}
						if (time >= 120) {// 计数达到120时结束录制
							// Only the timer is dropped here; recordAudioTask is cleared later by
							// STOP_TIMER.
							timer.cancel();
							timer = null;

							Message message = new Message();
							message.what = RECORDING_AUDIO;
							hander.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = RECORD_AUDIO_END;
							message.arg1 = time;
							hander.sendMessage(message);
						}
						time++;
					}
				}
			};
			timer.schedule(recordAudioTask, 1000, 1000);
		}
	}

	@SuppressLint("NewApi")
	private String getMp3Length() {
		String time = "";
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		try {
			if (!StringUtils.isNullOrEmpty(recordAudioFilePath)) {
				File file = new File(recordAudioFilePath);
				// Files of 2000 bytes or less skip the metadata read and fall through to the
				// counted seconds.
				if (file.isFile() && 2000 < file.length()) {
					metaRetriever.setDataSource(recordAudioFilePath);
					String duration = metaRetriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					// Milliseconds are truncated to whole seconds, e.g. 2999 ms gives "2".
					time = String.valueOf(Long.parseLong(duration) / 1000);
				}
			}
		} finally {
			try {
				metaRetriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If no duration was read, the counter is used instead, e.g. "" plus 7 gives "7".
		if (StringUtils.isNullOrEmpty(time)) {
			time = time + this.time;
		}
		return time;
	}

	private void playAudio() {
		// Any earlier player is released before a new one is created.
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
		// A length of 0 means nothing playable was recorded, so a "too short" toast is shown.
		if (mp3Length > 0) {
			mediaPlayer = MediaPlayer.create(mContext,
					Uri.parse("file://" + recordAudioFilePath));
			// MediaPlayer.create returns null when the file cannot be opened.
			if (mediaPlayer == null) {
				UICommon.showShortToast(TipType.info, "录音太短", 0);
				return;
			}
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.release();
							paly_audio_image.setImageDrawable(mContext
									.getResources().getDrawable(
											R.drawable.audio_play));
							// With isPlay false, the next click on the image goes to playAudio and
							// starts a fresh player.
							isPlay = false;
						}
					});
			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							paly_audio_image.setImageDrawable(mContext
									.getResources().getDrawable(
											R.drawable.audio_play));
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

			mediaPlayer.start();
			isPlay = true;
			paly_audio_image.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.audio_play_paused));
			// Starts the countdown of the shown seconds from mp3Length.
			initPlayTimer();
		} else {
			UICommon.showShortToast(TipType.info, "录音太短", 0);
		}
	}

	private void pauseAudio() {
		if (mediaPlayer != null) {
			// isPlay stays true after a pause, so isPaused decides the branch: playing with
			// isPaused false pauses, and the next click resumes because isPaused is then true.
			if (isPaused || !isPlay) {
				mediaPlayer.start();
				paly_audio_image.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.audio_play_paused));
				isPlay = true;
				initPlayTimer();
			} else {
				mediaPlayer.pause();
				paly_audio_image.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.audio_play));
				// Here isPaused is still false and isPlay true, so pausePlayTimer cancels the
				// countdown.
				pausePlayTimer();
			}
			// Toggles isPaused after each action.
			isPaused = ((!isPaused) ? true : false);
		}
	}

	private void initPlayTimer() {
		// Replaces any running countdown so only one timer changes mp3Length.
		if (playTimer != null) {
			playTimer.cancel();
		}
		playTimer = new Timer(true);
		palyTask = new TimerTask() {

			@Override
			public void run() {
				// E.g. with mp3Length 3, the ticks show 2, 1 and 0, and the next tick posts the
				// end message, which restores the full length.
				if (mp3Length > 0) {
					mp3Length--;
					Message msg = new Message();
					msg.what = PLAYING_AUDIO;
					msg.arg1 = mp3Length;
					hander.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = PLAYING_AUDIO_END;
					hander.sendMessage(msg);
				}
			}
		};
		playTimer.schedule(palyTask, 1000, 1000);
	}

	private void pausePlayTimer() {
		if (isPaused || !isPlay) {
			initPlayTimer();
		} else {
			if (playTimer != null) {
				playTimer.cancel();
				playTimer = null;
			}
			if (palyTask != null) {
				palyTask.cancel();
				palyTask = null;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getAudioPathName() {
		// Names differ only by the second, so two recordings started in the same second share one
		// path.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
		String attachmentThumbnailFileName = FileUtil.getAudioVedioPath(mContext)
				+ File.separator + "temp" + df.format(new Date()) + ".mp3";
		return attachmentThumbnailFileName;
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A gap of 999 ms counts as a fast repeat and 1000 ms does not; a zero or negative gap,
		// such as after the clock is set back, also counts as not fast.
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Receives the path of each recording the user confirms.
	 */
	public interface RecordEnd {
		public void recordOk(String recordAudioFilePath);
	}
}
