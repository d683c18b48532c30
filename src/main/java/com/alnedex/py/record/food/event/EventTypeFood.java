package com.alnedex.py.record.food.event;

import org.json.JSONObject;

/**
 * A food added, changed or removed on the add-food screen. The data is the food entry as JSON; an
 * entry with "_index" edits that position of the meal, "operateType" 2 removes it.
 */
public class EventTypeFood {

    private JSONObject mData;

    public JSONObject getData() {
        return mData;
    }

    public void setData(JSONObject data) {
        this.mData = data;
    }
}
