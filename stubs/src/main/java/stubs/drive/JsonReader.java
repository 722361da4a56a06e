/*
 * Part of the drive stand-in (see DriveServer): reads the Thinkdrive clients' JSON bodies into
 * maps, lists, strings, numbers (as Double), booleans and null.
 */
package stubs.drive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class JsonReader {

    private final String text;
    private int pos;

    private JsonReader(String text) {
        this.text = text;
    }

    /** The body's object; empty for an empty body. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> read(String text) {
        if (text.trim().isEmpty()) {
            return new LinkedHashMap<String, Object>();
        }
        Object value = new JsonReader(text).value();
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    private Object value() {
        skip();
        char c = text.charAt(pos);
        if (c == '{') {
            Map<String, Object> object = new LinkedHashMap<String, Object>();
            pos++;
            skip();
            if (text.charAt(pos) == '}') {
                pos++;
                return object;
            }
            while (true) {
                skip();
                String key = string();
                skip();
                pos++; // ':'
                object.put(key, value());
                skip();
                if (text.charAt(pos++) == '}') {
                    return object;
                }
            }
        } else if (c == '[') {
            List<Object> array = new ArrayList<Object>();
            pos++;
            skip();
            if (text.charAt(pos) == ']') {
                pos++;
                return array;
            }
            while (true) {
                array.add(value());
                skip();
                if (text.charAt(pos++) == ']') {
                    return array;
                }
            }
        } else if (c == '"') {
            return string();
        } else if (text.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        } else if (text.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        } else if (text.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        return Double.valueOf(text.substring(start, pos));
    }

    private String string() {
        StringBuilder out = new StringBuilder();
        pos++; // '"'
        while (true) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return out.toString();
            } else if (c == '\\') {
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                    default: out.append(e);
                }
            } else {
                out.append(c);
            }
        }
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }
}
