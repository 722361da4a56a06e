package cn.evledex.library.parsers.xml;

import cn.evledex.library.error.DroidException;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A parser of XML replies: parseInner starts on the root element.
 */
public abstract class AbstractXmlParser<T extends DroidType> implements Parser<T> {

	protected abstract T parseInner(XmlPullParser xml) throws IOException, XmlPullParserException,
			DroidException, DroidParseException;

	@Override
	public T parse(XmlPullParser xml) throws Exception {
		int eventType = xml.getEventType();
		while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
			eventType = xml.next();
		}
		if (eventType != XmlPullParser.START_TAG) {
			throw new DroidParseException("No root element.");
		}
		return parseInner(xml);
	}

	@Override
	public T parse(JSONObject json) throws Exception {
		throw new DroidParseException("XML parser given JSON.");
	}

	/** Skips the element the parser stands on, with all it holds. */
	protected void skipSubTree(XmlPullParser xml) throws XmlPullParserException, IOException {
		int level = 1;
		while (level > 0) {
			int eventType = xml.next();
			if (eventType == XmlPullParser.END_TAG) {
				level--;
			} else if (eventType == XmlPullParser.START_TAG) {
				level++;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				return;
			}
		}
	}

	public static XmlPullParser createXmlPullParser(InputStream is) throws XmlPullParserException {
		XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
		xml.setInput(is, "UTF-8");
		return xml;
	}
}
