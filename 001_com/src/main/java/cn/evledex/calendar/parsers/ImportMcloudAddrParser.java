/*
 * Parses the import-address XML reply into an ImportMcloudAddrResponse. It walks start tags with
 * nextTag, fills the result code, description and batch id, and skips any unrecognised subtree.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.ImportMcloudAddrResponse;
import cn.evledex.library.error.DroidException;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.util.EvtLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 导入和彩云地址接口的响应解析类
 *
 */
public class ImportMcloudAddrParser extends AbstractXmlParser<ImportMcloudAddrResponse> {

	private static final String TAG = "ImportMcloudParser";
	
	@Override
	protected ImportMcloudAddrResponse parseInner(XmlPullParser xml)
			throws IOException, XmlPullParserException, DroidException,
			DroidParseException {
		
		String strTagName = "";

		ImportMcloudAddrResponse response = null;
		// The loop runs only while each step lands on a start tag. After nextText consumes an
		// element, nextTag moves on, and reaching the root's end tag ends the loop.
		for (int eventType = xml.getEventType(); eventType == XmlPullParser.START_TAG; eventType = xml.nextTag()) {
			strTagName = xml.getName();

			if ("addrlistservice_sync_get_response".equals(strTagName)) {
				response = new ImportMcloudAddrResponse();
			} else if ("resultcode".equals(strTagName)) {
				// The root element must come first, since the fields are set on the object it
				// creates; a non-numeric code throws NumberFormatException.
				response.resultcode = Integer.valueOf(xml.nextText());
			} else if ("resultdesc".equals(strTagName)) {
				response.resultdesc = xml.nextText();
			} else if ("ccbatchid".equals(strTagName)) {
				response.ccbatchid = xml.nextText();
			} else {

				EvtLog.i(ImportMcloudAddrParser.class, TAG, "Found tag that we don't recognize: " + strTagName);
				skipSubTree(xml);
			}
		}
		return response;
	}

}
