package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.evledex.thinkmail.lib.Attachment;

import cn.evledex.library.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes an attachment's content readable while the mail is written: a file of the device stays
 * where it is; the content of another Uri (a gallery or another app's) is copied into the app's
 * cache, and the attachment then points at the copy.
 */
public class AttachmentContentLoader extends AsyncTaskLoader<Attachment> {

	private final Attachment mAttachment;

	public AttachmentContentLoader(Context context, Attachment attachment) {
		super(context);
		mAttachment = attachment;
	}

	@Override
	protected void onStartLoading() {
		if (mAttachment.state == Attachment.LoadingState.COMPLETE) {
			deliverResult(mAttachment);
		} else {
			forceLoad();
		}
	}

	@Override
	public Attachment loadInBackground() {
		Uri uri = mAttachment.uri;
		if (uri != null && !"file".equals(uri.getScheme())) {
			File copy = new File(getContext().getCacheDir(), "attachment" + mAttachment.loaderId + "_" + mAttachment.name);
			try {
				InputStream in = getContext().getContentResolver().openInputStream(uri);
				OutputStream out;
				try {
					out = new FileOutputStream(copy);
				} catch (IOException | RuntimeException e) {
					in.close();
					throw e;
				}
				try {
					FileUtil.copy(in, out);
				} finally {
					in.close();
					out.close();
				}
				mAttachment.uri = Uri.fromFile(copy);
				mAttachment.size = copy.length();
			} catch (IOException | RuntimeException e) {
				return mAttachment;
			}
		}
		mAttachment.state = Attachment.LoadingState.COMPLETE;
		return mAttachment;
	}
}
