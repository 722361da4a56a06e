package com.evledex.thinkmail.ui.upgrade.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser interface.
 */
public interface JsonParser<T extends DroidType> {
    /**
     * Parse JSONArray into Type array Group.
     * 
     * @param array
     *            JSONArray
     * @return Type array Group
     * @throws JSONException
     */
    Group parse(JSONArray array) throws JSONException;

    /**
     * Parse JSONObject into a Type object
     * 
     * @param json
     *            JSONObject
     * @return a Type object
     * @throws JSONException
     */
    T parse(JSONObject json) throws JSONException;
}
