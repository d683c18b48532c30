/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): the messages
 * exchanged with one peer, oldest first, kept in memory. The newest of them are "loaded": the
 * live list getAllMessages returns, which grows with each new message and, at its front, with
 * older ones brought in by loadMessages.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final String mId;
    /** Every message, oldest first. */
    private final List<Message> mMessages = new ArrayList<Message>();
    /** The loaded messages: the newest part of mMessages. */
    private final List<Message> mLoaded = new ArrayList<Message>();

    Conversation(String id) {
        mId = id;
    }

    public String conversationId() {
        return mId;
    }

    /** Adds message once; a new message is loaded. */
    synchronized void addMessage(Message message) {
        if (!mMessages.contains(message)) {
            mMessages.add(message);
            mLoaded.add(message);
        }
    }

    /** The loaded messages, oldest first; the list itself, kept up to date. */
    public synchronized List<Message> getAllMessages() {
        return mLoaded;
    }

    /** How many messages are loaded. */
    public synchronized int getMsgCount() {
        return mLoaded.size();
    }

    /** How many messages the conversation holds, loaded or not. */
    public synchronized int getAllMsgCount() {
        return mMessages.size();
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (Message message : mMessages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (Message message : mMessages) {
            message.markAsRead();
        }
    }

    /** The same as loadMessages. */
    public List<Message> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        return loadMessages(startMsgId, pageSize);
    }

    /**
     * Loads up to pageSize messages older than the one with id startMsgId (the newest ones when
     * startMsgId is null or unknown) and returns them, oldest first.
     */
    public synchronized List<Message> loadMessages(String startMsgId, int pageSize) {
        int end = mMessages.size();
        if (startMsgId != null) {
            for (int i = 0; i < mMessages.size(); i++) {
                if (startMsgId.equals(mMessages.get(i).getMsgId())) {
                    end = i;
                    break;
                }
            }
        }
        List<Message> page = new ArrayList<Message>(mMessages.subList(Math.max(0, end - pageSize), end));
        int oldestLoaded = mMessages.size() - mLoaded.size();
        for (int i = page.size() - 1; i >= 0; i--) {
            // a message is loaded when it sits before the loaded part and right next to it
            if (mMessages.indexOf(page.get(i)) == oldestLoaded - 1) {
                mLoaded.add(0, page.get(i));
                oldestLoaded--;
            }
        }
        return page;
    }
}
