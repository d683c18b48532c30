/*
 * Drives the patient's consultation flow under Robolectric against the test server in mServer.
 * Each test signs in, sets up server state with DoctorDesk, opens screens from intents and taps
 * their views. It then checks both the screen's message lists and what the server stored in the
 * thread. Pushes go through push with a JSON extra naming the type and thread, so the open chat or
 * the notification system reacts to them. Asynchronous results are awaited with waitFor before
 * anything is asserted.
 */
package com.evdetec.patient.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.fragment.BaseChatFragment;
import com.evdetec.patient.R;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.ChatPictureTextActivity;
import com.evdetec.patient.chat.activity.ChatPictureTextActivity_;
import com.evdetec.patient.chat.activity.GroupChatActivity_;
import com.evdetec.patient.doctor.activity.DoctorEvaluateThanksActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import backend.DoctorDesk;

/**
 * Consult a doctor: the picture-text question asked once the consultation is bought, the
 * chat with the doctor it opens, messages typed there and the doctor's answer listed in the thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultDoctorTest extends ChatTestBase {

    /**
     * A fixed account, doctor user id and consultation service id, shared by the tests. The thread
     * id is derived from the signed-in user and DOCTOR by threadOf.
     */
    private static final String MOBILE = "13800138021";
    private static final long DOCTOR = 20001;
    private static final long CONSULTATION = 301;

    /**
     * The cast is unchecked: another fragment in the container fails the test with a
     * ClassCastException, and a missing one gives null.
     */
    private static BaseChatFragment<?> chatOf(ChatActivity_ chat) {
        return (BaseChatFragment<?>) chat.getSupportFragmentManager().findFragmentById(R.id.mLayoutChatContainer);
    }

    @Test
    public void theQuestionOpensTheChatWhereMessagesAreSentAndListed() throws Exception {
        // The running consultation is started on the server before any screen opens, so the
        // question is accepted; the second test leaves this step out.
        long me = signIn(MOBILE);
        DoctorDesk.startService(mServer, me, CONSULTATION);
        String threadId = threadOf(me, DOCTOR);

        // Only the doctor id is passed, so the screen fetches its thread itself; that is why the
        // reflective wait below comes before a real question.
        Intent ask = ChatPictureTextActivity_.intent(RuntimeEnvironment.getApplication()).mDoctorUserId(DOCTOR).get();
        ChatPictureTextActivity_ question = open(ChatPictureTextActivity_.class, ask);
        question.mActionBar.getNavRightLayout().performClick(); // 提问, nothing typed
        // An empty description is refused with a dialog, and nothing reaches the server thread.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_message)).getText().toString()
                .contains("请填写问题描述"));
        assertTrue(thread(threadId).isEmpty());

        // the screen has its thread from the server before the question goes
        Field thread = ChatPictureTextActivity.class.getDeclaredField("mChatThreadEntity");
        // mChatThreadEntity is private, so it is read reflectively; asking before it arrives would
        // race the server's reply.
        thread.setAccessible(true);
        assertTrue(waitFor(() -> thread.get(question) != null));
        ((EditText) question.findViewById(R.id.edit_desc)).setText("空腹血糖9.0，需要加药吗？");
        question.mActionBar.getNavRightLayout().performClick(); // 提问
        // The question screen starts the chat itself, and the first thread entry on the server has
        // message type 5.
        Intent next = nextStarted(question);
        assertEquals("the question opens the chat", ChatActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(5, ((Number) thread(threadId).get(0).get("msgType")).intValue());

        ChatActivity_ chat = open(ChatActivity_.class, next);
        BaseChatFragment<?> fragment = chatOf(chat);
        // Exactly one message: the question just sent, loaded from the server.
        assertTrue("the question is listed", waitFor(() -> fragment.mChatMessages.size() == 1));
        // The service's statement comes first; it is agreed to.
        DialogFragment statement = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("ServiceStatement");
        // The dialog is found by its tag and agreed to before typing; agreeing sets agreeStatus to
        // 1 on the account's first service.
        statement.getDialog().findViewById(R.id.mFancyButtonAgree).performClick();
        assertTrue(waitFor(() -> statement.getDialog() == null));
        assertEquals(1, ((Number) mServer.store().accountByMobile(MOBILE).services.get(0).get("agreeStatus")).intValue());
        // Two sends in a row; with the question they make three server entries, as awaited below.
        for (String text : new String[]{"早上吃了两片二甲双胍", "午饭后2小时是11.2"}) {
            fragment.mXhsEmoticonsKeyBoard.getEtChat().setText(text);
            fragment.mXhsEmoticonsKeyBoard.getBtnSend().performClick();
        }
        assertTrue("both reach the server", waitFor(() -> thread(threadId).size() == 3));
        assertTrue(thread(threadId).toString().contains("午饭后2小时是11.2"));

        // The doctor answers; the answer comes as a push, which the open chat lists.
        push(new JSONObject().put("type", 1).put("thread_id", threadId), DoctorDesk.write(mServer, DOCTOR, me, "先别加药，记录三天血糖再看"), "张医生");
        assertEquals(4, fragment.mChatMessages.size());
        assertEquals("先别加药，记录三天血糖再看", fragment.mChatMessages.get(3).getMsg());
        assertEquals(4, fragment.mChatAdapter.getCount());
    }

    // ------------------------------------------------------------------ rules and other ways in

    @Test
    public void withoutARunningServiceTheQuestionIsRefusedAndTheChatCannotBeWritten() throws Exception {
        // No DoctorDesk.startService here: the account has no running service, which is the case
        // under test.
        long me = signIn(MOBILE);
        String threadId = threadOf(me, DOCTOR);
        Intent ask = ChatPictureTextActivity_.intent(RuntimeEnvironment.getApplication()).mDoctorUserId(DOCTOR).get();
        ChatPictureTextActivity_ question = open(ChatPictureTextActivity_.class, ask);
        ((EditText) question.findViewById(R.id.edit_desc)).setText("空腹血糖9.0");
        question.mActionBar.getNavRightLayout().performClick(); // 提问
        // The ask button becoming visible again marks the end of the refused request, so the
        // toast, the empty thread and the missing started activity are checked after it.
        assertTrue("the ask button comes back", waitFor(() -> question.mActionBar.getNavRightLayout().getVisibility() == View.VISIBLE));
        assertEquals("没有进行中的服务，暂时不能发消息", ShadowToast.getTextOfLatestToast());
        assertTrue(thread(threadId).isEmpty());
        assertNull(shadowOf(question).getNextStartedActivity());

        // The chat with that doctor shows the ended-service view instead of the input bar.
        ChatThreadEntity entity = ChatThreadEntity.getChatThreadEntity(question, threadId, DOCTOR, "张医生", null);
        ChatActivity_ chat = open(ChatActivity_.class, ChatActivity_.intent(question).mChatThreadEntity(entity).get());
        BaseChatFragment<?> fragment = chatOf(chat);
        // The bottom layout reaching two children is the signal that the ended-service view is in
        // place; the input bar is then hidden.
        assertTrue(waitFor(() -> fragment.mLayoutBottom.getChildCount() == 2));
        assertEquals(View.GONE, fragment.mChatInputBottom.getVisibility());
        // With no service in the thread, its comment entry shows and leads to the doctor's evaluation.
        View comment = fragment.mLayoutBottom.findViewById(R.id.effectLayout_comment);
        assertEquals(View.VISIBLE, comment.getVisibility());
        comment.performClick();
        assertEquals(DoctorEvaluateThanksActivity_.class.getName(), nextStarted(chat).getComponent().getClassName());
    }

    @Test
    public void offlineTheChatShowsWhatIsStoredAndAFailedMessageIsSentAgainWhenTapped() throws Exception {
        long me = signIn(MOBILE);
        // A running service plus one doctor message gives the thread one entry before the chat
        // opens.
        DoctorDesk.startService(mServer, me, CONSULTATION);
        String threadId = threadOf(me, DOCTOR);
        DoctorDesk.write(mServer, DOCTOR, me, "您好，请描述一下情况");
        ChatThreadEntity entity = ChatThreadEntity.getChatThreadEntity(RuntimeEnvironment.getApplication(), threadId, DOCTOR, "张医生", null);
        Intent open = ChatActivity_.intent(RuntimeEnvironment.getApplication()).mChatThreadEntity(entity).get();
        // The first, online opening is awaited to one message, so the thread is on the phone
        // before the connection goes.
        BaseChatFragment<?> online = chatOf(open(ChatActivity_.class, open));
        assertTrue(waitFor(() -> online.mChatMessages.size() == 1));
        // A later answer arrives as a push while the chat is closed: it is kept on the phone.
        push(new JSONObject().put("type", 1).put("thread_id", threadId), DoctorDesk.write(mServer, DOCTOR, me, "空腹多少？"), "张医生");

        // Without the server the chat shows the stored thread and the pushed answer.
        NetManager_ net = NetManager_.getInstance_(RuntimeEnvironment.getApplication());
        String path = net.getBaseRequestPath();
        // The previous path is saved, then every request is pointed at port 9 of the loopback
        // address. The path is restored before the resend.
        net.setBaseRequestPath("http://127.0.0.1:9/weitang/");
        BaseChatFragment<?> offline = chatOf(open(ChatActivity_.class, open));
        // Checked with no wait: the stored thread is listed at once, the earlier message at 0 and
        // the pushed one at 1.
        assertEquals(2, offline.mChatMessages.size());
        assertEquals("空腹多少？", offline.mChatMessages.get(1).getMsg());
        offline.mXhsEmoticonsKeyBoard.getEtChat().setText("7.8");
        offline.mXhsEmoticonsKeyBoard.getBtnSend().performClick();
        // sendStatus 1 marks the failed send at index 2, while the server still holds only its two
        // messages.
        assertTrue("the message fails", waitFor(() -> offline.mChatMessages.get(2).sendStatus == 1));
        assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, thread(threadId).size());

        // Back online, its failed mark is tapped: it is sent again.
        net.setBaseRequestPath(path);
        // Row 2 is built straight from the adapter rather than taken from the list's children, so
        // no layout pass is needed to reach its failed mark.
        ListView list = offline.mListViewChat.getRefreshableView();
        View row = offline.mChatAdapter.getView(2, null, list);
        View failed = row.findViewById(R.id.mImageChatSendFailed);
        assertEquals(View.VISIBLE, failed.getVisibility());
        failed.performClick();
        // Both must hold: the server gains the third message, and the local copy's sendStatus
        // turns to 0.
        assertTrue(waitFor(() -> thread(threadId).size() == 3 && offline.mChatMessages.get(2).sendStatus == 0));
        assertEquals("7.8", thread(threadId).get(2).get("msg"));
    }

    @Test
    public void aGroupMessagePushedOpensTheGroupChat() throws Exception {
        long me = signIn(MOBILE);
        // A group chat with no service started; the push uses type 3, groupType 0 and the group id
        // as thread_id.
        String group = DoctorDesk.openGroup(mServer, DOCTOR, me);
        Map<String, Object> message = DoctorDesk.writeInGroup(mServer, group, DOCTOR, "大家今天记得测餐后血糖");
        push(new JSONObject().put("type", 3).put("thread_id", group).put("groupType", 0), message, "张医生");

        // The first notification posted carries the message text, and its content intent is the
        // screen a tap would open.
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("大家今天记得测餐后血糖"));
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GroupChatActivity_.class.getName(), tapped.getComponent().getClassName());

        GroupChatActivity_ chat = open(GroupChatActivity_.class, tapped);
        // The same lookup as chatOf, written inline because chatOf takes a ChatActivity_.
        BaseChatFragment<?> fragment = (BaseChatFragment<?>) chat.getSupportFragmentManager().findFragmentById(R.id.mLayoutChatContainer);
        assertTrue("the group's messages are listed", waitFor(() -> fragment.mChatMessages.size() == 1));
        fragment.mXhsEmoticonsKeyBoard.getEtChat().setText("收到");
        fragment.mXhsEmoticonsKeyBoard.getBtnSend().performClick();
        assertTrue(waitFor(() -> thread(group).size() == 2));
        // The reply is stored second, from the signed-in user.
        assertEquals(me, ((Number) thread(group).get(1).get("fromUserId")).longValue());
        assertEquals(2, fragment.mChatMessages.size());
    }
}
