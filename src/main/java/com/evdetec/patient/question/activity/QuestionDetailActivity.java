/*
 * Detail screen for one Issue passed as an extra. It fills the doctor header from the issue, then
 * requests the issue's detail list by id. The response tagged request_1 is converted to
 * IssueDetail items and handed to the adapter. A tap on the ask control records a report action
 * and opens the doctor's home page. The back control is handled by the base class only.
 */
package com.evdetec.patient.question.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.question.adapter.IssueDetailAdapter;
import com.evdetec.patient.question.entity.Issue;
import com.evdetec.patient.question.entity.IssueDetail;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_question_detail)
public class QuestionDetailActivity extends WBaseActivity {
    @ViewById(R.id.listView)
    ListView mListView;
    @Extra
    Issue mIssue;

    @ViewById(R.id.imageLoader_doctor_avatar)
    ImageLoaderView mImageDoctorAvatar;
    @ViewById(R.id.text_doctor_name)
    TextView mTextDoctorName;
    @ViewById(R.id.text_doctor_title)
    TextView mTextDoctorRoleName;
    @ViewById(R.id.text_hospital)
    TextView mTextHospital;

    IssueDetailAdapter mIssueDetailAdapter;

    @AfterViews
    public void initView() {
        initActionBar();
        mActionBar.setNavTitle("大家都在问");

        // Only the header fields are guarded by this check.
        if (mIssue != null) {
            mImageDoctorAvatar.loadImage(mIssue.getDoctorIcon());
            mTextDoctorName.setText(mIssue.getDoctorName());
            mTextDoctorRoleName.setText(mIssue.getDoctorRoleName());
            mTextHospital.setText(mIssue.getHospitalName());
        }

        // The adapter is created with the issue before any detail data arrives; rows are filled
        // later in onSuccess.
        mIssueDetailAdapter = new IssueDetailAdapter(activity, mIssue);
        mListView.setAdapter(mIssueDetailAdapter);
        getIssueDetail();
    }

    private void getIssueDetail() {
        NetUtility.addReportUrl(NetUtility.getJSONGetMap(), "/issue/detail_list/{id}");
        // The id is placed into the path, so an issue with id 42 requests
        // /weitang/issue/detail_list/42. Tag request_1 lets onSuccess pick out this response, and
        // this activity is the callback.
        mRequestInterceptor.request(activity, String.format("/weitang/issue/detail_list/%s", mIssue.getId()), NetUtility.getJSONGetMap(), this, R.id.request_1);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        switch (event.getTag()) {
            case R.id.request_1:
                // Reads the itemList array from the response data and converts each element to
                // IssueDetail before replacing the adapter's data.
                List<IssueDetail> list = CommonUtility.JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), IssueDetail.class);
                mIssueDetailAdapter.updateData(list);
                break;
        }
    }

    @Override
    @Click({R.id.effectLinear_ask, R.id.ll_nav_left})
    public void onClick(View view) {
        super.onClick(view);
        // The back control is handled by super.onClick; returning here keeps it from recording a
        // report or opening the doctor page.
        if (view.getId() == R.id.ll_nav_left) {
            return;
        }

        // Action 61 is recorded for each handled click; param1 labels the control that was tapped.
        ActionInfo mActionInfo = new ActionInfo(61);
        switch (view.getId()) {
            case R.id.imageLoader_doctor_avatar://点击医生头像
                mActionInfo.param1 = "Picture";
                break;
            case R.id.effectLinear_ask://提问
                mActionInfo.param1 = "ask";
                break;
        }
        // The report is saved before navigating away.
        WApplication.mReport.saveOnClick(activity, mActionInfo);
        // mIssue and its doctor id must be non-null here: intValue unboxes the id, and a null id
        // throws NullPointerException.
        BaseDoctorHomeActivity_.intent(activity).mDoctorId(mIssue.getDoctorId().intValue()).start();
    }
}
