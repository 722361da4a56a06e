package com.evledex.thinkmail.ui.attachment;

import android.os.Handler;

/**
 * The settings of one voice recording: the file it goes to, its sample rate, and the handler
 * that hears how it goes. The recording itself is made by AudioRecorder2Mp3Util.
 */
public class MP3Recorder {

	private final String filePath;
	private final int sampleRate;
	private Handler handler;

	public MP3Recorder(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}
}
