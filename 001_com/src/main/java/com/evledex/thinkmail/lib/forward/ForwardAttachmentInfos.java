package com.evledex.thinkmail.lib.forward;

import java.util.ArrayList;

/** The attachments of a mail being forwarded. */
public class ForwardAttachmentInfos {

	private ArrayList<ForwardAttachmentInfo> infos = new ArrayList<ForwardAttachmentInfo>();
	private String id;

	public ArrayList<ForwardAttachmentInfo> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<ForwardAttachmentInfo> infos) {
		this.infos = infos;
	}

	public void setId(String id) {
		this.id = id;
	}
}
