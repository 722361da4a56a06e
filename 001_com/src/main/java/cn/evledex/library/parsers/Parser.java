package cn.evledex.library.parsers;

import cn.evledex.library.types.DroidType;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Turns a server reply, JSON or XML, into its type.
 */
public interface Parser<T extends DroidType> {

	T parse(JSONObject json) throws Exception;

	T parse(XmlPullParser xml) throws Exception;
}
