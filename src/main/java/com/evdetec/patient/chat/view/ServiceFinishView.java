/*
 * Footer panel shown when a chat service ends, offering thanks, comment and a fixed goods link for
 * the doctor given to setDoctor. Callers set the doctor and may set a service record; a non-null
 * service hides the comment entry. Each click saves a report event tagged with the doctor's user
 * id and starts an activity or opens a link.
 */
package com.evdetec.patient.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.activity.DoctorEvaluateThanksActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.ChatMsgService;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_service_finish)
public class ServiceFinishView extends LinearLayout {

    @ViewById(R.id.effectLayout_comment)
    View mLayoutComment;
    /**
     * Must be set before any click, since every branch of onClick reads its user id.
     */
    private Doctor mDoctor;
    private ChatMsgService mChatMsgService;

    public ServiceFinishView(Context context) {
        this(context, null);
    }

    public ServiceFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoctor(Doctor doctor) {
        this.mDoctor = doctor;
    }

    /**
     * Uses mLayoutComment without a null check, so it must be called after the layout is inflated
     * and bound; hideCommentView does the same hiding but tolerates an unbound view.
     */
    public void setChatMsgService(ChatMsgService chatMsgService) {
        this.mChatMsgService = chatMsgService;
        if (!CommonUtility.Utility.isNull(mChatMsgService)) {
            mLayoutComment.setVisibility(GONE);
        }
    }

    @Click({R.id.effectLayout_thanks, R.id.effectLayout_comment, R.id.effectLayout_gj})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.effectLayout_thanks:
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10042",
                        "1001", 212,
                        CommonUtility.formatString(mDoctor.getUserId())));
                // Type 1 separates the thanks entry from the comment entry, which opens the same
                // activity without a type.
                DoctorEvaluateThanksActivity_
                        .intent(getContext())
                        .mDoctorId(mDoctor.getUserId())
                        .mType(1)
                        .start();
                break;
            case R.id.effectLayout_comment:
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10042",
                        "1003", 390,
                        CommonUtility.formatString(mDoctor.getUserId())));
                // Without a service record only the doctor id is passed; otherwise the service id
                // is passed too.
                if (mChatMsgService == null) {
                    DoctorEvaluateThanksActivity_
                            .intent(getContext())
                            .mDoctorId(mDoctor.getUserId())
                            .start();
                    break;
                }
                DoctorEvaluateThanksActivity_
                        .intent(getContext())
                        .mDoctorId(mDoctor.getUserId())
                        .mServiceId(mChatMsgService.id)
                        .start();
                break;
            case R.id.effectLayout_gj:
                // Unlike the other branches, navigation happens before the report event is saved.
                WebUtility.go2SpecActivity(getContext(), "alnedex://goods/235");
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10042",
                        "1003", 60,
                        CommonUtility.formatString(mDoctor.getUserId())));
                break;
        }
    }

    public void hideCommentView() {
        if (mLayoutComment != null) {
            mLayoutComment.setVisibility(View.GONE);
        }
    }
}
