package com.alnedex.pd.kefu.easemob;

import android.content.Context;

import com.alnedex.pd.event.EventTypeKeFu;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Hears the customer-service chat (the hyphenate client) for the whole app once init has run: a
 * message received is told to the screens with EventTypeKeFu (its text, or "[图片]" for a picture,
 * and the unread count), so the assistant's badge and last line follow it.
 */
public class EasemobHelper {

    private static EasemobHelper sInstance;

    private final ChatManager.MessageListener mMessageListener = new ChatManager.MessageListener() {
        @Override
        public void onMessage(List<Message> messages) {
            Message last = messages.get(messages.size() - 1);
            String text = last.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) last.getBody()).getMessage() : "[图片]";
            EventBus.getDefault().post(new EventTypeKeFu(text, ChatClient.getInstance().chatManager().getUnreadMsgsCount()));
        }

        @Override
        public void onCmdMessage(List<Message> messages) {
        }

        @Override
        public void onMessageStatusUpdate() {
        }

        @Override
        public void onMessageSent() {
        }
    };

    public static synchronized EasemobHelper getInstance() {
        if (sInstance == null) {
            sInstance = new EasemobHelper();
        }
        return sInstance;
    }

    private EasemobHelper() {
    }

    /** Starts hearing the chat client (the listener is added once: a later call changes nothing). */
    public void init(Context context) {
        ChatClient.getInstance().chatManager().addMessageListener(mMessageListener);
    }
}
