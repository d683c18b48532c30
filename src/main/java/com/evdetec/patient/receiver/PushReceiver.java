/*
 * Handles incoming push traffic for the patient app by overriding the hooks of PDPushReceiver.
 * Chat, group and private messages are stored or passed to the superclass, then announced on the
 * EventBus with EventTypePushRefresh events aimed at specific screens. The code then either plays
 * a ring, when the matching conversation or list screen is already on top, or posts a system
 * notification. Notification taps are routed by the push type code to the screen that type belongs
 * to. The methods share the inherited fields mPushMessage, MSG_THREAD, isOpenSpeaker, mIsBackHome
 * and mUserUtility, so they read whatever push the superclass last recorded there.
 */
package com.evdetec.patient.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.chat.activity.ChatActivity;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.GroupChatActivity_;
import com.evdetec.patient.chat.activity.ServiceDetailsActivity_;
import com.evdetec.patient.chat.fragment.ChatFragment_;
import com.evdetec.patient.fragment.PersonalFragment_;
import com.evdetec.patient.infocenter.activity.InfoCenterActivity_;
import com.evdetec.patient.infocenter.activity.SugarControlInstructorActivity_;
import com.evdetec.patient.integral.activity.FetchCreditDetailActivity_;
import com.evdetec.patient.integral.activity.MyIntegralActivity_;
import com.evdetec.patient.mainpage.fragment.HomeFragment_;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.mall.event.EventCouponTip;
import com.evdetec.patient.medtronic.activity.MedtronicVipRegisterActivity_;
import com.evdetec.patient.personal.activity.AllOrdersActivity_;
import com.evdetec.patient.service.InstructionService_;
import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.chat.activity.PrivateChatActivity;
import com.alnedex.pd.chat.activity.PrivateChatActivity_;
import com.alnedex.pd.chat.activity.PrivateChatListActivity_;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.entity.GroupChatMessage;
import com.alnedex.pd.chat.entity.PrivateChatMessage;
import com.alnedex.pd.chat.event.EventTypeChatSendOrReceiver;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.event.EventTypeOrderStatisticsCount;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.notices.activity.MyNotificationDetailActivity_;
import com.alnedex.pd.patient.activity.DrugPlanActivity_;
import com.alnedex.pd.patient.activity.MyDiabetesActivity_;
import com.alnedex.pd.patient.activity.MyMonitoringPlanActivity_;
import com.alnedex.pd.patient.activity.SportPlanActivity_;
import com.alnedex.pd.pay.activity.MyCouponActivity_;
import com.alnedex.pd.pay.event.EventCouponAmount;
import com.alnedex.pd.receiver.PDPushReceiver;
import com.alnedex.pd.receiver.entity.PushMessage;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.py.bluetooth.activity.ConfidantBoxActivity_;
import com.alnedex.py.bluetooth.event.EventConfidantNewData;
import com.alnedex.py.chat.activity.XiaoBangActivity_;
import com.alnedex.py.personal.activity.MyArticleActivity_;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.EReceiver;

/**
 * AndroidAnnotations generates a PushReceiver_ subclass from this annotation. The
 * underscore-suffixed activity and service builders used throughout come from the same processor.
 */
@EReceiver
public class PushReceiver extends PDPushReceiver {

    /**
     * Saves the message before any event is posted, so subscribers that reload from storage
     * already see it.
     */
    @Override
    public void messageReceived(Context context, Intent intent, ChatMessage chatMessage) {
        chatMessage.saveChatMessage(context);
        EventBus.getDefault().post(new EventTypeChatSendOrReceiver());
        EventTypePushRefresh eventTypePushRefresh = new EventTypePushRefresh(HomeFragment_.class);
        eventTypePushRefresh.setObject(chatMessage);
        EventBus.getDefault().post(eventTypePushRefresh);

        // A message from the system sender refreshes the personal page and the info centre. Any
        // other sender refreshes the sugar-control instructor screen instead. The chat fragment is
        // refreshed in both cases.
        if (Doctor.isSystem(chatMessage.getFromId())) {
            EventTypePushRefresh refresh = new EventTypePushRefresh(PersonalFragment_.class);
            refresh.setObject(chatMessage);
            EventBus.getDefault().post(refresh);
            EventTypePushRefresh refresh2 = new EventTypePushRefresh(InfoCenterActivity_.class);
            refresh2.setObject(chatMessage);
            EventBus.getDefault().post(refresh2);
        } else {
            EventTypePushRefresh refresh = new EventTypePushRefresh(SugarControlInstructorActivity_.class);
            refresh.setObject(chatMessage);
            EventBus.getDefault().post(refresh);
        }
        EventTypePushRefresh refreshFragment = new EventTypePushRefresh(ChatFragment_.class);
        refreshFragment.setObject(chatMessage);
        EventBus.getDefault().post(refreshFragment);

        // When the info centre is on top, only a ring is played, and only if isOpenSpeaker is set.
        // No notification is posted because the list already shows the message.
        if (CommonUtility.UIUtility.isActivityOnTop(context, InfoCenterActivity_.class)) {
            if (isOpenSpeaker) {
                CommonUtility.UIUtility.playNotifRing(context);
            }
        } else {
            if (CommonUtility.UIUtility.isActivityOnTop(context, ChatActivity_.class)) {
                // A ring without a notification needs all three: ChatActivity on top, a non-null
                // push, and a push thread id equal to the open thread. For example, a push for
                // thread "a" while thread "b" is open falls through to a notification.
                if (!CommonUtility.Utility.isNull(mPushMessage) && !CommonUtility.Utility.isNull(mPushMessage.getThread_id()) && mPushMessage.getThread_id().equals(ChatActivity.getThreadId())) {
                    if (isOpenSpeaker) {
                        CommonUtility.UIUtility.playNotifRing(context);
                    }
                } else {
                    // An id of -1 is passed for single chat messages. The group path passes its
                    // groupType as the id instead.
                    showNotificationMsg(context, chatMessage, -1);
                }
            } else {
                showNotificationMsg(context, chatMessage, -1);
            }
        }
    }

    @Override
    public <T extends CommonChatMessage> void showNotificationMsg(Context context, T msg, int id) {

        // Only ChatMessage instances are filtered, so group and private messages always reach the
        // superclass here.
        if (msg instanceof ChatMessage) {
            // The article preference defaults to true when it has never been stored, so type-15
            // messages are suppressed only after it is explicitly set to false.
            boolean isShowArticleNotification = CommonUtility.SharedPreferencesUtility.getBoolean(context, "PREFKEY_ARTICLE", true);
            if (!isShowArticleNotification && msg.getMsgType() == 15) {
                return;
            }
        }

        super.showNotificationMsg(context, msg, id);
    }

    @Override
    public void notificationOpen(Context context, Intent intent) {
        // Dispatches on the inherited mPushMessage type. A type with no case opens nothing. Every
        // branch adds FLAG_ACTIVITY_NEW_TASK because a receiver Context is not an Activity, and
        // Android refuses to start an activity from such a context without that flag.
        switch (mPushMessage.getType()) {
            case 2:
                // Records the click through the application-wide report object before opening the
                // article list.
                mActionInfo.param1 = "doc_send_article";
                PDApplication.mReport.saveOnClick(context, mActionInfo);
                MyArticleActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isFromDoctorNotification(true).isBackHome(mIsBackHome).start();
                break;
            case 5:
            case 40:
                // Appending "" converts the numeric k_id into the String the article screen takes
                // as its id.
                ArticleDetailMainActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).mAid(mPushMessage.getK_id() + "").isBackHome(mIsBackHome).start();
                break;
            case 9:
            case 42:
                MyIntegralActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).start();
                break;
            case 11:
            case 15:
                // Types 11 and 15 both open the credit detail for the push's target id.
                FetchCreditDetailActivity_.intent(context).mCreditId(mPushMessage.getTargetId()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).start();
                break;
            case 12:
                ServiceDetailsActivity_.intent(context).mServiceId(mPushMessage.getServiceId()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).start();
                break;
            case 19://抢小盒的图片，点击相应的跳转
                ConfidantBoxActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).start();
                break;
            case 23:
            case 24:
            case 25:
            case 29:
            case 30:
            case 36:
            case 37:
            case 38:
                // These eight type codes share one destination, and the same eight trigger the
                // coupon events in notificationReceived.
                MyCouponActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).start();
                break;
            case 26:
                // Type 26 needs a logged-in user. Otherwise the login screen opens, carrying the
                // same isBackHome flag.
                if (mUserUtility.isLogin()) {
                    MyDiabetesActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).start();
                } else {
                    LoginActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).start();
                }
                break;
            case 27:
                mPushMessage.setSender(mPushMessage.getSender());
                // Builds the thread entity straight from the push, so the chat screen opens on the
                // thread the push came from.
                ChatThreadEntity chatThreadEntity = new ChatThreadEntity(mPushMessage);
                ChatActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).mChatThreadEntity(chatThreadEntity).isBackHome(mIsBackHome).start();
                break;
            case 32:
                MedtronicVipRegisterActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isFromNotification(true).isBackHome(mIsBackHome).start();
                break;
            case 39:
                // Only a target id of exactly "1" opens the order list and refreshes the order
                // counts. Any other or null target id shows the inherited mNotification in the
                // notification detail screen.
                if (!CommonUtility.Utility.isNull(mPushMessage.getTargetId()) && mPushMessage.getTargetId().equals("1")) {
                    //点击跳转到我的订单
                    AllOrdersActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).start();
                    //发送刷新订单数量的EVENT
                    EventBus.getDefault().post(new EventTypeOrderStatisticsCount());
                } else {
                    // Relies on mNotification having been filled in by the superclass for this
                    // push.
                    MyNotificationDetailActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).mNotification(mNotification).isBackHome(mIsBackHome).start();
                }
                break;
            case 43:
                // An empty or null target id opens nothing, because the goods lookup needs an id.
                if (!TextUtils.isEmpty(mPushMessage.getTargetId())) {
                    MallDetailActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).mMallGoods(MallGoods.getMallGoodsById(mPushMessage.getTargetId())).isBackHome(mIsBackHome).start();
                }
                break;
            case 44:
                //点击跳转到我的监测计划
                MyMonitoringPlanActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).start();
                break;
            case 45:
                //PUSH 开通用药计划
                DrugPlanActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).start();
                break;
            case 46:
                //PUSH 开通运动计划
                SportPlanActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).start();
                break;
        }
    }

    /**
     * The parameter shadows the inherited mPushMessage field, so every check in this method reads
     * the push passed in, not the stored one.
     */
    @Override
    public void notificationReceived(Context context, PushMessage mPushMessage) {
        // When article notifications are turned off, a type-5 push is removed from the tray by the
        // inherited mNotificationId. The early return also skips the switch and the article-list
        // refresh below.
        if (mPushMessage.getType() == 5) {
            boolean isShowArticleNotification = CommonUtility.SharedPreferencesUtility.getBoolean(context, "PREFKEY_ARTICLE", true);
            if (!isShowArticleNotification) {
                JPushInterface.clearNotificationById(context, mNotificationId);
                return;
            }
        }

        CommonUtility.DebugLog.e("mark", "-------------------------------------->>>>>mPushMessage.type:" + mPushMessage.getType());
        switch (mPushMessage.getType()) {
            case 19://抢小盒
                EventBus.getDefault().post(new EventConfidantNewData());
                break;
            case 23:
            case 24:
            case 25:
            case 29:
            case 30:
            case 36:
            case 37:
            case 38:
                // Coupon events are posted only while the app is in the foreground. A background
                // app posts nothing for these types.
                if (UIUtility.isAppOnForeground(context)) {
                    EventBus.getDefault().post(new EventCouponTip());
                    EventBus.getDefault().post(new EventCouponAmount());
                }
                break;
            case 39:
                // Matches notificationOpen's type-39 rule: only target id "1" counts as an order
                // update.
                if (!(Utility.isNull(mPushMessage.getTargetId())) && "1".equals(mPushMessage.getTargetId())) {
                    //发送刷新订单数量的EVENT
                    EventBus.getDefault().post(new EventTypeOrderStatisticsCount());
                }
                break;
            case 44:
            case 45:
            case 46:
                // The three plan types all resync plans, whichever plan the push concerns.
                syncPlan(mPushMessage);
                break;
        }

        // This refresh is keyed by the activity's simple class name, not by its Class as
        // elsewhere, so subscribers must match on the name string.
        if (CommonUtility.UIUtility.isActivityOnTop(context, MyArticleActivity_.class)) {
            EventBus.getDefault().post(new EventTypePushRefresh(MyArticleActivity_.class.getSimpleName()));
        }
    }

    /**
     * Builds, but does not start, the intent a chat notification opens. With exactly one pending
     * thread it opens that conversation. With more than one it opens the info-centre list. An
     * empty thread set returns null.
     */
    @Override
    protected Intent getNotificationIntent(Context context, ChatMessage chatMessage) {
        Intent intent = null;
        if (MSG_THREAD != null && MSG_THREAD.size() == 1) {
            ChatThreadEntity chatThreadEntity = new ChatThreadEntity(mPushMessage);
            // A system sender's thread opens in XiaoBangActivity. Any other doctor's thread opens
            // in ChatActivity.
            if (chatThreadEntity.getDoctor().isSystem()) {
                intent = XiaoBangActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).mChatThreadEntity(chatThreadEntity).isBackHome(mIsBackHome).get();
            } else {
                intent = ChatActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).mChatThreadEntity(chatThreadEntity).isBackHome(mIsBackHome).get();
            }
        } else if (MSG_THREAD.size() > 1) {
            intent = InfoCenterActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).get();
        }
        return intent;
    }

    /**
     * Lets the superclass handle the group message first, then refreshes the info-centre list
     * before deciding between a ring and a notification.
     */
    @Override
    public void groupChatMessageReceived(Context context, Intent intent, GroupChatMessage message, int groupType) {
        super.groupChatMessageReceived(context, intent, message, groupType);
        EventTypePushRefresh eventTypeChatListPage = new EventTypePushRefresh(InfoCenterActivity_.class);
        eventTypeChatListPage.setObject(message);
        EventBus.getDefault().post(eventTypeChatListPage);
        // With no recorded push, nothing rings and no notification is shown, although the list
        // refresh above has already been posted.
        if (!Utility.isNull(mPushMessage)) {
            Class<? extends Activity> intentActivity = null;
            String threadId = "";

            // groupType 0 compares against the open GroupChatActivity thread and groupType 1
            // against the open ChatActivity thread. The chosen activity must be on top for a
            // thread match to count.
            if (groupType == 0) {
                intentActivity = GroupChatActivity_.class;
                threadId = GroupChatActivity_.getThreadId();
            } else if (groupType == 1) {
                intentActivity = ChatActivity_.class;
                threadId = ChatActivity.getThreadId();
            }

            if (UIUtility.isActivityOnTop(context, intentActivity)) {
                if (!Utility.isNull(mPushMessage.getThread_id()) && mPushMessage.getThread_id().equals(threadId)) {
                    if (isOpenSpeaker) {
                        UIUtility.playNotifRing(context);
                    }
                } else {
                    showNotificationMsg(context, message, groupType);
                }
            } else {
                // Outside the matching chat, the info-centre list being on top is enough to ring
                // instead of notifying.
                if (UIUtility.isActivityOnTop(context, InfoCenterActivity_.class)) {
                    if (isOpenSpeaker) {
                        UIUtility.playNotifRing(context);
                    }
                } else {
                    showNotificationMsg(context, message, groupType);
                }
            }
        }
    }

    /**
     * Follows getNotificationIntent's one-thread and many-thread rule. The two single-thread
     * builds differ only in the last ChatThreadEntity argument: 2 for groupType 0 and 1 for
     * groupType 1.
     */
    @Override
    public Intent getGroupChatNotificationIntent(Context context, GroupChatMessage message, int groupType) {
        Intent intent = null;
        if (MSG_THREAD != null && MSG_THREAD.size() == 1) {
            if (groupType == 0) {
                intent = GroupChatActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).mChatThreadEntity(new ChatThreadEntity(mPushMessage, 1, 2)).isBackHome(mIsBackHome).get();
            } else if (groupType == 1) {
                intent = ChatActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).mChatThreadEntity(new ChatThreadEntity(mPushMessage, 1, 1)).isBackHome(mIsBackHome).get();
            }
        } else if (MSG_THREAD.size() > 1) {
            intent = InfoCenterActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).isBackHome(mIsBackHome).get();
        }

        return intent;
    }

    @Override
    public void uploadDataByPatient(PushMessage pushMessage) {
        // Uses the inherited mContext rather than a caller's context and hands the whole push to
        // InstructionService under the "PushMessage" extra.
        InstructionService_.intent(mContext).extra("PushMessage", pushMessage).start();
    }

    @Override
    public void privateMessageReceived(Context context, Intent intent, PrivateChatMessage message) {
        // The superclass runs first. Both the private chat screen and the private chat list are
        // refreshed, whichever is showing.
        super.privateMessageReceived(context, intent, message);
        EventTypePushRefresh eventTypeChatPage = new EventTypePushRefresh(PrivateChatActivity_.class);
        eventTypeChatPage.setObject(message);
        EventBus.getDefault().post(eventTypeChatPage);
        EventTypePushRefresh eventTypeChatListPage = new EventTypePushRefresh(PrivateChatListActivity_.class);
        eventTypeChatListPage.setObject(message);
        EventBus.getDefault().post(eventTypeChatListPage);
        if (!Utility.isNull(mPushMessage)) {
            // Same decision as the group path: a ring for the open private thread or for the list
            // on top, otherwise a notification.
            if (UIUtility.isActivityOnTop(context, PrivateChatActivity_.class)) {
                if (!Utility.isNull(mPushMessage.getThread_id()) && mPushMessage.getThread_id().equals(PrivateChatActivity.getThreadId())) {
                    if (isOpenSpeaker) {
                        UIUtility.playNotifRing(context);
                    }
                } else {
                    showNotificationMsg(context, message);
                }
            } else {
                if (UIUtility.isActivityOnTop(context, PrivateChatListActivity_.class)) {
                    if (isOpenSpeaker) {
                        UIUtility.playNotifRing(context);
                    }
                } else {
                    showNotificationMsg(context, message);
                }
            }
        }

    }

    @Override
    public Intent getPrivateNotificationIntent(Context context, PrivateChatMessage message) {
        Intent intent = null;
        if (MSG_THREAD != null && MSG_THREAD.size() == 1) {
            // The single-thread entity is assembled from the push's thread id and the sender's
            // name and avatar, so getSender() must be non-null here.
            ChatThreadEntity chatThreadEntity = ChatThreadEntity.getChatThreadEntity(mPushMessage.getThread_id(), mPushMessage.getSender().name, mPushMessage.getSender().avatar);
            intent = PrivateChatActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).mChatThreadEntity(chatThreadEntity).isBackHome(mIsBackHome).get();
        } else if (MSG_THREAD.size() > 1) {
            // The many-thread case opens the private chat list and passes no isBackHome value.
            intent = PrivateChatListActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get();
        }

        return intent;
    }

    @Override
    public void syncPlan(PushMessage mPushMessage) {
        Patient patient = mUserUtility.getUserEntity();
        if (mPushMessage.getPlanId() != null) {
            patient.monitorPlanId = mPushMessage.getPlanId();
            mUserUtility.updateLocalUser(patient);
        }
        SyncService_.getInstance_(mContext).fetchRmd(patient);
    }
}
