package cn.evledex.library.parsers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills an object's public fields from the JSON keys of the same names: texts, numbers, and
 * lists of such objects.
 */
public class JsonFields {

	public static <T> T fill(T object, JSONObject json) throws Exception {
		for (Field field : object.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName()) || json.isNull(field.getName())) {
				continue;
			}
			String key = field.getName();
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(object, json.getString(key));
			} else if (type == int.class || type == Integer.class) {
				field.set(object, json.optInt(key));
			} else if (type == long.class || type == Long.class) {
				field.set(object, json.optLong(key));
			} else if (type == List.class) {
				Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				JSONArray array = json.getJSONArray(key);
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++) {
					list.add(item == String.class ? array.getString(i) : fill(item.newInstance(), array.getJSONObject(i)));
				}
				field.set(object, list);
			} else if (json.optJSONObject(key) != null) {
				field.set(object, fill(type.newInstance(), json.getJSONObject(key)));
			}
		}
		return object;
	}
}
