/*
 * Exercises what the app does with pushes. Chat pushes sent through push are saved in the local
 * chat message table and posted as a notification, whose tap target depends on how many threads
 * are waiting. JPush's notification-opened broadcast is routed by its type field. notifications,
 * tapped and stored read back the notification manager, a notification's saved intent and the
 * local message table. tapNotification and screenOf turn a push extra into the screen it starts,
 * and the message-center screens are opened from the intents these taps produce.
 */
package com.evdetec.patient.infocenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.evdetec.patient.R;
import com.evdetec.patient.chat.ChatTestBase;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.evdetec.patient.infocenter.activity.InfoCenterActivity_;
import com.evdetec.patient.infocenter.activity.SugarControlInstructorActivity_;
import com.evdetec.patient.personal.activity.MyNotificationActivity_;
import com.alnedex.pd.notices.fragment.BaseMyNotificationFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backend.DoctorDesk;
import cn.jpush.android.api.JPushInterface;

/**
 * Chat messages pushed to the app are stored and open their chat (one thread waiting) or
 * the message center (several), which lists the threads from the server; a tapped notification
 * opens the screen of its push type.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest extends ChatTestBase {

    private static final String MOBILE = "13800138033";
    private static final long DOCTOR = 20001;
    /**
     * A second sender id, giving the same user a second thread.
     */
    private static final long ASSISTANT = 99;

    /**
     * The tests read index 0 after each push and expect the latest tap target there.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tapped(Notification notification) {
        // The saved intent behind the notification's PendingIntent: the screen a tap would start,
        // read without starting it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static List<ChatMessage> stored() {
        // Everything in the local chat message table, read through the application's dao session,
        // so the application must be a PDApplication.
        return ((PDApplication) RuntimeEnvironment.getApplication()).getDaoSession().getChatMessageDao().loadAll();
    }

    @Test
    public void pushedMessagesAreStoredAndLeadToTheirChatsThroughTheMessageCenter() throws Exception {
        long me = signIn(MOBILE);
        // Service 301 is started so the doctor's message belongs to a running consultation.
        DoctorDesk.startService(mServer, me, 301);
        Map<String, Object> fromDoctor = DoctorDesk.write(mServer, DOCTOR, me, "今天的血糖记录了吗？");
        push(new JSONObject().put("type", 1).put("thread_id", threadOf(me, DOCTOR)), fromDoctor, "张医生");

        // The last stored message is the pushed one, and the notification joins the sender's name
        // and the text.
        assertEquals("今天的血糖记录了吗？", stored().get(stored().size() - 1).getMsg());
        assertTrue(notifications().get(0).extras.getString(Notification.EXTRA_TEXT).contains("张医生: 今天的血糖记录了吗？"));
        Intent one = tapped(notifications().get(0));
        assertEquals("one thread waiting: its chat", ChatActivity_.class.getName(), one.getComponent().getClassName());
        // With one thread waiting, the intent carries that thread as its serialized entity.
        assertEquals(threadOf(me, DOCTOR), ((ChatThreadEntity) one.getSerializableExtra("mChatThreadEntity")).getThreadId());

        Map<String, Object> fromAssistant = DoctorDesk.write(mServer, ASSISTANT, me, "您的试纸已发货");
        push(new JSONObject().put("type", 1).put("thread_id", threadOf(me, ASSISTANT)), fromAssistant, "泵小帮");
        // A second thread's push gives two stored messages, and the notification now leads to the
        // message center.
        assertEquals(2, stored().size());
        Intent two = tapped(notifications().get(0));
        assertEquals("two threads waiting: the message center", InfoCenterActivity_.class.getName(), two.getComponent().getClassName());

        InfoCenterActivity_ center = open(InfoCenterActivity_.class, two);
        TextView assistantName = (TextView) center.findViewById(R.id.mTextAssistantName);
        // The assistant row is filled from the server's thread list.
        assertTrue("the assistant's thread is shown", waitFor(() -> "泵小帮".equals(assistantName.getText().toString())));
        center.findViewById(R.id.mLayoutInstructor).performClick();
        Intent coaches = nextStarted(center);
        assertEquals(SugarControlInstructorActivity_.class.getName(), coaches.getComponent().getClassName());

        SugarControlInstructorActivity_ list = open(SugarControlInstructorActivity_.class, coaches);
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        assertTrue("the doctor's thread is listed", waitFor(() -> list.mDataSource != null && list.mDataSource.size() == 1));
        assertEquals("张医生", list.mDataSource.get(0).getName());
        // The recycler view is measured and laid out by hand and the looper idled; only then does
        // its first row exist to be clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).performClick();
        // Tapping the doctor's row opens the chat for that same thread.
        Intent chat = nextStarted(list);
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(threadOf(me, DOCTOR), ((ChatThreadEntity) chat.getSerializableExtra("mChatThreadEntity")).getThreadId());
    }

    @Test
    public void theMessageCenterOpensTheAssistantAndTheSystemNoticesWhichAreMarkedRead() throws Exception {
        signIn(MOBILE);
        // No pushes and no service here; the center is opened directly.
        InfoCenterActivity_ center = open(InfoCenterActivity_.class, InfoCenterActivity_.intent(RuntimeEnvironment.getApplication()).get());
        center.findViewById(R.id.mLayoutAssistant).performClick();
        assertEquals("the assistant's row: the customer service", KeFuActivity_.class.getName(),
                nextStarted(center).getComponent().getClassName());
        center.findViewById(R.id.mLayoutMyNews).performClick();
        Intent news = nextStarted(center);
        assertEquals(MyNotificationActivity_.class.getName(), news.getComponent().getClassName());

        MyNotificationActivity_ notices = open(MyNotificationActivity_.class, news);
        BaseMyNotificationFragment list = (BaseMyNotificationFragment) notices.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The one notice on a new account is the welcome. Opening the list marks it read on the
        // server, checked under the store's lock.
        assertTrue("the welcome notice is listed", waitFor(() -> list.mDataSource.size() == 1));
        assertEquals("欢迎", list.mDataSource.get(0).getTitle());
        assertTrue("read on the server", waitFor(() -> {
            synchronized (mServer.store()) {
                return Boolean.TRUE.equals(mServer.store().accountByMobile(MOBILE).notices.get(0).get("isRead"));
            }
        }));

        // The private letters: none yet.
        center.findViewById(R.id.mLayoutPrivateMessage).performClick();
        MyNotificationActivity_ letters = open(MyNotificationActivity_.class, nextStarted(center));
        // The same activity, titled for private letters. Only its fragment resuming is checked,
        // since there are none.
        assertEquals("私信", letters.mActionBar.getNavTextCenter().getText().toString());
        assertTrue(waitFor(() -> letters.getSupportFragmentManager().findFragmentById(R.id.frame_container).isResumed()));
    }

    // ------------------------------------------------------------------ push types

    /** A notification of this push is tapped; returns the screen it opens (or null). */
    private static Intent tapNotification(JSONObject extra) {
        // The extra JSON goes as a string under JPush's extra key, with a title and alert; the
        // broadcast is delivered when the main looper idles.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, extra.toString())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知")
                .putExtra(JPushInterface.EXTRA_ALERT, "您的订单已发货");
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        // The application's next started activity, or null if the push opened nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screenOf(Intent intent) {
        // The short class name, whose ending is all the tests match.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void aTappedNotificationOpensTheScreenOfItsType() throws Exception {
        // Type 5 with k_id 12 opens an article and passes 12 on as the string mAid.
        Intent article = tapNotification(new JSONObject().put("type", 5).put("k_id", 12));
        assertTrue(screenOf(article).endsWith("ArticleDetailMainActivity_"));
        assertEquals("12", article.getStringExtra("mAid"));
        assertTrue(screenOf(tapNotification(new JSONObject().put("type", 9))).endsWith("MyIntegralActivity_"));
        assertTrue(screenOf(tapNotification(new JSONObject().put("type", 23))).endsWith("MyCouponActivity_"));
        // Type 39 opens the orders when targetId is set, and the notice detail, with the notice
        // attached, when it is not.
        assertTrue(screenOf(tapNotification(new JSONObject().put("type", 39).put("targetId", "1"))).endsWith("AllOrdersActivity_"));
        Intent notice = tapNotification(new JSONObject().put("type", 39));
        assertTrue(screenOf(notice).endsWith("MyNotificationDetailActivity_"));
        assertTrue(notice.hasExtra("mNotification"));
        assertTrue(screenOf(tapNotification(new JSONObject().put("type", 44))).endsWith("MyMonitoringPlanActivity_"));
        // Signed out, the diabetes profile push asks for a login first.
        assertTrue(screenOf(tapNotification(new JSONObject().put("type", 26))).endsWith("LoginActivity_"));
        // A goods push without its goods, and a type the app doesn't know, open nothing.
        assertNull(tapNotification(new JSONObject().put("type", 43)));
        assertNull(tapNotification(new JSONObject().put("type", 99)));
    }
}
