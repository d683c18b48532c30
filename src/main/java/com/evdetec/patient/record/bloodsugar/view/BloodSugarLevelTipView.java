/*
 * Shows a tip about a blood sugar reading. setIndex picks the message, the background image and
 * the button layout from a level code, and returns the view so calls can be chained. The fields
 * are filled from view_bloodsugar_add by BloodSugarLevelTipView_, which also sends clicks on both
 * buttons to onClick. A click on the chat button first logs a report action and opens the doctor
 * team list. A click on either button then finishes the host if it is an Activity, and removes
 * this view with a scale-fade animation.
 */
package com.evdetec.patient.record.bloodsugar.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.activity.DoctorTeamListActivity_;
import com.evdetec.patient.doctor.entity.DoctorType;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_bloodsugar_add)
public class BloodSugarLevelTipView extends RelativeLayout implements View.OnClickListener {

    @ViewById(R.id.iv_blood_sugar_add)
    ImageView mBloodSugarAdd;
    @ViewById(R.id.btn_i_know)
    Button    mBtnIKnow;
    @ViewById(R.id.btn_chat_doctor)
    EffectColorButton mBtnChatDoctor;
    @ViewById(R.id.tv_blood_sugar_describe)
    TextView mBloodSugarDescribe;
    /**
     * Set in initData instead of in a constructor. onClick reads it to report the click, to finish
     * the host Activity and to remove the view.
     */
    private Context mContext;

    /**
     * BloodSugarLevelTipView_ runs this from init_ inside each of its constructors, right after
     * super, so mContext is set before the layout is inflated or any click can arrive.
     */
    @AfterInject
    void initData() {
        mContext = getContext();
    }

    public BloodSugarLevelTipView(Context context) {
        super(context);
    }

    public BloodSugarLevelTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the tip for a blood sugar level: 0 high, 1 normal, 2 low, 3 very high,
     * 4 very low, 5 slightly high, 6 slightly low. Levels 3 to 6 also offer the chat-with-doctor button.
     */
    public BloodSugarLevelTipView setIndex(int index) {
        // Pixel sizes are resolved from dimension resources on each call, so they follow the
        // screen density. Only the sizes that the chosen case uses end up being applied.
        int padding35 = getResources().getDimensionPixelSize(R.dimen.size_dp_35);
        int padding20 = getResources().getDimensionPixelSize(R.dimen.size_dp_20);
        int padding30 = getResources().getDimensionPixelSize(R.dimen.size_dp_30);
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.size_dp_13);
        // An index outside 0 to 6 matches no case, so the text, image, button visibility and
        // padding all keep their previous values.
        switch (index) {
            case 0:
                mBloodSugarDescribe.setText("亲，您的血糖高了，管住嘴，迈开腿了吗？增加血糖监测次数，调整运动，饮食，生活方式，必要时调整药物剂量，如有不适及时就诊。");
                mBloodSugarAdd.setBackgroundResource(R.drawable.bg_blood_sugar_high);
                mBtnChatDoctor.setVisibility(GONE);
                mBtnIKnow.setPadding(padding35, paddingVertical, padding35, paddingVertical);
                break;
            case 1:
                mBloodSugarDescribe.setText("超赞哦！血糖控制很好，继续保持~");
                mBloodSugarAdd.setBackgroundResource(R.drawable.bg_blood_sugar_normal);
                mBtnChatDoctor.setVisibility(GONE);
                mBtnIKnow.setPadding(padding35, paddingVertical, padding35, paddingVertical);
                break;
            case 2:
                mBloodSugarDescribe.setText("亲，血糖低于目标值，要警惕低血糖哦~");
                mBloodSugarAdd.setBackgroundResource(R.drawable.bg_blood_sugar_low);
                mBtnChatDoctor.setVisibility(GONE);
                mBtnIKnow.setPadding(padding35, paddingVertical, padding35, paddingVertical);
                break;
            case 3:
                mBloodSugarDescribe.setText("亲，您的血糖过高，持续的高血糖容易出现酮症酸中毒或糖尿病急症，建议就医。");
                mBloodSugarAdd.setBackgroundResource(R.drawable.bg_blood_sugar_so_high);
                mBtnChatDoctor.setVisibility(VISIBLE);
                mBtnIKnow.setPadding(padding20, paddingVertical, padding20, paddingVertical);
                mBtnChatDoctor.setPadding(padding30, paddingVertical, padding30, paddingVertical);
                break;
            case 4:
                mBloodSugarDescribe.setText("亲，您的血糖过低，建议进食和及时就医。");
                mBloodSugarAdd.setBackgroundResource(R.drawable.bg_blood_sugar_so_low);
                mBtnChatDoctor.setVisibility(VISIBLE);
                mBtnIKnow.setPadding(padding20, paddingVertical, padding20, paddingVertical);
                mBtnChatDoctor.setPadding(padding30, paddingVertical, padding30, paddingVertical);
                break;
            case 5:
                mBloodSugarDescribe.setText("亲，您的血糖偏高，可能会出现尿酮体哦！注意增加血糖监测次数，如不能自行调整到正常范围，建议及时就医。");
                mBloodSugarAdd.setBackgroundResource(R.drawable.bg_blood_sugar_side_high);
                mBtnChatDoctor.setVisibility(VISIBLE);
                mBtnIKnow.setPadding(padding20, paddingVertical, padding20, paddingVertical);
                mBtnChatDoctor.setPadding(padding30, paddingVertical, padding30, paddingVertical);
                break;
            case 6:
                mBloodSugarDescribe.setText("亲，低血糖啦，赶紧进食200ml果汁或半个馒头，15分钟复测血糖哦，如持续无缓解，及时就医~");
                mBloodSugarAdd.setBackgroundResource(R.drawable.bg_blood_sugar_side_low);
                mBtnChatDoctor.setVisibility(VISIBLE);
                mBtnIKnow.setPadding(padding20, paddingVertical, padding20, paddingVertical);
                mBtnChatDoctor.setPadding(padding30, paddingVertical, padding30, paddingVertical);
                break;
        }
        // Returning this lets a caller write build(context).setIndex(3) in one expression.
        return this;
    }

    /**
     * Reached through the listeners that BloodSugarLevelTipView_ attaches in onViewChanged. The
     * method overrides View.OnClickListener, so it also works if it is set as a listener directly.
     */
    @Override
    @Click({R.id.btn_chat_doctor, R.id.btn_i_know})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_chat_doctor:
                // The click is reported through WApplication.mReport with action code 10 and the
                // "recordblood" tag before the next screen starts.
                ActionInfo mActionInfo = new ActionInfo(10);
                mActionInfo.param1 = "recordblood";
                WApplication.mReport.saveOnClick(mContext, mActionInfo);
                DoctorType doctorType = new DoctorType();
                doctorType.doctorType = 1;
                doctorType.title = "专家医生列表";
                // Starts the doctor team list with only a context and no extras.
                DoctorTeamListActivity_
                        .intent(getContext())
                        .start();
                break;
            case R.id.btn_i_know:

                break;
        }
        // Either button closes the tip
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }

        // Runs for both buttons and after the finish request. The view is taken out of its parent
        // with the scale_fade_out animation.
        CommonUtility.UIUtility.removeView(mContext, this, R.anim.scale_fade_out);
    }
}
