package com.evledex.thinkmail.lib.forward;

/** Hears how far an upload of HttpFileUploadUtil has come. */
public interface FileUploadListener {
	void onProgress(long sent, long total);
}
