/*
 * Bottom dialog that shows a chat service's agreement summary and asks the patient to agree or
 * cancel. Its arguments supply the ChatMsgService and thread id, which are read in afterViews. The
 * action text opens the agreement URL, cancel closes the dialog and its activity, and agree calls
 * the service-declaration API. On success the service is marked agreed, and the cached
 * message-records response for the thread is rewritten and stored so that its first service entry
 * matches.
 */
package com.evdetec.patient.chat.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.api.IChatService;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.chat.entity.ChatMsgService;
import com.alnedex.pd.db.entity.RequestRecord;
import com.alnedex.pd.db.entity.RequestRecordDao;
import com.alnedex.pd.utility.WebUtility;

import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment
public class ServiceStatementDialogFragment extends DialogFragment {

    @ViewById
    TextView mTextDesc;
    private ChatMsgService mChatMsgService;
    private String mThreadId;

    @Override
    public void onStart() {
        super.onStart();
        // Window layout is applied in onStart, once the dialog window exists: transparent
        // background, anchored to the bottom, full width and content height.
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches and back are both disabled, so only the cancel button or a successful
        // agree closes the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        return inflater.inflate(R.layout.fragment_service_statement_dialog,null);
    }


    @AfterViews
    public void afterViews(){
        // Requires arguments with keys ChatMsgService and threadId; a missing service leaves the
        // summary unset and makes the action link do nothing.
        mChatMsgService = (ChatMsgService)getArguments().getSerializable("ChatMsgService");
        mThreadId = getArguments().getString("threadId");
        if(mChatMsgService != null){
            mTextDesc.setText(mChatMsgService.getAgreeSummary());
        }
    }
    @Click
    public void mFancyButtonCancel(){
        dismiss();
        // Declining also finishes the host activity, not just the dialog.
        getActivity().finish();
    }

    @Click
    public void mTextAction(){
        if(mChatMsgService != null){
            // A URL that passes checkUrl opens in the in-app help web view; anything else is
            // handed to go2SpecActivity.
            if(CommonUtility.Utility.checkUrl(mChatMsgService.getAgreeUrl())){
                WebViewHelpActivity.go2Page(getActivity(),"",mChatMsgService.getAgreeUrl());
                return;
            }
            if (WebUtility.go2SpecActivity(getActivity(), mChatMsgService.getAgreeUrl()));
        }
    }
    @Click
    public void mFancyButtonAgree(){
        // Errors are not shown and the dialog stays open on failure, since only onSuccess
        // dismisses it.
        ApiProcess_.getInstance_(getActivity()).executeWithoutShowErrorAndDialog(getActivity(), ServiceManager.createService(getActivity(), IChatService.class).agreeServiceDeclaration(mChatMsgService.id), new OnApiCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mChatMsgService.setAgreeStatus(1);
                // The cache key is the message-records path plus the threadId query, built by
                // concatenation; with no record or no stored result the cache update is skipped,
                // but the dialog is still dismissed.
                RequestRecord requestRecord = RequestRecord.getRequestRecord(getActivity(), CommonUtility.formatString("/weitang/messages/threads/message_records", "?threadId=", mThreadId)) ;
                if(requestRecord != null && requestRecord.getResultJSONObject() != null){
                    JSONObject jsonObjectRequest = requestRecord.getResultJSONObject();
                    JSONObject jsonObjectDomain = jsonObjectRequest.optJSONObject("domain");
                    List<ChatMsgService> chatMsgServices = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonObjectDomain.optJSONArray("services"),ChatMsgService.class);
                    try{
                        // The first cached entry is replaced by the updated service: services [A,
                        // B] become [S, B]; an empty list makes remove throw, which is caught,
                        // giving [S].
                        chatMsgServices.remove(0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    chatMsgServices.add(0,mChatMsgService);
                    jsonObjectDomain.remove("services");
                    try {
                        List<JSONObject> jsonObjects = new LinkedList<>();
                        for(ChatMsgService chatMsgService : chatMsgServices){
                            // Each service is serialized with the shared Gson and parsed back,
                            // because the JSON array is built from JSONObject elements.
                            jsonObjects.add(new JSONObject(CommonUtility.JSONObjectUtility.GSON.toJson(chatMsgService)));
                        }
                        jsonObjectDomain.put("services",new JSONArray(jsonObjects));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The domain object is put back under the same key, and the whole response is
                    // serialized into the record before the DAO update stores it.
                    jsonObjectRequest.remove("domain");
                    try {
                        jsonObjectRequest.put("domain",jsonObjectDomain);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    requestRecord.setResult(jsonObjectRequest.toString());
                    PDApplication application = (PDApplication) getActivity().getApplicationContext();
                    RequestRecordDao requestRecordDao = application.getDaoSession().getRequestRecordDao();
                    requestRecordDao.update(requestRecord);
                }
                dismiss();
            }
        });

    }
}
