/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): the agent a
 * message is routed to.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class AgentIdentityInfo extends BaseContent {

    AgentIdentityInfo(JSONObject content) {
        super(content);
    }

    public AgentIdentityInfo agentName(String agentName) {
        put("agentName", agentName);
        return this;
    }
}
