package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Records a voice note from the microphone with the platform's recorder into the raw file, and
 * on stop makes it the note's file. While it records it tells the handler the loudness (in dB,
 * 0 to about 90) five times a second.
 */
public class AudioRecorder2Mp3Util {

	public static final int UPDATE_WAV = 9524;
	public static final int RECORD_AUDIO_START = 9527;

	/** cleanFile: the raw recording, the note's file, or both. */
	public static final int RAW = 1;
	public static final int MP3 = 2;

	private final String rawPath;
	private final String mp3Path;
	private final Handler handler;
	private MediaRecorder recorder;
	private Timer levelTimer;
	private volatile boolean recording;

	public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path, Handler handler) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
		this.handler = handler;
	}

	/** Starts recording; false when the microphone can't be had. */
	public boolean startRecording() {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder.setOutputFile(rawPath);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			close();
			return false;
		}
		recording = true;
		handler.sendEmptyMessage(RECORD_AUDIO_START);
		levelTimer = new Timer(true);
		levelTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (AudioRecorder2Mp3Util.this) {
					MediaRecorder current = recorder;
					if (recording && current != null) {
						int amplitude = current.getMaxAmplitude();
						Message msg = handler.obtainMessage(UPDATE_WAV);
						msg.arg1 = amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
						handler.sendMessage(msg);
					}
				}
			}
		}, 200, 200);
		return true;
	}

	public boolean isRecording() {
		return recording;
	}

	/** Stops recording and puts what was recorded at the note's path. */
	public synchronized void stopRecordingAndConvertFile() {
		recording = false;
		if (levelTimer != null) {
			levelTimer.cancel();
			levelTimer = null;
		}
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// nothing was recorded
			}
			recorder.release();
			recorder = null;
		}
		File raw = new File(rawPath);
		if (raw.exists()) {
			File mp3 = new File(mp3Path);
			mp3.delete();
			raw.renameTo(mp3);
		}
	}

	/** Deletes the raw recording (RAW), the note's file (MP3), or both (RAW | MP3). */
	public void cleanFile(int which) {
		if ((which & RAW) != 0) {
			new File(rawPath).delete();
		}
		if ((which & MP3) != 0) {
			new File(mp3Path).delete();
		}
	}

	/** Lets go of the recorder. */
	public synchronized void close() {
		recording = false;
		if (levelTimer != null) {
			levelTimer.cancel();
			levelTimer = null;
		}
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
