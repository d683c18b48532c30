/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): a small working
 * in-memory replacement. init keeps the options; login remembers the current user and logout
 * forgets it (each answers onSuccess on the main thread); messages go through chatManager().
 * Nothing is sent anywhere.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {

    /** What init is given: the app key and the help-desk tenant. */
    public static class Options {

        private String mAppkey;
        private String mTenantId;

        public Options setAppkey(String appkey) {
            mAppkey = appkey;
            return this;
        }

        public Options setTenantId(String tenantId) {
            mTenantId = tenantId;
            return this;
        }
    }

    private static ChatClient sInstance;

    private final ChatManager mChatManager = new ChatManager();
    private Context mContext;
    private volatile Options mOptions;
    private volatile String mCurrentUser;

    public static synchronized ChatClient getInstance() {
        if (sInstance == null) {
            sInstance = new ChatClient();
        }
        return sInstance;
    }

    private ChatClient() {
    }

    public void init(Context context, Options options) {
        mContext = context.getApplicationContext();
        mOptions = options;
    }

    /** True once initialised and a user is logged in. */
    public boolean isConnected() {
        return mOptions != null && mCurrentUser != null;
    }

    /** True while a user is logged in. */
    public boolean isLoggedInBefore() {
        return mCurrentUser != null;
    }

    public void login(String userName, String password, final Callback callback) {
        mCurrentUser = userName;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** Logs the current user out; their conversations stay for their next login. */
    public void logout(boolean unbindToken, final Callback callback) {
        mCurrentUser = null;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public ChatManager chatManager() {
        return mChatManager;
    }

    /** The same as chatManager(). */
    public ChatManager getChat() {
        return mChatManager;
    }

    /** The logged-in user, null when nobody is. */
    String currentUser() {
        return mCurrentUser;
    }

    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
