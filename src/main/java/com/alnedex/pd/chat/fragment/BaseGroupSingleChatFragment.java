package com.alnedex.pd.chat.fragment;

import android.content.Context;
import android.view.View;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.adapter.CommonChatAdapter;
import com.alnedex.pd.chat.entity.ChatMessageExtra;
import com.alnedex.pd.chat.entity.ChatShareEntity;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.entity.Link;
import com.alnedex.pd.chat.entity.NewChatMessage;
import com.alnedex.pd.chat.event.EventTypeChatSendOrReceiver;
import com.alnedex.pd.chat.view.BaseChatView;
import com.alnedex.pd.chat.view.ChatTipView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.sj.keyboard.widget.SimpleAppsGridView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.json.JSONObject;

/**
 * The chat of one thread with several members (a group) or one other user (a private chat):
 * mChatThreadEntity, the fragment's argument or the host screen's extra "mChatThreadEntity". Its
 * messages (NewChatMessage) come from the server thread; a message sent goes to the thread (to the
 * other user of a private chat). The members' avatars come with each page's domain ("users");
 * mDoctor is the thread's doctor (or other user). A message that came (EventTypeChatSendOrReceiver)
 * shows the thread's latest messages again; a message pushed to the host screen is added with
 * onPushMessage. The input bar's function panel offers album and camera.
 */
@EFragment
public class BaseGroupSingleChatFragment extends BaseChatFragment<NewChatMessage> {

    public ChatThreadEntity mChatThreadEntity;
    public String mThreadId;
    public Doctor mDoctor;
    public SimpleAppsGridView mSimpleAppsGridView;
    /** The members of the thread, for the avatars. */
    private final List<Doctor> mUsers = new ArrayList<Doctor>();
    private boolean isViewReady;

    /**
     * Sets the page up once (its views, the thread, the function panel); a subclass may set its own
     * function listener after calling this.
     */
    @AfterViews
    public void afterView() {
        if (isViewReady) {
            return;
        }
        isViewReady = true;
        Object thread = getArguments() != null ? getArguments().getSerializable("mChatThreadEntity") : null;
        if (thread == null) {
            thread = activity.getIntent().getSerializableExtra("mChatThreadEntity");
        }
        mChatThreadEntity = (ChatThreadEntity) thread;
        mThreadId = mChatThreadEntity.getThreadId();
        mDoctor = mChatThreadEntity.getDoctor();
        initView();
        mChatAdapter = new GroupChatAdapter(activity);
        mChatAdapter.setChatViewOnLongClickListener(this);
        mChatAdapter.setGetImagePathListener(this);
        mChatAdapter.updateData(mChatMessages);
        mListViewChat.setAdapter(mChatAdapter);
        mSimpleAppsGridView = new SimpleAppsGridView(activity);
        mSimpleAppsGridView.setFuncOnItemClickListener(new FunctionClickListener());
        mXhsEmoticonsKeyBoard.addFuncView(mSimpleAppsGridView);
        setChatDraft(mPatientId, mThreadId);
    }

    @Override
    protected Class<NewChatMessage> getMessageClass() {
        return NewChatMessage.class;
    }

    @Override
    public void getData() {
        requestThread(mThreadId);
    }

    @Override
    public void onThreadData(JSONObject envelope) {
        JSONObject domain = envelope.optJSONObject("domain");
        if (domain != null && domain.has("users")) {
            mUsers.clear();
            mUsers.addAll(CommonUtility.JSONObjectUtility.convertJSONArray2Array(domain.optJSONArray("users"), Doctor.class));
        }
        super.onThreadData(envelope);
    }

    /** The other user of a private chat; 0 (the thread) for a group. */
    private long getToUserId() {
        return mChatThreadEntity.isGroupChat() ? 0 : mChatThreadEntity.getWithId();
    }

    @Override
    public void sendMsg(int msgType, String msg, int second) {
        NewChatMessage message = new NewChatMessage();
        fillMessage(message, getToUserId(), mThreadId, msgType, msg, second);
        sendMessage(message);
    }

    /** Shares a card in the chat: its summary, carrying the link (titled, or the summary). */
    public void sendShare(ChatShareEntity shareEntity) {
        NewChatMessage message = new NewChatMessage();
        fillMessage(message, getToUserId(), mThreadId, CommonChatMessage.TYPE_TEXT, shareEntity.summary, 0);
        ChatMessageExtra extra = new ChatMessageExtra();
        Link link = new Link();
        link.text = CommonUtility.Utility.isNull(shareEntity.title) ? shareEntity.summary : shareEntity.title;
        link.url = shareEntity.url;
        extra.link = link;
        message.extra = CommonUtility.JSONObjectUtility.GSON.toJson(extra);
        sendMessage(message);
    }

    /** A message came: the latest messages are shown again. */
    public void onEventMainThread(EventTypeChatSendOrReceiver event) {
        if (isViewReady) {
            mBeforeId = 0;
            getData();
        }
    }

    /** A message of this thread pushed to the host screen is added. */
    public void onPushMessage(CommonChatMessage chatMessage) {
        if (!isViewReady || mThreadId == null || !mThreadId.equals(chatMessage.getThreadId())) {
            return;
        }
        NewChatMessage message = CommonUtility.JSONObjectUtility.GSON.fromJson(
                CommonUtility.JSONObjectUtility.GSON.toJson(chatMessage), NewChatMessage.class);
        mChatMessages.add(message);
        addImages(message);
        mChatAdapter.notifyDataChangedManual();
        scrollToBottom();
    }

    /** The rows of the thread; the members' avatars, kinds without a row of their own as notice lines. */
    private class GroupChatAdapter extends CommonChatAdapter<NewChatMessage> {

        GroupChatAdapter(Context context) {
            super(context, GroupChatHolder.class);
        }

        class GroupChatHolder extends ViewHolderCommonChat {

            @Override
            protected View createViewAndMapHolder() {
                View view = super.createViewAndMapHolder();
                return view != null ? view : new ChatTipView(_context);
            }

            @Override
            protected void populateItemView(View convertView, NewChatMessage model, int position) {
                super.populateItemView(convertView, model, position);
                boolean fromOther = showSide(model) == 0;
                Doctor sender = null;
                for (Doctor user : mUsers) {
                    if (user.getUserId() == model.getFromId()) {
                        sender = user;
                        break;
                    }
                }
                if (sender == null && fromOther && mDoctor != null && mDoctor.getUserId() == model.getFromId()) {
                    sender = mDoctor;
                }
                ((BaseChatView) convertView).setAvatar(fromOther, sender, mPatient);
            }
        }
    }
}
