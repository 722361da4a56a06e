/*
 * Parses the login XML reply. The return element creates the LoginResponse that is returned, and
 * each recognised child writes its text into LoginResponse's static fields rather than into that
 * instance. Unknown elements are logged and skipped whole, so extra fields in the reply do not
 * stop parsing.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.LoginResponse;
import cn.evledex.library.error.DroidException;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 登录XML返回结构解析类
 *
 */
public class LoginParser extends AbstractXmlParser<LoginResponse> {
	
	private static final String TAG = "LoginParser";
	
	@Override
	protected LoginResponse parseInner(XmlPullParser xml) throws IOException, XmlPullParserException, DroidException, DroidParseException {
		
		String strTagName = "";
        LoginResponse loginResponse = null;
        // Iterates over start tags only. The loop stops at the first end tag nextTag reaches,
        // normally the closing return tag, and the method returns null if no return tag was seen.
        for (int eventType = xml.getEventType(); eventType == XmlPullParser.START_TAG; eventType = xml.nextTag()) {
            strTagName = xml.getName();

            if ("return".equals(strTagName)) {
                loginResponse = new LoginResponse();
            } else if ("result".equals(strTagName)) {
            	LoginResponse.code = xml.nextText();
            } else if ("description".equals(strTagName)) {
            	LoginResponse.description = xml.nextText();
            } else if ("ssoid".equals(strTagName)) {
            	LoginResponse.ssoid = xml.nextText();
            } else if ("svrInfoURL".equals(strTagName)) {
            	LoginResponse.svrInfoURL = xml.nextText();
            } else if ("logoutURL".equals(strTagName)) {
            	LoginResponse.logoutURL = xml.nextText();
            } else if ("userNumber".equals(strTagName)) {
            	// StringUtil.getProcessedMobile normalises the mobile number before it is stored.
            	LoginResponse.userNumber = StringUtil.getProcessedMobile(xml.nextText());
            }else {

            	EvtLog.i(LoginParser.class, TAG, "Found tag that we don't recognize: " + strTagName);
                skipSubTree(xml);
            }
        }
        return loginResponse;
	}
}
