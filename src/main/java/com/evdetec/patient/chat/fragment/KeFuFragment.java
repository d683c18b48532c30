/*
 * Runs a customer-service chat screen on the Hyphenate helpdesk SDK, talking to a conversation
 * whose peer id is "kefu". afterViews builds the adapter, visitor profile and function grid, then
 * loginEasemob either loads history at once or first asks a backend service to create the IM
 * account, logs in, and seeds a welcome message into an empty conversation. History flows from the
 * SDK Conversation into mMsgs, Message2KeFuMessage filters it into mKeFuMsgs, and refreshList
 * redraws the adapter that holds that list. Outgoing text, image, goods and menu-choice messages
 * all pass through sendMessage, which attaches visitor, queue and agent info. Incoming messages,
 * EventBus events and resend results all end in refreshList.
 */
package com.evdetec.patient.chat.fragment;

import android.content.Context;
import android.text.TextUtils;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.adapter.KeFuAdapter;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.KefuConversationManager;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.model.AgentIdentityInfo;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.QueueIdentityInfo;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.api.ICreateEasemobService;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.entity.KeFuChatMessage;
import com.alnedex.pd.chat.event.EventTypeChatClick;
import com.alnedex.pd.chat.event.EventTypeChatRefresh;
import com.alnedex.pd.chat.event.EventTypeResend;
import com.alnedex.pd.chat.event.EventTypeSendMsgXiaoBang;
import com.alnedex.pd.chat.fragment.BaseChatFragment;
import com.alnedex.pd.event.EventTypeKeFu;
import com.alnedex.pd.event.EventTypeSendMsgKeFu;
import com.alnedex.pd.mall.MallMessage;
import com.alnedex.pd.patient.activity.DrugPlanActivity_;
import com.alnedex.pd.sj.keyboard.widget.SimpleAppsGridView;
import com.alnedex.pd.utility.PDUtility;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.json.JSONObject;

@EFragment
public class KeFuFragment extends BaseChatFragment implements ChatManager.MessageListener {

    /**
     * Goods payload read from the launching intent by sendGoods; when present it is sent right
     * after the conversation is first loaded.
     */
    MallMessage mMallMessage;

    /**
     * Queue and agent names taken from intent extras in afterViews; they may become null there,
     * which TextUtils.isEmpty in sendMessage treats the same as empty, so no routing is added.
     */
    String mSkillGroup = "";
    String mSkillAgent = "";

    /**
     * Kind of the most recent outgoing message ("txt", "img" or "goods"), read when a send fails
     * to label the reported action.
     */
    private String mMessageType;

    /**
     * Page size for history loading, set to 20 in the constructor.
     */
    protected int pagesize;

    protected Conversation conversation;

    /**
     * mMsgs holds raw SDK messages and mKeFuMsgs the filtered display list; the adapter keeps the
     * mKeFuMsgs reference, so that list is cleared and refilled in place, never replaced.
     */
    List<Message> mMsgs;
    List<KeFuChatMessage> mKeFuMsgs;

    public KeFuFragment() {
        pagesize = 20;
        mMsgs = new ArrayList<>();
        mKeFuMsgs = new ArrayList<>();
    }


    @AfterViews
    public void afterViews() {
        super.initView();

        mSkillGroup = activity.getIntent().getStringExtra("mSkillGroup");
        mSkillAgent = activity.getIntent().getStringExtra("mSkillAgent");

        // The adapter receives the same mKeFuMsgs instance that later refreshes mutate, so
        // notifying it is enough to show rebuilt content.
        mChatAdapter = new KeFuAdapter(activity,
                R.drawable.icon_xiaobang_avatar);
        mChatAdapter.setGetImagePathListener(this);
        mChatAdapter.updateData(mKeFuMsgs);
        mListViewChat.setAdapter(mChatAdapter);

        mXhsEmoticonsKeyBoard.isGoneBtnVoiceOrText(true);

        // Visitor name and nickname are both built from the patient name, "(", the user id and
        // ")"; this object is attached to every outgoing message by attachMessageAttrs.
        visitorInfo = ContentFactory.createVisitorInfo(null);
        visitorInfo.nickName(CommonUtility.formatString(mPatient.name, "(", mPatient.getUserId(), ")"))
                .name(CommonUtility.formatString(mPatient.name, "(", mPatient.getUserId(), ")"))
                .qq("")
                .companyName("示例应用")
                .description(mPatient.getDiabetesType(activity))
                .email("android");

        SimpleAppsGridView mGvFunc = new SimpleAppsGridView(activity, true);
        mGvFunc.setFuncOnItemClickListener(new FunctionClickListener());
        mXhsEmoticonsKeyBoard.addFuncView(mGvFunc);

        // Login runs last because its success path fills the list and may send a goods message,
        // which needs the adapter and visitorInfo already set up.
        loginEasemob();

    }

    @Override
    public int getContentView() {
        return R.layout.fragment_chat_kefu;
    }

    /**
     * First-load path, run on the UI thread: marks the whole conversation read, zeroes the unread
     * badge and posts a zero-count event, copies the messages, rebuilds the display list and
     * scrolls down. Any exception along the way finishes the activity.
     */
    @UiThread
    protected void onConversationInit() {
        int msgCount = 0;

        try {
            conversation = ChatClient.getInstance().chatManager().getConversation("kefu");
            conversation.markAllMessagesAsRead();
            PDUtility.setXiaoBangUnreadCount(activity, 0);
            EventBus.getDefault().post(new EventTypeKeFu(null, 0));
            mMsgs = conversation.getAllMessages();
            CommonUtility.DebugLog.e("9527", "mMsgs.size==  " + mMsgs.size());
            Message2KeFuMessage();
            CommonUtility.DebugLog.e("9527", "mKeFuMsgs.size==  " + mKeFuMsgs.size());
            CommonUtility.DebugLog.e("9527", "第一次notifyDataSetChanged");
            mChatAdapter.notifyDataSetChanged();
            scrollToBottom();
            CommonUtility.DebugLog.e("9527", "msgCount==" + conversation.getAllMsgCount());
            // When every stored message is already loaded, no older history exists, so pull
            // refresh is turned off.
            if (mMsgs.size() >= conversation.getAllMsgCount()) {
                mListViewChat.setPullRefreshEnabled(false);
            }
            if (mMsgs != null) {
                msgCount = mMsgs.size();
            }

            // When fewer than a page are in memory yet more are stored, loads up to pagesize older
            // messages from the database, anchored at the oldest loaded id, or null when nothing
            // is loaded; for example 5 loaded of 50 stored loads 20 more.
            if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
                String msgId = null;
                if (mMsgs != null && mMsgs.size() > 0) {
                    msgId = mMsgs.get(0).getMsgId();
                }
                conversation.loadMoreMsgFromDB(msgId, pagesize);
            }

            // Sent after history is set up so the goods message lands after existing messages.
            sendGoods();
        } catch (Exception e) {
            this.activity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The listener is registered on every resume and removed in onStop, so incoming
            // messages refresh the list only while the screen is visible.
            ChatClient.getInstance().chatManager().addMessageListener(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (ChatClient.getInstance().chatManager() != null) {
            ChatClient.getInstance().chatManager().removeMessageListener(this);
        }
    }

    /**
     * Returns early when not logged in. With messages already in memory it loads the page before
     * the oldest one; otherwise it falls back to the first-load path.
     */
    public void getData() {
        if (!ChatClient.getInstance().isLoggedInBefore()) {
            CommonUtility.DebugLog.e("9527", "环信没有登录，不获取数据直接return");
            return;
        } else {
            CommonUtility.DebugLog.e("9527", "获取环信聊天记录");
        }
        if (mMsgs.size() > 0) {
            CommonUtility.DebugLog.e("9527", "第n次拉去聊天记录");
            conversation.loadMessages(mMsgs.get(0).getMsgId(), pagesize);
            List<Message> messages = conversation.getAllMessages();
            CommonUtility.DebugLog.e("9527", "newCount==" + messages.size());
            // Pull refresh is disabled once nothing is returned or everything stored is loaded;
            // for example 40 stored, 20 shown, 20 more loaded gives 40 == 40.
            if (CommonUtility.Utility.isNull(messages) || messages.size() == 0 || messages.size() == conversation.getAllMsgCount()) {
                mListViewChat.setPullRefreshEnabled(false);
            }
            mMsgs = messages;
            refreshList(false);
        } else {
            CommonUtility.DebugLog.e("9527", "第一次拉去聊天记录");
            onConversationInit();
        }
    }


    @Override
    public void sendMsg(int msgType, String msg, int duration) {
        // Only type 0 (text) and type 2 (image) are sent; any other type is dropped silently.
        switch (msgType) {
            case 0:
                sendTextMessage(msg);
                break;
            case 2:
                sendImageMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(CommonChatMessage chatMessage) {
        super.onFinish(chatMessage);
        // Messages flagged isNeedRemove are taken out of the base class's mChatMessages list after
        // finishing.
        if (chatMessage.isNeedRemove) {
            mChatMessages.remove(chatMessage);
            mChatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onEvent(EventTypeChatClick typeChatClick) {
        // Click kind 0 records the article as read on the server and opens it; kind 5 opens the
        // drug plan screen.
        switch (typeChatClick.clickEnum) {
            case 0:
                readArticle(typeChatClick.id);
                ArticleDetailMainActivity_.intent(activity).mAid(String.valueOf(typeChatClick.id)).start();
                break;
            case 5:
                DrugPlanActivity_.intent(activity).start();
                break;
            default:
                break;
        }
    }

    private void readArticle(long id) {
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        params.put("knowledgeId", id);
        // This fragment is passed as the callback target, with R.id.request_4 identifying the
        // request.
        mRequestInterceptor.request(activity, "/weitang/knowledge/patient/read", params, KeFuFragment.this, R.id.request_4, false);
    }

    // 发送Text消息
    protected void sendTextMessage(String content) {

        // Text over 1500 characters is refused with a toast and never sent.
        if (content != null && content.length() > 1500) {
            CommonUtility.UIUtility.toast(activity, "不能超过1500个字！！！");
            return;
        }
        mMessageType = "txt";
        Message message = Message.createTxtSendMessage(content, "kefu");

        sendMessage(message);
    }


    /**
     * 发送图片
     */
    protected void sendImageMessage(String imagePath) {

        mMessageType = "img";
        Message message = Message.createImageSendMessage(imagePath, false, "kefu");
        sendMessage(message, imagePath);
    }

    protected void setTextImageMessage(MallMessage mallMessage) {
        mMessageType = "goods";
        // The body is fixed placeholder text; the goods content travels as JSON in the "msgtype"
        // attribute taken from MallMessage.
        Message message = Message.createTxtSendMessage("客服图文混排消息", "kefu");
        message.setAttribute("msgtype", mallMessage.getJSONObject());
        sendMessage(message);
    }


    protected void sendMessage(Message message) {
        if (!ChatClient.getInstance().isLoggedInBefore()) {
            CommonUtility.UIUtility.toast(this.activity, "IM账号没有登录,请退出当前界面");
        } else {

            // Queue and agent infos are created lazily on the first send and then reused, with
            // their names reset on each send.
            if (!TextUtils.isEmpty(mSkillGroup)) {
                pointToSkillGroup();
            }
            if (!TextUtils.isEmpty(mSkillAgent)) {
                pointToAgentUser();
            }
            attachMessageAttrs(message);
            ChatClient.getInstance().chatManager().sendMessage(message, new Callback() {
                @Override
                public void onSuccess() {
                    refreshList(true);
                    CommonUtility.DebugLog.e("9527", "消息发送成功");

                }

                @Override
                public void onError(int i, String s) {
                    refreshList(true);
                    // mMessageType is read when the callback fires, so it labels the kind of the
                    // latest send started at that moment.
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10116", "1000", 388, mMessageType));
                    CommonUtility.DebugLog.e("9527", "消息发送失败");
                    showFailToast();
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
            // Posted for every send attempt while logged in, whatever its outcome.
            EventBus.getDefault().post(new EventTypeSendMsgXiaoBang());
            refreshList(true);
        }
    }

    private void pointToAgentUser() {
        CommonUtility.DebugLog.e("9527", "指定客服----" + mSkillAgent);
        if (null == agentIdentityInfo) {
            agentIdentityInfo = ContentFactory.createAgentIdentityInfo(null);
        }

        agentIdentityInfo.agentName(mSkillAgent);
    }

    private void pointToSkillGroup() {
        CommonUtility.DebugLog.e("9527", "指定组----" + mSkillGroup);
        if (null == queueIdentityInfo) {
            queueIdentityInfo = ContentFactory.createQueueIdentityInfo(null);
        }
        queueIdentityInfo.queueName(mSkillGroup);


    }

    @UiThread
    public void showFailToast() {
        CommonUtility.UIUtility.toast(this.activity, "消息发送失败");
    }

    /**
     * Marks with status 1 every display entry whose thread id matches, notifying the adapter once
     * per match.
     */
    private void setMsgSendFail(long threadId) {
        for (KeFuChatMessage keFuChatMessage : mKeFuMsgs) {
            if (keFuChatMessage.getThreadIdByLong() == threadId) {
                keFuChatMessage.setSendStatus(1);
                mChatAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The image path is already inside the message built by createImageSendMessage, so only the
     * message is passed on.
     */
    public void sendMessage(final Message message, String imagePath) {
        sendMessage(message);
    }

    @Override
    protected boolean autoPullRefresh() {
        return false;
    }

    /**
     * Synchronized because both refreshList and onConversationInit rebuild the shared lists. Skips
     * entries with a null type, empty type-0 text and type-5 messages the user sent; image URLs
     * are collected in display order into mImagePathList. If the list view is gone, both lists are
     * left untouched.
     */
    synchronized void Message2KeFuMessage() {
        if (mListViewChat == null) {
            CommonUtility.DebugLog.e("9527", "mListViewChat==null，，null，，null，null，，null");
            return;
        }
        mListViewChat.doComplete();
        mKeFuMsgs.clear();
        mImagePathList.clear();
        for (Message message : mMsgs) {
            KeFuChatMessage keFuMessage = new KeFuChatMessage(message);
            if (CommonUtility.Utility.isNull(keFuMessage.getMsgType())) {
                continue;
            } else if (keFuMessage.getMsgType() == 0 && TextUtils.isEmpty(keFuMessage.getMsg())) {
                continue;
            } else if (keFuMessage.getMsgType() == 5 && keFuMessage.isSend()) {
                continue;
            }
            mKeFuMsgs.add(keFuMessage);
            if (keFuMessage.getMsgType() == 2) {
                mImagePathList.add(CommonUtility.ImageUtility.formatUrl(keFuMessage.getResFile()));
            }
        }
        CommonUtility.DebugLog.e("9527", "imageCount---" + mImagePathList.size());
    }


    /**
     * Each refresh marks the conversation read and zeroes the badge, so any visible update counts
     * as reading; the adapter is rebuilt if it was lost.
     */
    @UiThread
    public void refreshList(boolean scrollBottom) {
        Message2KeFuMessage();
        if (!CommonUtility.Utility.isNull(conversation)) {
            conversation.markAllMessagesAsRead();
            EventBus.getDefault().post(new EventTypeKeFu(null, 0));
            PDUtility.setXiaoBangUnreadCount(activity, 0);
        }
        if (CommonUtility.Utility.isNull(mChatAdapter)) {
            mChatAdapter = new KeFuAdapter(activity,
                    R.drawable.icon_xiaobang_avatar);
            mChatAdapter.setGetImagePathListener(this);
            mChatAdapter.updateData(mKeFuMsgs);
            mListViewChat.setAdapter(mChatAdapter);
        }
        mChatAdapter.onNotifyDataSetChange();
        if (scrollBottom) {
            scrollToBottom();
        }
    }

    public void sendGoods() {
        mMallMessage = (MallMessage) this.activity.getIntent().getSerializableExtra("mMallMessage");
        if (mMallMessage != null) {
            CommonUtility.DebugLog.e("mark", "发送商品详情");
            setTextImageMessage(mMallMessage);
        }
    }

    /**
     * EventBus delivers this handler on the main thread, so menu selections send from the UI
     * thread.
     */
    public void onEventMainThread(EventTypeSendMsgKeFu typeSendMsgKeFu) {
        sendRobotMessage(typeSendMsgKeFu.content, typeSendMsgKeFu.menuId);
    }

    /**
     * A non-empty menu id adds a "msgtype" attribute shaped as {"choice":{"menuid":id}}, for
     * example id "7" gives {"choice":{"menuid":"7"}}; without one a plain text message is sent.
     */
    public void sendRobotMessage(String content, String menuId) {
        Message message = Message.createTxtSendMessage(content, "kefu");
        if (!TextUtils.isEmpty(menuId)) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject choiceJson = new JSONObject();
                choiceJson.put("menuid", menuId);
                jsonObject.put("choice", choiceJson);

            } catch (Exception e) {

            }
            message.setAttribute("msgtype", jsonObject);
        }
        mMessageType = "txt";
        sendMessage(message);
    }

    private VisitorInfo visitorInfo;
    private QueueIdentityInfo queueIdentityInfo;
    private AgentIdentityInfo agentIdentityInfo;

    /**
     * Already logged in goes straight to getData; otherwise the backend creation call must succeed
     * before the SDK login runs. Any exception thrown while starting this finishes the activity.
     */
    private void loginEasemob() {
        try {
            if (ChatClient.getInstance().isLoggedInBefore()) {
                CommonUtility.DebugLog.e("9527", "环信已经登录");
                getData();
            } else {
                ICreateEasemobService service = ServiceManager.createService(this.activity, ICreateEasemobService.class);
                mApiProcess.execute(activity, service.postCreate(), new OnApiCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject entity) {
                        CommonUtility.DebugLog.e("9527", "已创建环信IM");
                        // Logs in with the user id stored by PDUtility; failure shows a toast and
                        // closes the screen through loginError.
                        ChatClient.getInstance().login(PDUtility.getStrUserId(activity), "EASEMOB_PASSWORD_PLACEHOLDER", new Callback() {
                            @Override
                            public void onSuccess() {
                                CommonUtility.DebugLog.e("9527", "登陆环信聊天服务器成功" + Thread.currentThread().getName());
                                int unreadCount = 0;
                                // An empty conversation gets a locally saved incoming welcome
                                // message from "kefu", and the badge is set to 1 with a matching
                                // event; getData then takes the first-load path, which marks it
                                // read again.
                                if (ChatClient.getInstance().getChat().getConversation("kefu").getMsgCount() == 0) {
                                    Message msg = Message.createReceiveMessage(Message.Type.TXT);
                                    msg.setTo(PDUtility.getStrUserId(activity));
                                    msg.setFrom("kefu");
                                    EMTextMessageBody emTextMessageBody = new EMTextMessageBody("感谢您使用示例应用！如果您在使用过程中遇到任何问题，或者对示例应用有任何建议，欢迎您告诉我们，谢谢！");
                                    msg.addBody(emTextMessageBody);
                                    // Fixed message id, so every seeded welcome message carries
                                    // the same id.
                                    msg.setMsgId("9527");
                                    KefuConversationManager.getInstance().saveMessage(msg);
                                    CommonUtility.DebugLog.e("9527", "未读数：" + ChatClient.getInstance().getChat().getUnreadMsgsCount());
                                    unreadCount = 1;
                                    PDUtility.setXiaoBangUnreadCount(activity, unreadCount);
                                    EventBus.getDefault().post(new EventTypeKeFu(null, 1));
                                }
                                getData();
                            }

                            @Override
                            public void onError(int i, String s) {
                                CommonUtility.DebugLog.e("9527", "登陆环信聊天服务器失败" + i + s);
                                loginError("登陆环信聊天服务器失败");
                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });

                    }

                    // A failed account creation shows a toast and closes the screen, so the chat
                    // never opens without a login.
                    @Override
                    public void onFail(Context activity, ApiProcess.Params params, JSONObject entity) {
                        super.onFail(activity, params, entity);
                        CommonUtility.DebugLog.e("9527", "创建环信IM失败");
                        loginError("创建环信IM失败");
                    }
                });

            }
        } catch (Exception e) {
            this.activity.finish();
        }
    }

    @UiThread
    public void loginError(String msg) {
        CommonUtility.UIUtility.toast(this.activity, msg);
        this.activity.finish();

    }

    /**
     * Refreshes once for each message from "kefu" in the batch, so three such messages cause three
     * refreshes; messages from any other sender are ignored.
     */
    @Override
    public void onMessage(List<Message> messageList) {
        CommonUtility.DebugLog.e("9527", "收到环信消息aaa");
        for (Message message : messageList) {
            String username = message.getFrom();
            if (username != null && username.equals("kefu")) {
                refreshList(true);
            }

        }
    }

    @Override
    public void onCmdMessage(List<Message> messageList) {

    }

    @Override
    public void onMessageStatusUpdate() {

    }

    @Override
    public void onMessageSent() {

    }

    /**
     * 设置消息附加属性
     *
     * @param message
     */
    public void attachMessageAttrs(Message message){
        // Adds the visitor, queue and agent infos in that order, each only when it has been
        // created.
        if (visitorInfo != null) {
            message.addContent(visitorInfo);
        }

        // queue ident
        if (queueIdentityInfo != null) {
            message.addContent(queueIdentityInfo);
        }

        // agent ident
        if (agentIdentityInfo != null) {
            message.addContent(agentIdentityInfo);
        }

    }

    /**
     * Finds the stored message whose id equals the clicked entry's thread id, resends it,
     * refreshes, and installs a status callback that refreshes again and detaches itself after the
     * first success or error.
     */
    public void onEvent(EventTypeResend typeResend) {
        for (final Message message : mMsgs) {
            if (message.getMsgId().equals(typeResend.chatMessage.getThreadId())) {
                ChatClient.getInstance().getChat().reSendMessage(message);
                refreshList(false);
                message.setMessageStatusCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        refreshList(false);
                        CommonUtility.DebugLog.e("9527", "重新发送成功");
                        message.setMessageStatusCallback(null);
                    }

                    @Override
                    public void onError(int i, String s) {
                        refreshList(false);
                        CommonUtility.DebugLog.e("9527", "重新发送失败");
                        showFailToast();
                        message.setMessageStatusCallback(null);

                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }
        }

    }

    /**
     * Refreshes without scrolling, so the user keeps their current position.
     */
    public void onEvent(EventTypeChatRefresh typeChatRefresh) {
        refreshList(false);
    }
}
