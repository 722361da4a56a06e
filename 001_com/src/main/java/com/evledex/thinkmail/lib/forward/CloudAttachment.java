package com.evledex.thinkmail.lib.forward;

import android.net.Uri;

/** An attachment of a kept message: where its content is on the device, and its id on the server once known. */
public class CloudAttachment {
	public String name;
	public String fileId;
	public String contentType;
	public String partid;
	public Uri uri;
	public long size;
}
