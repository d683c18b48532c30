/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): the agent group a
 * message is routed to.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class QueueIdentityInfo extends BaseContent {

    QueueIdentityInfo(JSONObject content) {
        super(content);
    }

    public QueueIdentityInfo queueName(String queueName) {
        put("queueName", queueName);
        return this;
    }
}
