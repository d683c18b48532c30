package com.alnedex.pd.chat.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.pullrefresh.PullToRefreshBase;
import com.alnedex.common.widget.pullrefresh.PullToRefreshListView;
import com.alnedex.pd.R;
import com.alnedex.pd.chat.adapter.CommonChatAdapter;
import com.alnedex.pd.chat.entity.ChatMsg;
import com.alnedex.pd.chat.entity.ChatPopupMenuItem;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.event.EventTypeChatRefresh;
import com.alnedex.pd.chat.event.EventTypeChatSendOrReceiver;
import com.alnedex.pd.chat.event.EventTypeResend;
import com.alnedex.pd.chat.i.OnChatUploadFinishedListener;
import com.alnedex.pd.chat.view.BaseChatView;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.sj.keyboard.XhsEmoticonsKeyBoard;
import com.alnedex.pd.sj.keyboard.data.AppBean;
import com.alnedex.pd.sj.keyboard.widget.BaseFuncView;
import com.alnedex.pd.sj.keyboard.widget.SimpleAppsGridView;
import com.alnedex.picturemanager.MultiImageSelectorActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the chat pages: the messages (T) of a thread in a list that loads older ones when pulled
 * down (getData), and the input bar under it: text (the send button), voice (held to talk) and the
 * function panel (album and camera: the pictures picked are sent). What is typed and not sent is
 * kept as the thread's draft (setChatDraft). A long press on a bubble offers to copy a text and to
 * revoke one's own message of the last two minutes (onChatPopupMenuItemClick). A message sent
 * (sendMsg, by the subclass) is sent by the message itself and reports to onFinish / onFail;
 * one whose sending failed is sent again when its failed mark is tapped (EventTypeResend).
 * <p>
 * The page is the layout getContentView (R.layout.fragment_pd_chat, or one with the same ids:
 * mListViewChat, mLayoutBottom, mChatInputBottom, mXhsEmoticonsKeyBoard); initView, once the views
 * are there, sets it up and, with autoPullRefresh, loads the first page.
 * <p>
 * The messages of a server thread are read from ~/messages/threads/message_records (threadId,
 * beforeId: the oldest message shown, none for the latest page, limit): the answer's itemList
 * holds them oldest first, its domain what else the thread has (requestThread / onThreadData).
 */
@EFragment
public abstract class BaseChatFragment<T extends CommonChatMessage> extends PDBaseFragment implements OnChatUploadFinishedListener,
        BaseChatView.IChatViewOnLongClickListener, CommonChatAdapter.GetImagePathListener, PullToRefreshBase.OnRefreshListener<ListView> {

    public static final String URL_MESSAGE_RECORDS = "/weitang/messages/threads/message_records";
    public static final String URL_REVOKE = "/weitang/messages/revoke";
    /** Messages per page. */
    public static final int PAGE_SIZE = 20;

    /** The long press menu: copy, revoke, bookmark (handled by the page that offers it). */
    public static final int MENU_COPY = 1;
    public static final int MENU_REVOKE = 2;
    public static final int MENU_FAVORITE = 3;
    /** One's own message can be revoked this long after it was sent. */
    private static final long REVOKE_TIME = 2 * 60 * 1000L;
    private static final String PREF_CHAT_DRAFT = "chat_draft_";

    public PullToRefreshListView mListViewChat;
    public XhsEmoticonsKeyBoard mXhsEmoticonsKeyBoard;
    /** The input bar (hidden while the thread can not be written to). */
    public View mChatInputBottom;
    /** The bottom of the page, which holds the input bar. */
    public ViewGroup mLayoutBottom;
    public CommonChatAdapter<T> mChatAdapter;
    /** The messages shown, oldest first; the adapter shows this very list. */
    public List<T> mChatMessages = new ArrayList<T>();
    /** The pictures of the chat, in order, for the picture viewer. */
    public List<String> mImagePathList = new ArrayList<String>();
    /** The oldest message shown: the next page is before it; 0 for the latest page. */
    public long mBeforeId;

    private String mDraftKey;
    private MediaRecorder mRecorder;
    private String mVoicePath;
    private long mVoiceStart;

    /** The layout of the page. */
    public int getContentView() {
        return R.layout.fragment_pd_chat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentView(), container, false);
    }

    /** Loads older messages (or the latest page when mBeforeId is 0). */
    public abstract void getData();

    /**
     * Sends a message of this chat.
     *
     * @param msgType CommonChatMessage.TYPE_*: for a picture or a voice msg is the local file
     * @param second  the length of a voice
     */
    public abstract void sendMsg(int msgType, String msg, int second);

    /** The function view of the input bar's panel, or null (then the page adds its own, if any). */
    protected View initFuncView() {
        return null;
    }

    /** Whether the first page is loaded as soon as the page is set up. */
    protected boolean autoPullRefresh() {
        return true;
    }

    /**
     * Sets the page up once its views are there: the list, the send and talk buttons and the
     * function panel; then loads the first page (autoPullRefresh).
     */
    public void initView() {
        View root = getView();
        mListViewChat = (PullToRefreshListView) root.findViewById(R.id.mListViewChat);
        mXhsEmoticonsKeyBoard = (XhsEmoticonsKeyBoard) root.findViewById(R.id.mXhsEmoticonsKeyBoard);
        mChatInputBottom = root.findViewById(R.id.mChatInputBottom);
        mLayoutBottom = (ViewGroup) root.findViewById(R.id.mLayoutBottom);
        mListViewChat.setOnRefreshListener(this);
        mListViewChat.setPullLoadEnabled(false);
        mListViewChat.setScrollLoadEnabled(false);
        mXhsEmoticonsKeyBoard.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mXhsEmoticonsKeyBoard.getEtChat().getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                sendMsg(CommonChatMessage.TYPE_TEXT, text, 0);
                mXhsEmoticonsKeyBoard.getEtChat().setText(null);
            }
        });
        mXhsEmoticonsKeyBoard.getBtnVoice().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopVoice(true);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopVoice(false);
                }
                return true;
            }
        });
        View funcView = initFuncView();
        if (funcView != null) {
            mXhsEmoticonsKeyBoard.addFuncView(funcView);
        }
        if (autoPullRefresh()) {
            mListViewChat.doPullRefreshing(true);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
    }

    // ------------------------------------------------------------------ server thread

    /** The class the thread's messages are read as. */
    protected Class<T> getMessageClass() {
        throw new UnsupportedOperationException("no server thread");
    }

    /** Asks for the page of threadId before mBeforeId (the latest when 0); the answer goes to onThreadData. */
    public void requestThread(String threadId) {
        Params params = NetUtility.getJSONGetMap();
        params.put("threadId", threadId);
        params.put("limit", PAGE_SIZE);
        if (mBeforeId > 0) {
            params.put("beforeId", mBeforeId);
        }
        mRequestInterceptor.requestByHandler(URL_MESSAGE_RECORDS, params, new RequestHandler(activity, new HandlerCallback() {
            @Override
            public void onSuccess(Object object) {
                if (isAdded()) {
                    onThreadData((JSONObject) object);
                }
            }

            @Override
            public void onFailure(Context context, Object object) {
                if (isAdded()) {
                    mListViewChat.doComplete();
                }
            }
        }));
    }

    /**
     * A page of the thread came (the whole answer): the latest page replaces the list, an older one
     * goes before it.
     */
    public void onThreadData(JSONObject envelope) {
        mListViewChat.doComplete();
        List<T> messages = parseMessages(envelope.optJSONArray("itemList"));
        boolean isLatest = mBeforeId == 0;
        showPage(messages, isLatest);
        mListViewChat.setPullRefreshEnabled(messages.size() >= PAGE_SIZE);
    }

    /** The messages of a JSON array, read as getMessageClass. */
    protected List<T> parseMessages(JSONArray array) {
        List<T> messages = CommonUtility.JSONObjectUtility.convertJSONArray2Array(array, getMessageClass());
        return messages == null ? new ArrayList<T>() : messages;
    }

    /** Shows a page: the latest replaces the list (and scrolls to its end), an older one goes first. */
    protected void showPage(List<T> messages, boolean isLatest) {
        if (isLatest) {
            // Messages of this user still sending (or failed) stay after the page.
            List<T> pending = new ArrayList<T>();
            for (T message : mChatMessages) {
                if (message.getId() == 0 && (message.isUploading || message.sendStatus == 1)) {
                    pending.add(message);
                }
            }
            mChatMessages.clear();
            mChatMessages.addAll(messages);
            mChatMessages.addAll(pending);
        } else {
            mChatMessages.addAll(0, messages);
        }
        if (!mChatMessages.isEmpty()) {
            mBeforeId = mChatMessages.get(0).getId();
        }
        collectImages();
        if (mChatAdapter != null) {
            mChatAdapter.onNotifyDataSetChange();
        }
        if (isLatest) {
            scrollToBottom();
        } else {
            mListViewChat.getRefreshableView().setSelection(messages.size());
        }
    }

    /** Rebuilds mImagePathList from the messages shown. */
    protected void collectImages() {
        mImagePathList.clear();
        for (T message : mChatMessages) {
            addImages(message);
        }
    }

    /** Adds the pictures of a message (a picture, or a picture-text consultation) to mImagePathList. */
    protected void addImages(CommonChatMessage message) {
        Integer msgType = message.getMsgType();
        if (msgType == null) {
            return;
        }
        if (msgType == CommonChatMessage.TYPE_PICTURE && !TextUtils.isEmpty(message.getResFile())) {
            mImagePathList.add(CommonUtility.ImageUtility.formatUrl(message.getResFile()));
        } else if (msgType == CommonChatMessage.TYPE_PICTURE_TEXT) {
            Object content = message.getMsgByObj();
            if (content instanceof ChatMsg && ((ChatMsg) content).filePath != null) {
                for (String path : ((ChatMsg) content).filePath) {
                    mImagePathList.add(CommonUtility.ImageUtility.formatUrl(path));
                }
            }
        }
    }

    // ------------------------------------------------------------------ sending

    /**
     * Adds a message to the list and sends it (its pictures or voice first); the answer comes to
     * onFinish / onFail.
     */
    protected void sendMessage(T message) {
        message.setOnChatUploadFinishedListener(this);
        mChatMessages.add(message);
        addImages(message);
        if (mChatAdapter != null) {
            mChatAdapter.notifyDataChangedManual();
        }
        scrollToBottom();
        message.sendMsg(activity);
    }

    /**
     * Fills a new message of this user: for a picture or a voice, msg is the local file (shown at
     * once, uploaded when sent).
     */
    protected void fillMessage(T message, long toUserId, String threadId, int msgType, String msg, int second) {
        message.threadId = threadId;
        message.toUserId = toUserId;
        message.fromUserId = mPatient.getUserId();
        message.msgType = msgType;
        message.createTime = System.currentTimeMillis();
        if (msgType == CommonChatMessage.TYPE_PICTURE || msgType == CommonChatMessage.TYPE_VOICE) {
            message.resFile = msg;
            message.msg = "";
            message.voiceDuration = second;
            message.multiFiles = new ArrayList<String>();
            message.multiFiles.add(msg);
        } else {
            message.msg = msg;
        }
    }

    @Override
    public void onFinish(CommonChatMessage chatMessage) {
        if (mChatAdapter != null) {
            mChatAdapter.notifyDataChangedManual();
        }
        EventBus.getDefault().post(new EventTypeChatSendOrReceiver());
    }

    @Override
    public void onFail(CommonChatMessage chatMessage, JSONObject object) {
        if (mChatAdapter != null) {
            mChatAdapter.notifyDataChangedManual();
        }
        if (isAdded()) {
            CommonUtility.UIUtility.toast(activity, R.string.pd_chat_send_failed);
        }
    }

    /** The failed mark of a message was tapped: it is sent again. */
    public void onEvent(final EventTypeResend event) {
        if (event.chatMessage == null || !mChatMessages.contains(event.chatMessage)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                event.chatMessage.setOnChatUploadFinishedListener(BaseChatFragment.this);
                event.chatMessage.sendMsg(activity);
                if (mChatAdapter != null) {
                    mChatAdapter.notifyDataChangedManual();
                }
            }
        });
    }

    /** The chat is to be shown again from its latest messages. */
    public void onEvent(EventTypeChatRefresh event) {
        mBeforeId = 0;
        getData();
    }

    // ------------------------------------------------------------------ pictures and voice

    /** The album and camera of the input bar's function panel. */
    public class FunctionClickListener implements BaseFuncView.FuncOnItemClickListener<AppBean> {

        @Override
        public void onFuncItemClickListener(AppBean appBean) {
            if (appBean.getId() == SimpleAppsGridView.APP_ALBUM) {
                MultiImageSelectorActivity.go2AlbumActivitySingleMode(fragment, false);
            } else if (appBean.getId() == SimpleAppsGridView.APP_CAMERA) {
                MultiImageSelectorActivity.go2Photograph(fragment, false);
            }
        }
    }

    /** The pictures picked (album or camera) are sent, one message each. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MultiImageSelectorActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (paths != null) {
                for (String path : paths) {
                    sendMsg(CommonChatMessage.TYPE_PICTURE, path, 0);
                }
            }
        }
    }

    private void startVoice() {
        try {
            mVoicePath = CommonUtility.FileUtility.getVoiceDirPath() + System.currentTimeMillis() + ".amr";
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mVoicePath);
            mRecorder.prepare();
            mRecorder.start();
            mVoiceStart = System.currentTimeMillis();
            mXhsEmoticonsKeyBoard.getBtnVoice().setText(R.string.pd_chat_voice_release);
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            CommonUtility.UIUtility.toast(activity, R.string.pd_chat_voice_failed);
        }
    }

    /** Ends the recording; with send, a voice of a second or more is sent. */
    private void stopVoice(boolean send) {
        if (mRecorder == null) {
            return;
        }
        mXhsEmoticonsKeyBoard.getBtnVoice().setText(R.string.pd_chat_voice_hold);
        int seconds = (int) ((System.currentTimeMillis() - mVoiceStart) / 1000);
        boolean recorded = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        releaseRecorder();
        if (!send || !recorded || seconds < 1) {
            new File(mVoicePath).delete();
            if (send) {
                CommonUtility.UIUtility.toast(activity, R.string.pd_chat_voice_too_short);
            }
            return;
        }
        sendMsg(CommonChatMessage.TYPE_VOICE, mVoicePath, seconds);
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    // ------------------------------------------------------------------ long press menu

    @Override
    public void onChatViewLongClick(View view, final CommonChatMessage chatMessage) {
        final List<ChatPopupMenuItem> items = getChatPopupMenuItems(chatMessage);
        if (items.isEmpty()) {
            return;
        }
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        new AlertDialog.Builder(activity).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onChatPopupMenuItemClick(items.get(which));
            }
        }).show();
    }

    /** What the long press on a message offers: copy (a text), revoke (one's own, recent, sent). */
    protected List<ChatPopupMenuItem> getChatPopupMenuItems(CommonChatMessage chatMessage) {
        List<ChatPopupMenuItem> items = new ArrayList<ChatPopupMenuItem>();
        if (chatMessage.isDisable()) {
            return items;
        }
        Integer msgType = chatMessage.getMsgType();
        if (msgType != null && msgType == CommonChatMessage.TYPE_TEXT && !TextUtils.isEmpty(chatMessage.getMsg())) {
            items.add(new ChatPopupMenuItem(MENU_COPY, getString(R.string.pd_chat_copy), chatMessage));
        }
        if (chatMessage.getFromId() == mPatient.getUserId() && chatMessage.getId() > 0
                && System.currentTimeMillis() - chatMessage.createTime < REVOKE_TIME) {
            items.add(new ChatPopupMenuItem(MENU_REVOKE, getString(R.string.pd_chat_revoke), chatMessage));
        }
        return items;
    }

    /** An item of the long press menu was chosen. */
    public void onChatPopupMenuItemClick(ChatPopupMenuItem chatPopupMenuItem) {
        final CommonChatMessage chatMessage = chatPopupMenuItem.getChatMessage();
        if (chatPopupMenuItem.getId() == MENU_COPY) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, chatMessage.getMsg()));
            CommonUtility.UIUtility.toast(activity, R.string.pd_chat_copied);
        } else if (chatPopupMenuItem.getId() == MENU_REVOKE) {
            Params params = NetUtility.getJSONPostMap();
            params.put("msgId", chatMessage.getId());
            mRequestInterceptor.requestByHandler(URL_REVOKE, params, new RequestHandler(activity, new HandlerCallback() {
                @Override
                public void onSuccess(Object object) {
                    revokeMessageCallback(chatMessage);
                }
            }));
        }
    }

    /** The message was revoked on the server: it is shown as revoked. */
    public void revokeMessageCallback(CommonChatMessage chatMessage) {
        chatMessage.setDisable(1);
        if (mChatAdapter != null) {
            mChatAdapter.notifyDataChangedManual();
        }
    }

    // ------------------------------------------------------------------ the rest

    @Override
    public List<String> getImageList() {
        return mImagePathList;
    }

    /** Shows the list's last message. */
    public void scrollToBottom() {
        mListViewChat.post(new Runnable() {
            @Override
            public void run() {
                ListView listView = mListViewChat.getRefreshableView();
                if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
                    listView.setSelection(listView.getAdapter().getCount() - 1);
                }
            }
        });
    }

    /** Whether the emoticon or function panel of the input bar is open. */
    public boolean isFuncPop() {
        return mXhsEmoticonsKeyBoard.isFuncViewShown();
    }

    /**
     * The draft of this thread (what was typed and not sent) is put back in the input bar, and kept
     * when the page goes away.
     */
    public void setChatDraft(String patientId, String threadId) {
        mDraftKey = PREF_CHAT_DRAFT + patientId + "_" + threadId;
        String draft = CommonUtility.SharedPreferencesUtility.getString(activity, mDraftKey, null);
        if (!TextUtils.isEmpty(draft)) {
            mXhsEmoticonsKeyBoard.getEtChat().setText(draft);
            mXhsEmoticonsKeyBoard.getEtChat().setSelection(draft.length());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDraftKey != null && mXhsEmoticonsKeyBoard != null) {
            CommonUtility.SharedPreferencesUtility.put(activity, mDraftKey, mXhsEmoticonsKeyBoard.getEtChat().getText().toString());
        }
        stopVoice(false);
    }

    /** The page is closing while it shows messages. */
    public void destroy() {
    }

    @Override
    public void onDestroy() {
        if (mChatAdapter != null && mChatAdapter.getCount() > 0) {
            destroy();
        }
        super.onDestroy();
    }
}
