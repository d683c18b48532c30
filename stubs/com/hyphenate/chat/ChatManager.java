/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): the in-memory
 * message store of ChatClient. Each user's conversations are kept by peer. A message sent is
 * stored in its conversation with status SUCCESS, and then, on the main thread, the send callback
 * and the message's status callback get onSuccess and the registered listeners onMessageSent.
 * Nothing is sent anywhere and nothing arrives by itself.
 */
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatManager {

    /** Error code of a send while nobody is logged in. */
    public static final int ERROR_NOT_LOGGED_IN = 201;

    public interface MessageListener {

        /** Messages received. */
        void onMessage(List<Message> messages);

        /** Command messages received. */
        void onCmdMessage(List<Message> messages);

        void onMessageStatusUpdate();

        /** A message was sent. */
        void onMessageSent();
    }

    /** Conversations by peer, per user. */
    private final Map<String, Map<String, Conversation>> mConversations = new HashMap<String, Map<String, Conversation>>();
    private final List<MessageListener> mListeners = new CopyOnWriteArrayList<MessageListener>();

    ChatManager() {
    }

    public void addMessageListener(MessageListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeMessageListener(MessageListener listener) {
        mListeners.remove(listener);
    }

    /** The current user's conversation with peer id, made empty when there is none yet. */
    public synchronized Conversation getConversation(String id) {
        Map<String, Conversation> conversations = userConversations();
        Conversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new Conversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** Unread messages over all of the current user's conversations. */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (Conversation conversation : userConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void sendMessage(final Message message, final Callback callback) {
        String user = ChatClient.getInstance().currentUser();
        if (user == null) {
            message.setStatus(Message.Status.FAIL);
            ChatClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
                }
            });
            return;
        }
        deliver(message, user);
        ChatClient.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
                notifySent(message);
            }
        });
    }

    /**
     * Sends message again; its status callback (read when the send finishes) and the listeners are
     * told as for sendMessage.
     */
    public void reSendMessage(final Message message) {
        String user = ChatClient.getInstance().currentUser();
        if (user == null) {
            message.setStatus(Message.Status.FAIL);
            ChatClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Callback statusCallback = message.getMessageStatusCallback();
                    if (statusCallback != null) {
                        statusCallback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
                    }
                }
            });
            return;
        }
        deliver(message, user);
        ChatClient.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifySent(message);
            }
        });
    }

    /** Stores message in its conversation as it is, without sending it. */
    synchronized void saveMessage(Message message) {
        getConversation(message.conversationId()).addMessage(message);
    }

    private synchronized void deliver(Message message, String user) {
        if (message.getFrom() == null) {
            message.setFrom(user);
        }
        message.setStatus(Message.Status.SUCCESS);
        getConversation(message.conversationId()).addMessage(message);
    }

    private void notifySent(Message message) {
        Callback statusCallback = message.getMessageStatusCallback();
        if (statusCallback != null) {
            statusCallback.onSuccess();
        }
        for (MessageListener listener : mListeners) {
            listener.onMessageSent();
        }
    }

    private Map<String, Conversation> userConversations() {
        String user = ChatClient.getInstance().currentUser();
        String key = user != null ? user : "";
        Map<String, Conversation> conversations = mConversations.get(key);
        if (conversations == null) {
            conversations = new HashMap<String, Conversation>();
            mConversations.put(key, conversations);
        }
        return conversations;
    }
}
