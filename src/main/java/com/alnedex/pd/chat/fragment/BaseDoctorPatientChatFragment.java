package com.alnedex.pd.chat.fragment;

import android.text.TextUtils;
import android.view.View;

import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.ChatMessageExtra;
import com.alnedex.pd.chat.entity.ChatPopupMenuItem;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.entity.Link;
import com.alnedex.pd.db.entity.RequestRecord;
import com.alnedex.pd.db.entity.RequestRecordDao;
import com.alnedex.pd.mall.MallGoods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.json.JSONObject;

/**
 * Base of the patient's chat with a doctor (or the assistant) in one thread (mChatThreadEntity:
 * the fragment's argument or the host screen's extra "mChatThreadEntity"). The thread opens on
 * what is stored (the last answer of the thread and the messages kept in ChatMessageDao), then on
 * the server's latest page; each answer's domain gives the members ("users") to the subclass's
 * adapter (operateAdapter) and the thread's services ("services", "canChat") to operateServices.
 * The thread is marked read (~/messages/read). A message pushed for the thread (the chat page's
 * EventTypePushRefresh) goes to operatePushMessage. Sent messages are kept in ChatMessageDao.
 * The long press menu also offers to bookmark a message (MENU_FAVORITE, for the subclass).
 */
@EFragment
public abstract class BaseDoctorPatientChatFragment extends BaseChatFragment<ChatMessage> {

    public static final String URL_READ = "/weitang/messages/read";
    /** The simple class name of the doctor chat page, which chat pushes are sent to. */
    private static final String PUSH_TARGET = "ChatFragment_";

    public ChatThreadEntity mChatThreadEntity;
    public String mThreadId;

    /** Builds the adapter (once) from the thread's domain: "users" are the members. */
    public abstract void operateAdapter(JSONObject domainJSONObject);

    /** The thread's services ("services", "canChat") of the domain. */
    public void operateServices(JSONObject domainJSONObject) {
    }

    /** Sets the page up, takes the thread (prepare), then shows what is stored of it. */
    @AfterViews
    public void initDoctorPatientChat() {
        initView();
        prepare(getView());
        showStored();
    }

    /** Takes the thread; a subclass adds its own setup after calling this. */
    public void prepare(View rootView) {
        Object thread = getArguments() != null ? getArguments().getSerializable("mChatThreadEntity") : null;
        if (thread == null) {
            thread = activity.getIntent().getSerializableExtra("mChatThreadEntity");
        }
        mChatThreadEntity = (ChatThreadEntity) thread;
        mThreadId = mChatThreadEntity.getThreadId();
    }

    @Override
    protected Class<ChatMessage> getMessageClass() {
        return ChatMessage.class;
    }

    @Override
    public void getData() {
        requestThread(mThreadId);
    }

    /** The key the thread's last latest page is stored under (RequestRecord). */
    private String getRecordUrl() {
        return CommonUtility.formatString(URL_MESSAGE_RECORDS, "?threadId=", mThreadId);
    }

    /** The stored answer of the thread and the stored messages of the thread, by time. */
    private void showStored() {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        RequestRecord record = RequestRecord.getRequestRecord(activity, getRecordUrl());
        JSONObject envelope = record != null ? record.getResultJSONObject() : null;
        if (envelope != null) {
            JSONObject domain = envelope.optJSONObject("domain");
            operateAdapter(domain != null ? domain : new JSONObject());
            operateServices(domain != null ? domain : new JSONObject());
            messages.addAll(parseMessages(envelope.optJSONArray("itemList")));
        }
        Set<Long> ids = new HashSet<Long>();
        for (ChatMessage message : messages) {
            ids.add(message.getId());
        }
        for (ChatMessage message : mApplication.getDaoSession().getChatMessageDao().loadAll()) {
            if (TextUtils.equals(message.getThreadId(), mThreadId) && (message.getId() == 0 || ids.add(message.getId()))) {
                messages.add(message);
            }
        }
        Collections.sort(messages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage a, ChatMessage b) {
                return a.createTime < b.createTime ? -1 : (a.createTime == b.createTime ? 0 : 1);
            }
        });
        if (!messages.isEmpty()) {
            showPage(messages, true);
            mBeforeId = 0;
        }
    }

    @Override
    public void onThreadData(JSONObject envelope) {
        JSONObject domain = envelope.optJSONObject("domain");
        if (domain == null) {
            domain = new JSONObject();
        }
        boolean isLatest = mBeforeId == 0;
        if (isLatest) {
            storeRecord(envelope);
            markRead();
        }
        operateAdapter(domain);
        super.onThreadData(envelope);
        if (isLatest) {
            operateServices(domain);
        }
    }

    private void storeRecord(JSONObject envelope) {
        RequestRecordDao dao = mApplication.getDaoSession().getRequestRecordDao();
        RequestRecord record = RequestRecord.getRequestRecord(activity, getRecordUrl());
        if (record == null) {
            record = new RequestRecord();
            record.setUrl(getRecordUrl());
        }
        record.setResult(envelope.toString());
        record.setUpdateTime(System.currentTimeMillis());
        dao.insertOrReplace(record);
    }

    private void markRead() {
        Params params = NetUtility.getJSONPostMap();
        params.put("threadId", mThreadId);
        mRequestInterceptor.request(activity, URL_READ, params, null, false);
    }

    /** The doctor of the thread. */
    public long getDoctorId() {
        return mChatThreadEntity.getDoctor().getUserId();
    }

    /**
     * Sends a message of the thread.
     *
     * @param extra what the message carries (a link), or null
     */
    public void sendMsg(long toUserId, long fromUserId, String threadId, int msgType, String msg, int second, ChatMessageExtra extra) {
        ChatMessage message = new ChatMessage();
        fillMessage(message, toUserId, threadId, msgType, msg, second);
        message.fromUserId = fromUserId;
        if (extra != null) {
            message.extra = CommonUtility.JSONObjectUtility.GSON.toJson(extra);
        }
        sendMessage(message);
    }

    /** Asks about goods of the mall: a text with the goods, carrying the link to them. */
    public void sendMsg(long toUserId, String fromUserId, String threadId, MallGoods goods) {
        ChatMessageExtra extra = new ChatMessageExtra();
        Link link = new Link();
        link.text = goods.getTitle();
        link.url = goods.getIntrUrl();
        extra.link = link;
        String text = getString(R.string.pd_chat_goods_consult, goods.getTitle(), CommonUtility.Utility.formatDouble2String(goods.getSalePrice()));
        sendMsg(toUserId, Long.parseLong(fromUserId), threadId, ChatMessage.TYPE_TEXT, text, 0, extra);
    }

    @Override
    public void sendMsg(int msgType, String msg, int second) {
        sendMsg(getDoctorId(), mPatient.getUserId(), mThreadId, msgType, msg, second, null);
    }

    /** A sent message is kept with the thread's stored messages. */
    @Override
    public void onFinish(CommonChatMessage chatMessage) {
        super.onFinish(chatMessage);
        if (chatMessage instanceof ChatMessage && !chatMessage.isNeedRemove) {
            ((ChatMessage) chatMessage).saveChatMessage(activity);
        }
    }

    /** A message pushed to the chat page, when it is of this thread. */
    public void onEventMainThread(EventTypePushRefresh event) {
        boolean isTarget = PUSH_TARGET.equals(event.classType) || getClass().getSimpleName().equals(event.classType);
        if (isTarget && event.getObject() instanceof CommonChatMessage && mThreadId != null
                && mThreadId.equals(((CommonChatMessage) event.getObject()).getThreadId())) {
            operatePushMessage((CommonChatMessage) event.getObject());
        }
    }

    /** A message of the thread was pushed: its pictures join the chat's; the subclass shows it. */
    public void operatePushMessage(CommonChatMessage chatMessage) {
        addImages(chatMessage);
    }

    /**
     * A voice message that came is kept on the device (the voice folder), so it plays without the
     * network; the message then points at the file.
     */
    public void saveVoiceRecord(final ChatMessage chatMessage) {
        final String url = chatMessage.getResFile();
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(CommonUtility.FileUtility.getVoiceDirPath() + CommonUtility.FileUtility.getFileNameString(url));
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    chatMessage.resFile = file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }
            }
        }).start();
    }

    @Override
    protected List<ChatPopupMenuItem> getChatPopupMenuItems(CommonChatMessage chatMessage) {
        List<ChatPopupMenuItem> items = super.getChatPopupMenuItems(chatMessage);
        if (!chatMessage.isDisable() && chatMessage.getId() > 0) {
            items.add(new ChatPopupMenuItem(MENU_FAVORITE, getString(R.string.pd_chat_favorite), chatMessage));
        }
        return items;
    }
}
