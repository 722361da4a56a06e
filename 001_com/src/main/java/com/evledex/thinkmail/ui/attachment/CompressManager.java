package com.evledex.thinkmail.ui.attachment;

import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;

/** Tells the attachments that are pictures. */
public class CompressManager {

	/** True for a picture: by its content type, or else by its name's extension. */
	public static boolean isImgAttachment(Attachment attachment) {
		if (attachment == null || attachment.isForHtml) {
			return false;
		}
		String type = attachment.contentType;
		if (type == null && attachment.name != null) {
			type = MimeUtility.getMimeTypeByExtension(attachment.name);
		}
		return type != null && type.toLowerCase().startsWith("image/");
	}
}
