/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): stores a message
 * made on this side (for example a local welcome message) in its conversation without sending it.
 */
package com.hyphenate.chat;

public class KefuConversationManager {

    private static KefuConversationManager sInstance;

    public static synchronized KefuConversationManager getInstance() {
        if (sInstance == null) {
            sInstance = new KefuConversationManager();
        }
        return sInstance;
    }

    private KefuConversationManager() {
    }

    public void saveMessage(Message message) {
        ChatClient.getInstance().chatManager().saveMessage(message);
    }
}
