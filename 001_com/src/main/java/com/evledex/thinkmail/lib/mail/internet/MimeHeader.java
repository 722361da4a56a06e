package com.evledex.thinkmail.lib.mail.internet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The header fields of a message or a part, in the order they were set. */
public class MimeHeader {

    private final List<String[]> mFields = new ArrayList<String[]>();

    public String getFirstHeader(String name) {
        String[] values = getHeader(name);
        return values.length == 0 ? null : values[0];
    }

    public String[] getHeader(String name) {
        List<String> values = new ArrayList<String>();
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                values.add(field[1]);
            }
        }
        return values.toArray(new String[values.size()]);
    }

    public void addHeader(String name, String value) {
        mFields.add(new String[] { name, value });
    }

    public void setHeader(String name, String value) {
        removeHeader(name);
        if (value != null) {
            addHeader(name, value);
        }
    }

    public void removeHeader(String name) {
        for (int i = mFields.size() - 1; i >= 0; i--) {
            if (mFields.get(i)[0].equalsIgnoreCase(name)) {
                mFields.remove(i);
            }
        }
    }

    public Set<String> getHeaderNames() {
        Set<String> names = new LinkedHashSet<String>();
        for (String[] field : mFields) {
            names.add(field[0]);
        }
        return names;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] field : mFields) {
            sb.append(field[0]).append(": ").append(field[1]).append("\r\n");
        }
        return sb.toString();
    }
}
