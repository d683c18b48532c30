/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): makes the contents
 * attached to messages, each starting from the given fields (null: none).
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class ContentFactory {

    public static VisitorInfo createVisitorInfo(JSONObject content) {
        return new VisitorInfo(content);
    }

    public static QueueIdentityInfo createQueueIdentityInfo(JSONObject content) {
        return new QueueIdentityInfo(content);
    }

    public static AgentIdentityInfo createAgentIdentityInfo(JSONObject content) {
        return new AgentIdentityInfo(content);
    }
}
