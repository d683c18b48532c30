package com.alnedex.pd.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alnedex.pd.chat.entity.ChatThreadEntity;

/**
 * Opens screens shared by the layers, named here by class (the login and chat screens are the
 * app's).
 */
public class IntentUtility {

    /** The app's login screen (phone number and SMS code; the password login is one tap away). */
    public static final String LOGIN_ACTIVITY          = "com.evdetec.patient.access.FastLoginActivity_";
    /** The app's password login screen. */
    public static final String PASSWORD_LOGIN_ACTIVITY = "com.evdetec.patient.access.LoginActivity_";
    /** The app's chat with one doctor. */
    public static final String CHAT_ACTIVITY           = "com.evdetec.patient.chat.activity.ChatActivity_";
    /** The article screen. */
    public static final String ARTICLE_ACTIVITY        = "com.alnedex.pd.article.activity.ArticleDetailMainActivity_";
    /** The app's group chat (a doctor team). */
    public static final String GROUP_CHAT_ACTIVITY     = "com.evdetec.patient.chat.activity.GroupChatActivity_";

    /** Opens the login screen; after the login the main page opens. */
    public static void go2Login(Context context) {
        go2Login(context, false);
    }

    /**
     * Opens the login screen; after the login the user comes back to the screen they were on
     * (isBackPre) or the main page opens.
     */
    public static void go2Login(Context context, boolean isBackPre) {
        context.startActivity(getLoginIntent(context, isBackPre, false));
    }

    /** Opens the password login screen; the login clears the stored screen lock pattern. */
    public static void go2LoginClearLock(Context context) {
        context.startActivity(getLoginIntent(context, false, true));
    }

    /** The intent of the login screen (the password one when the screen lock is to be cleared). */
    static Intent getLoginIntent(Context context, boolean isBackPre, boolean isClearLock) {
        Intent intent = new Intent();
        intent.setClassName(context, isClearLock ? PASSWORD_LOGIN_ACTIVITY : LOGIN_ACTIVITY);
        intent.putExtra("mIsBackPre", isBackPre);
        if (isClearLock) {
            intent.putExtra("mIsClearLocalPwd", true);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Opens the article with this id. */
    public static void go2ArticleDetail(Context context, String aid) {
        context.startActivity(getArticleIntent(context, aid));
    }

    /** The intent of the article screen showing the article with this id. */
    static Intent getArticleIntent(Context context, String aid) {
        Intent intent = new Intent();
        intent.setClassName(context, ARTICLE_ACTIVITY);
        intent.putExtra("mAid", aid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Opens the chat of the thread: with one doctor, or the group chat. */
    public static void go2ChatActivity(Context context, ChatThreadEntity chatThreadEntity) {
        Intent intent = new Intent();
        intent.setClassName(context, chatThreadEntity.isGroupChat() ? GROUP_CHAT_ACTIVITY : CHAT_ACTIVITY);
        intent.putExtra("mChatThreadEntity", chatThreadEntity);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the dialer with the number. */
    public static void call(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the address in the browser (or whatever app views it); nothing when no app can. */
    public static void openInBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
