package cn.evledex.library.parsers;

import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.types.DroidType;

import org.xmlpull.v1.XmlPullParser;

/**
 * A parser of JSON replies only.
 */
public abstract class AbstractJsonParser<T extends DroidType> implements Parser<T> {

	@Override
	public T parse(XmlPullParser xml) throws Exception {
		throw new DroidParseException("JSON parser given XML.");
	}
}
