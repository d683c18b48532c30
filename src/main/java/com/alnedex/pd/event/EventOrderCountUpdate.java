/*
 * Event that carries a raw order-count JSON response unchanged, for receivers to read.
 */
package com.alnedex.pd.event;

import org.json.JSONObject;

/**
 * 订单数量已更新：带着 /weitang/shop/order/statistics/count 的原始应答 (domain 里是各状态的数量)
 */
public class EventOrderCountUpdate {

    private JSONObject mEventOrderCountUpdate;

    public EventOrderCountUpdate(JSONObject response) {
        this.mEventOrderCountUpdate = response;
    }

    /**
     * Returns the same JSONObject that was passed in, so a receiver that changes it changes it for
     * every other receiver too.
     */
    public JSONObject getEventOrderCountUpdate() {
        return mEventOrderCountUpdate;
    }
}
