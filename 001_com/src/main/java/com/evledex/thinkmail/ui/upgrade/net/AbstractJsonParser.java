/*
 * Base for parsers that turn a JSON object into a DroidType: subclasses supply parse(JSONObject),
 * and array input throws JSONException unless overridden.
 */
package com.evledex.thinkmail.ui.upgrade.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parse juggler, real work done by derived classes.
 */
public abstract class AbstractJsonParser<T extends DroidType> implements JsonParser<T> {
    @Override
    public Group parse(final JSONArray array) throws JSONException {
        throw new JSONException("Unexpected JSONArray parse type encountered.");
    }

    @Override
    public abstract T parse(JSONObject json) throws JSONException;
}
