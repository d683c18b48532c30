/*
 * Checks two chat screens reached from web pages of the app: the assistant chat XiaoBangActivity_
 * and the customer-service chat KeFuActivity_. Using ChatTestBase, each test opens a page, taps a
 * link that the app handles, and opens the intent that the tap started. The assistant's messages
 * live in server threads keyed by threadOf of the two user ids. The customer-service messages are
 * checked in ChatClient's local "kefu" conversation. chatIn finds the chat fragment in the
 * fragment_content container, and the tests type into its keyboard field and press send.
 */
package com.evdetec.patient.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.fragment.BaseChatFragment;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.py.chat.activity.XiaoBangActivity_;
import com.alnedex.py.web.WebOperateActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import backend.DoctorDesk;

/**
 * The assistant chat asked about a mall item (its thread on the server, the item attached)
 * and the customer-service chat of the mall (messages sent are listed in its conversation).
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantChatTest extends ChatTestBase {

    /**
     * All three tests use this number, and each signs it in afresh.
     */
    private static final String MOBILE = "13800138022";
    /** The pump assistant, the mall's goods consultant. */
    private static final long ASSISTANT = 99;

    private static BaseChatFragment<?> chatIn(android.support.v4.app.FragmentActivity screen) {
        // Returns null when no fragment was added, as on the refused screen.
        return (BaseChatFragment<?>) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Test
    public void theAssistantAnswersOnItsServerThreadAndIsAskedAboutAnItem() throws Exception {
        long me = signIn(MOBILE);
        // A page's link to the pump assistant: the server builds the thread, then the chat opens.
        WebOperateActivity_ page = openPage(mServer.baseUrl() + "/help/pump.html");
        // The app-scheme link must be taken by the app instead of loaded by the page.
        assertTrue(tapLink(page, "alnedex://bengxiaobang"));
        Intent chatIntent = nextStarted(page);
        assertEquals(XiaoBangActivity_.class.getName(), chatIntent.getComponent().getClassName());
        // threadOf puts the smaller id first, matching the key the server built.
        String threadId = threadOf(me, ASSISTANT);
        assertTrue(mServer.store().threads.containsKey(threadId));

        // The assistant writes before the chat opens, so the first listing holds exactly one
        // message.
        DoctorDesk.write(mServer, ASSISTANT, me, "您好，我是泵小帮");
        XiaoBangActivity_ chat = open(XiaoBangActivity_.class, chatIntent);
        BaseChatFragment<?> fragment = chatIn(chat);
        assertTrue("the thread is listed", waitFor(() -> fragment.mChatAdapter != null && fragment.mChatAdapter.getCount() == 1));
        fragment.mXhsEmoticonsKeyBoard.getEtChat().setText("   ");
        // The blank-only send must add nothing; the counts of 2 below prove it.
        fragment.mXhsEmoticonsKeyBoard.getBtnSend().performClick(); // nothing but blanks: not sent
        fragment.mXhsEmoticonsKeyBoard.getEtChat().setText("泵的管路多久换一次？");
        fragment.mXhsEmoticonsKeyBoard.getBtnSend().performClick();
        // The thread holds the assistant's message and then this one, so the user's message is at
        // index 1.
        assertTrue(waitFor(() -> thread(threadId).size() == 2));
        assertEquals("泵的管路多久换一次？", thread(threadId).get(1).get("msg"));
        assertEquals(2, fragment.mChatAdapter.getCount());

        // Asked from a goods page, the chat opens with the item, which is sent at once.
        MallGoods goods = CommonUtility.JSONObjectUtility.convertJSONObject2Obj("{\"id\":101,\"title\":\"血糖仪套装\"}", MallGoods.class);
        // The intent carries the thread and the item; opening it sends the item as a third
        // message, with the title in both msg and extra.
        Intent ask = XiaoBangActivity_.intent(RuntimeEnvironment.getApplication())
                .mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(chat, ASSISTANT, "泵小帮")).mMallGoods(goods).get();
        open(XiaoBangActivity_.class, ask);
        assertTrue("the item is sent", waitFor(() -> thread(threadId).size() == 3));
        assertTrue(((String) thread(threadId).get(2).get("msg")).contains("血糖仪套装"));
        assertTrue(((String) thread(threadId).get(2).get("extra")).contains("血糖仪套装"));
    }

    @Test
    public void customerServiceOpenedWithAnItemListsTheMessagesSent() throws Exception {
        signIn(MOBILE);
        // The item's JSON is URL-encoded and placed after "/0/" in the link path.
        String goods = URLEncoder.encode(new JSONObject().put("id", 102).put("title", "血糖试纸").toString(), "UTF-8");
        WebOperateActivity_ page = openPage(mServer.baseUrl() + "/help/mall.html");
        assertTrue(tapLink(page, "alnedex://easemobcs/0/" + goods));
        Intent kefuIntent = nextStarted(page);
        assertEquals(KeFuActivity_.class.getName(), kefuIntent.getComponent().getClassName());

        KeFuActivity_ kefu = open(KeFuActivity_.class, kefuIntent);
        // The help-desk login finishes asynchronously, so both it and the fragment are polled for.
        assertTrue("signed in to the help desk", waitFor(() -> ChatClient.getInstance().isLoggedInBefore() && chatIn(kefu) != null));
        BaseChatFragment<?> fragment = chatIn(kefu);
        // The welcome message and the attached item make two entries before anything is typed.
        assertTrue("the welcome and the item are listed", waitFor(() -> fragment.mChatAdapter != null && fragment.mChatAdapter.getCount() == 2));
        for (String text : new String[]{"订单什么时候发货？", "能开发票吗？"}) {
            fragment.mXhsEmoticonsKeyBoard.getEtChat().setText(text);
            fragment.mXhsEmoticonsKeyBoard.getBtnSend().performClick();
        }
        assertTrue(waitFor(() -> fragment.mChatAdapter.getCount() == 4));
        // The last stored message must be the last one sent.
        List<Message> stored = ChatClient.getInstance().chatManager().getConversation("kefu").getAllMessages();
        assertEquals("能开发票吗？", ((EMTextMessageBody) stored.get(stored.size() - 1).getBody()).getMessage());
    }

    @Test
    public void customerServiceNeedsTheSettingsPermissionAndRefusesOverlongTexts() throws Exception {
        signIn(MOBILE);
        // Without the permission to change system settings the chat explains and, declined, closes.
        Application app = RuntimeEnvironment.getApplication();
        // MODE_ERRORED for WRITE_SETTINGS makes the screen ask for the permission in a DialogExt.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        KeFuActivity_ refused = open(KeFuActivity_.class, KeFuActivity_.intent(RuntimeEnvironment.getApplication()).get());
        DialogExt ask = (DialogExt) ShadowDialog.getLatestDialog();
        assertEquals("获取修改系统设置权限被禁用", ((TextView) ask.findViewById(R.id.text_dialog_message)).getText().toString());
        // Declining shows the toast and finishes the screen before any chat fragment is added.
        ask.getCancelBtn().performClick();
        assertEquals("我们需要修改系统设置权限才能正常使用该功能", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        assertNull(chatIn(refused));

        // The permission is allowed again for the second screen.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        KeFuActivity_ kefu = open(KeFuActivity_.class, KeFuActivity_.intent(RuntimeEnvironment.getApplication()).get());
        assertTrue(waitFor(() -> chatIn(kefu) != null && chatIn(kefu).mChatAdapter != null && ChatClient.getInstance().isLoggedInBefore()));
        BaseChatFragment<?> fragment = chatIn(kefu);
        // The count is taken before the overlong send, so the last check can compare against it.
        int listed = ChatClient.getInstance().chatManager().getConversation("kefu").getAllMessages().size();
        // 1501 NUL chars, each replaced by one character, give a 1501-character text, one over the
        // 1500 limit the toast names.
        fragment.mXhsEmoticonsKeyBoard.getEtChat().setText(new String(new char[1501]).replace('\0', '糖'));
        fragment.mXhsEmoticonsKeyBoard.getBtnSend().performClick();
        // Running the posted work lets the refusal toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不能超过1500个字！！！", ShadowToast.getTextOfLatestToast());
        // An unchanged count shows the overlong text was not stored.
        assertEquals(listed, ChatClient.getInstance().chatManager().getConversation("kefu").getAllMessages().size());
    }
}
