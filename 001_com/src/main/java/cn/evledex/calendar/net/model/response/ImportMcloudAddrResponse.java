package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * The cloud address book import's answer: resultcode 0 when started, and the batch it runs as.
 */
public class ImportMcloudAddrResponse implements DroidType {

	public Integer resultcode;
	public String resultdesc;
	public String ccbatchid;
}
