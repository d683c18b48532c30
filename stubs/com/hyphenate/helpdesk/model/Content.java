/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): a piece of
 * help-desk information attached to a message with Message.addContent. Its fields are kept in a
 * JSON object.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public interface Content {

    /** The fields of this content. */
    JSONObject getContent();
}
