/*
 * Builds a doctor's home page from two requests sent once the views are ready. The profile reply
 * fills the header, tags, comment and consulting hours, and the service reply fills one row per
 * service. onSuccess tells the replies apart by tag and handles each on its own, so the page fills
 * in two parts. Each section is hidden when it has nothing to show, and its views are cleared
 * before they are refilled.
 */
package com.alnedex.pd.doctor;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.FlowLayout;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.entity.DoctorSchedule;

import java.util.LinkedHashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A doctor's home page (mDoctorId), from /weitang/doctors/public/patients/{doctorId}: avatar,
 * name, role and hospital, the patients' tags and latest comment, what the doctor is good at and
 * wishes the patients, and the consulting hours; then the doctor's services
 * (/weitang/services/patients/fetch_services/v3, only those of mServiceType when one is given),
 * each opening its description page.
 */
@EActivity(R.layout.activity_pd_doctor_home)
public class BaseDoctorHomeActivity extends PDBaseActivity {

    /** The days of the consulting hours, in the order shown. */
    static final Map<String, String> DAYS_OF_WEEK = new LinkedHashMap<String, String>();

    static {
        // The LinkedHashMap's insertion order is the display order. The keys must match the day
        // keys of the serviceScheduleList object, and any other key there is ignored.
        DAYS_OF_WEEK.put("MONDAY", "周一");
        DAYS_OF_WEEK.put("TUESDAY", "周二");
        DAYS_OF_WEEK.put("WEDNESDAY", "周三");
        DAYS_OF_WEEK.put("THURSDAY", "周四");
        DAYS_OF_WEEK.put("FRIDAY", "周五");
        DAYS_OF_WEEK.put("SATURDAY", "周六");
        DAYS_OF_WEEK.put("SUNDAY", "周日");
    }

    /**
     * Used both in the profile path and as the doctorId parameter of the service request.
     */
    @Extra
    public long mDoctorId;
    /** The service type the doctor was picked for (0: every service). */
    @Extra
    public int mServiceType;

    public Doctor mDoctor;

    @ViewById
    DoctorAvatarView mDoctorAvatar;
    @ViewById
    TextView mTextDoctorName, mTextDoctorTitle, mTextHospital, mTextExpertise, mTextWishes, mTextSchedule;
    @ViewById
    View mLayoutTags, mLayoutComment, mLayoutSchedule, mLayoutServices;
    @ViewById
    FlowLayout mFlowTags;
    @ViewById
    TextView mTextCommentName, mTextCommentContent;
    @ViewById
    RatingBar mRatingComment;
    @ViewById
    LinearLayout mLinearServices;

    @AfterViews
    void initView() {
        initActionBar();
        mActionBar.setNavTitle("医生主页");
        // The profile request and the service request go out together; their tags R.id.request_1
        // and R.id.request_2 route the replies in onSuccess.
        mRequestInterceptor.request(activity, String.format("/weitang/doctors/public/patients/%s", mDoctorId),
                NetUtility.getJSONGetMap(), this, R.id.request_1, true);
        Params params = NetUtility.getJSONGetMap();
        params.put("doctorId", mDoctorId);
        // serviceType is sent only when set, so the default 0 asks for every service.
        if (mServiceType != 0) {
            params.put("serviceType", mServiceType);
        }
        mRequestInterceptor.request(activity, "/weitang/services/patients/fetch_services/v3", params, this, R.id.request_2, false);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                JSONObject domain = event.getData().optJSONObject("domain");
                // The schedule is read from the raw domain object, not from the converted Doctor,
                // and nothing is shown when conversion gives no Doctor.
                mDoctor = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(domain, Doctor.class);
                if (mDoctor != null) {
                    showDoctor(domain.optJSONObject("serviceScheduleList"));
                }
                break;
            case R.id.request_2:
                // A reply without itemList shows no rows and hides the services section.
                showServices(event.getData().optJSONArray("itemList"));
                break;
        }
    }

    private void showDoctor(JSONObject schedules) {
        mActionBar.setNavTitle(mDoctor.name);
        mDoctorAvatar.setDoctor(mDoctor);
        mTextDoctorName.setText(mDoctor.name);
        // A null title becomes empty text, so the line reads the role name and a space rather than
        // the word null.
        mTextDoctorTitle.setText(CommonUtility.formatString(mDoctor.getRoleName(activity), " ", mDoctor.title == null ? "" : mDoctor.title));
        mTextHospital.setText(mDoctor.getHospitalName());
        mTextExpertise.setText(mDoctor.expertise);
        mTextWishes.setText(mDoctor.doctorWishes);

        // Cleared first so a repeated reply does not duplicate the tags.
        mFlowTags.removeAllViews();
        if (mDoctor.tags != null) {
            for (String tag : mDoctor.tags) {
                TextView tagView = (TextView) CommonUtility.UIUtility.inflate(activity, R.layout.view_pd_doctor_tag);
                tagView.setText(tag);
                mFlowTags.addView(tagView);
            }
        }
        // The tag section shows only when at least one tag view was added.
        mLayoutTags.setVisibility(mFlowTags.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // Without a comment summary, the whole comment block is hidden.
        if (mDoctor.commentSummary != null) {
            mTextCommentName.setText(mDoctor.commentSummary.patientName);
            mTextCommentContent.setText(mDoctor.commentSummary.content);
            // The stars are the mean of the three scores.
            mRatingComment.setRating((mDoctor.commentSummary.problemSolving + mDoctor.commentSummary.responseSpeed
                    + mDoctor.commentSummary.communicateAttitude) / 3);
            mLayoutComment.setVisibility(View.VISIBLE);
        } else {
            mLayoutComment.setVisibility(View.GONE);
        }

        String scheduleText = scheduleText(schedules);
        mTextSchedule.setText(scheduleText);
        mLayoutSchedule.setVisibility(TextUtils.isEmpty(scheduleText) ? View.GONE : View.VISIBLE);
    }

    /**
     * The consulting hours, one line per day, e.g. "周一  08:00-12:00  14:00-17:00"; empty when
     * there are none.
     */
    static String scheduleText(JSONObject schedules) {
        // Returning an empty string when there is no schedule lets showDoctor hide the section
        // through TextUtils.isEmpty.
        StringBuilder text = new StringBuilder();
        if (schedules == null) {
            return "";
        }
        for (Map.Entry<String, String> day : DAYS_OF_WEEK.entrySet()) {
            // Days without times are skipped, and only days after the first get a newline. E.g.
            // times only on TUESDAY and FRIDAY give a 周二 line, then a 周五 line, with no leading
            // blank line.
            JSONArray times = schedules.optJSONArray(day.getKey());
            if (times == null || times.length() == 0) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(day.getValue());
            for (DoctorSchedule schedule : CommonUtility.JSONObjectUtility.convertJSONArray2Array(times, DoctorSchedule.class)) {
                text.append("  ").append(schedule.startTime).append('-').append(schedule.endTime);
            }
        }
        return text.toString();
    }

    /** The doctor's services (rows of doctor and service, isPublished a number): name, text, page. */
    private void showServices(JSONArray services) {
        mLinearServices.removeAllViews();
        // A null array counts as zero rows, which clears the list and hides the section.
        int count = services == null ? 0 : services.length();
        for (int i = 0; i < count; i++) {
            JSONObject service = services.optJSONObject(i);
            // optString gives an empty string for a missing key, so a service without
            // descriptionUrl gets a row that does not react to taps.
            final String name = service.optString("serviceName");
            final String url = service.optString("descriptionUrl");
            View row = CommonUtility.UIUtility.inflate(activity, R.layout.item_pd_doctor_service);
            ((TextView) row.findViewById(R.id.mTextServiceName)).setText(name);
            ((TextView) row.findViewById(R.id.mTextServiceDescription)).setText(service.optString("description"));
            // name and url are final so the listener can use them; the tap passes the service name
            // and its description address to WebViewHelpActivity.
            if (!TextUtils.isEmpty(url)) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewHelpActivity.go2Page(activity, name, url);
                    }
                });
            }
            mLinearServices.addView(row);
        }
        // Hidden only when there are no services at all.
        mLayoutServices.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }
}
