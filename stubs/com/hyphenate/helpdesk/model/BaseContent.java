/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): a Content whose
 * fields live in a JSON object.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseContent implements Content {

    private final JSONObject mContent;

    BaseContent(JSONObject content) {
        mContent = content != null ? content : new JSONObject();
    }

    @Override
    public JSONObject getContent() {
        return mContent;
    }

    void put(String key, String value) {
        try {
            mContent.put(key, value);
        } catch (JSONException e) {
            // only a null key throws; keys here are constants
            throw new IllegalStateException(e);
        }
    }
}
