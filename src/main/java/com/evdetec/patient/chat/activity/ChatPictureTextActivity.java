/*
 * Lets a patient write a text question with up to four pictures and send it to one doctor as a
 * picture-and-text consultation message. On start it looks up any existing thread with that doctor
 * and, if there is one, requests the thread list so onSuccess can keep the matching thread entity.
 * Submitting builds a ChatMessage that reports back through onFinish or onFail. On success the
 * chat screen opens with the stored thread, and the doctor screens and this one are closed. Back
 * and the left nav button both go through a confirmation dialog.
 */
package com.evdetec.patient.chat.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.common.widget.image.ImageLayout;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.i.OnChatUploadFinishedListener;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.picturemanager.MultiImageSelectorActivity;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * 图文提问；传入医生ID
 */
@EActivity(R.layout.activity_picture_text)
public class ChatPictureTextActivity extends WBaseActivity implements OnChatUploadFinishedListener {

    /**
     * Caps the image layout and sets how many more pictures the album selector may return.
     */
    private final int MAX_PIC_NUM = 4;

    @ViewById(R.id.edit_desc)
    EditText mEditDesc;
    @ViewById(R.id.imageLayout)
    ImageLayout mImageLayout;

    /**
     * Target doctor, used both to find the existing thread and as the message recipient.
     */
    @Extra
    long mDoctorUserId;

    /**
     * Stays empty when no thread exists yet, and then no thread-list request is sent.
     */
    String mThreadId = "";
    /**
     * Set only in onSuccess when a returned thread matches mThreadId; while null, a finished
     * upload shows a tip instead of opening the chat.
     */
    private ChatThreadEntity mChatThreadEntity;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("图文咨询");
        mActionBar.setTextNavRight("提问");
        mActionBar.getNavTextRight().setTextColor(getResources().getColor(R.color.normal_green));

        mImageLayout.setMaxPicNum(MAX_PIC_NUM);
        mImageLayout.setTextDesc("上传您的确诊单，检验报告，化验单或者其他病情资料");

        // This lookup uses the context and doctor id, while the message in onClick builds its
        // thread id from the current patient and doctor ids.
        mThreadId = ChatThreadEntity.getThreadId(activity, mDoctorUserId);
        if (!TextUtils.isEmpty(mThreadId)) {
            HashMap<String, Object> params = NetUtility.getJSONGetMap();
            params.put("threadIds[0]", mThreadId);
            // The response is handled by onSuccess in this activity.
            mRequestInterceptor.request(activity, "/weitang/chat/new/message/thread/list", params, this, false);
        }
    }

    @Override
    @Click(R.id.ll_nav_right)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_nav_left: {
                confirmCancel();
                break;
            }
            case R.id.ll_nav_right: {
                String desc = CommonUtility.UIUtility.getText(mEditDesc);
                // An empty description stops the submission before any message is built.
                if (CommonUtility.Utility.isNull(desc)) {
                    CommonUtility.DialogUtility.tip(activity, "请填写问题描述，有助于医生了解病情");
                    return;
                }
                ChatMessage message = new ChatMessage();
                long currentUserId = mPatient.getUserId();
                String threadId = ChatThreadEntity.getThreadId(currentUserId, mDoctorUserId);
                message.setThreadId(threadId);
                // Registers this activity so upload completion arrives in onFinish or onFail.
                message.setOnChatUploadFinishedListener(this);
                message.setToUserId(mDoctorUserId);
                message.setMsgType(5);// 发送图文咨询消息类型
                message.setMsg(desc);
                HashMap<View, String> pictures = mImageLayout.getImageViewMap();
                // multiFiles is only created when at least one picture was chosen, so a text-only
                // question leaves it unset.
                if (!CommonUtility.Utility.isNull(pictures) && pictures.size() > 0) {
                    message.multiFiles = new ArrayList<>();
                    for (String stringPath : pictures.values()) {
                        message.multiFiles.add(stringPath);
                    }
                }
                message.isUploading = true;
                message.setCreateTime(DateTime.now().getMillis());// 把消息创建时间设置为当前时间
                message.sendMsg(activity);
                // The loading view stays until onFinish or onFail hides it.
                LoadingView.show(activity);
                // Hiding the submit button blocks a second submission while the upload runs;
                // onFail shows it again.
                mActionBar.getNavRightLayout().setVisibility(View.GONE);
                break;
            }
            case R.id.effectBtn_upload_pic: {
                // The count passed is the limit minus one less than the image count, e.g. with a
                // count of 3 the selector may return 4 - 2 = 2 pictures.
                MultiImageSelectorActivity.go2AlbumActivityMultiMode(activity, MAX_PIC_NUM - (mImageLayout.getImageCount() - 1));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        JSONObject data = event.getData();
        // Reads the itemList array; a missing array gives a null or empty list and
        // mChatThreadEntity keeps its previous value.
        List<ChatThreadEntity> chatThreadEntities = CommonUtility.JSONObjectUtility.convertJSONArray2Array(data.optJSONArray("itemList"), ChatThreadEntity.class);
        if (!CommonUtility.Utility.isNull(chatThreadEntities) && chatThreadEntities.size() > 0) {
            mChatThreadEntity = ChatThreadEntity.getChatThreadEntityFromList(mThreadId, chatThreadEntities);
            CommonUtility.DebugLog.e("mark", "------------->" + "mThreadId:::" + mThreadId);
            if (mChatThreadEntity != null) {
                CommonUtility.DebugLog.e("mark", "------------->" + CommonUtility.JSONObjectUtility.GSON.toJson(mChatThreadEntity));
            }
        }
    }

    /**
     * Handles results for request code 0; a null path list is ignored, otherwise the paths are
     * shown in the image layout.
     */
    @OnActivityResult(0)
    void onResultFileManager(int resultCode, @OnActivityResult.Extra("identity_filepath") ArrayList<String> filePath) {
        if (CommonUtility.Utility.isNull(filePath)) {
            return;
        }
        mImageLayout.showPictures(filePath);
    }

    @Override
    public void onFinish(CommonChatMessage message) {
        LoadingView.hide(activity);
        if (CommonUtility.Utility.isNull(mChatThreadEntity)) {
            CommonUtility.DialogUtility.tip(activity, "医生信息获取失败");
        } else {
            // Opens the chat with the thread found earlier, then closes the doctor home and doctor
            // list screens before finishing itself.
            ChatActivity_.intent(activity).mChatThreadEntity(mChatThreadEntity).start();
            //关闭列表
            mApplication.finishActivity(BaseDoctorHomeActivity_.class);
            mApplication.finishActivity(ChinaGoodDoctorActivity_.class);
            finish();
        }
    }

    @Override
    public void onFail(CommonChatMessage message, JSONObject object) {
        LoadingView.hide(activity);
        // The server message from the failure response is shown, and the submit button returns so
        // the user can retry.
        CommonUtility.UIUtility.toast(activity, mApplication.getRespMsg(object));
        mActionBar.getNavRightLayout().setVisibility(View.VISIBLE);
    }

    void confirmCancel() {
        final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "您要取消图文的问题填写吗？如取消，请您在对话页面详细描述您的问题，帮助医生给出合适的建议");
        dialog.getOKBtn().setText("继续填写");
        dialog.getCancelBtn().setText("取消填写");
        // The first listener only closes the dialog so editing continues; the second also finishes
        // the activity, dropping the input.
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen without the confirmation dialog.
        confirmCancel();
    }
}
