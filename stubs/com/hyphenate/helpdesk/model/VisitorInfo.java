/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): who the visitor is,
 * shown to the help-desk agent.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class VisitorInfo extends BaseContent {

    VisitorInfo(JSONObject content) {
        super(content);
    }

    public VisitorInfo nickName(String nickName) {
        put("nickName", nickName);
        return this;
    }

    public VisitorInfo name(String name) {
        put("name", name);
        return this;
    }

    public VisitorInfo qq(String qq) {
        put("qq", qq);
        return this;
    }

    public VisitorInfo companyName(String companyName) {
        put("companyName", companyName);
        return this;
    }

    public VisitorInfo description(String description) {
        put("description", description);
        return this;
    }

    public VisitorInfo email(String email) {
        put("email", email);
        return this;
    }
}
