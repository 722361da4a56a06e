package cn.evledex.calendar.net.model.request;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * A request whose public fields make its XML body: an &lt;object&gt; with one &lt;string&gt;,
 * &lt;int&gt; or &lt;long&gt; element per field, named by its "name" attribute, and an
 * &lt;array&gt; of objects for a list.
 */
public abstract class BaseRequest implements IContentRequest {

	@Override
	public String fmtRequestToXmlString() throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		appendObject(xml, null, this);
		return xml.toString();
	}

	private static void appendObject(StringBuilder xml, String name, Object object) throws Exception {
		xml.append(name == null ? "<object>" : "<object name=\"" + name + "\">");
		for (Field field : object.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			Object value = field.get(object);
			if (value == null) {
				continue;
			}
			if (value instanceof List) {
				xml.append("<array name=\"").append(field.getName()).append("\">");
				for (Object item : (List<?>) value) {
					appendObject(xml, null, item);
				}
				xml.append("</array>");
			} else {
				String tag = value instanceof Integer ? "int" : value instanceof Long ? "long" : "string";
				xml.append('<').append(tag).append(" name=\"").append(field.getName()).append("\">")
						.append(escape(String.valueOf(value))).append("</").append(tag).append('>');
			}
		}
		xml.append("</object>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
