package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.AsyncTaskLoader;

import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;

import java.io.File;

/**
 * Finds out the name, size and content type of an attachment that so far has only its Uri; a
 * drive link (isForHtml) already has them.
 */
public class AttachmentInfoLoader extends AsyncTaskLoader<Attachment> {

	private final Attachment mAttachment;

	public AttachmentInfoLoader(Context context, Attachment attachment) {
		super(context);
		mAttachment = attachment;
	}

	@Override
	protected void onStartLoading() {
		if (mAttachment.state != Attachment.LoadingState.URI_ONLY) {
			deliverResult(mAttachment);
		} else {
			forceLoad();
		}
	}

	@Override
	public Attachment loadInBackground() {
		Uri uri = mAttachment.uri;
		if (uri != null) {
			if ("file".equals(uri.getScheme())) {
				File file = new File(uri.getPath());
				mAttachment.name = file.getName();
				mAttachment.size = file.length();
			} else {
				Cursor cursor = getContext().getContentResolver().query(uri,
						new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							mAttachment.name = cursor.getString(0);
							mAttachment.size = cursor.getLong(1);
						}
					} finally {
						cursor.close();
					}
				}
				if (mAttachment.name == null) {
					mAttachment.name = uri.getLastPathSegment();
				}
			}
			if (mAttachment.contentType == null) {
				String type = getContext().getContentResolver().getType(uri);
				mAttachment.contentType = type != null ? type : MimeUtility.getMimeTypeByExtension(mAttachment.name);
			}
		}
		mAttachment.state = Attachment.LoadingState.METADATA;
		return mAttachment;
	}
}
