/*
 * Bottom dialog for picking a consultation slot with the Doctor passed under EXTRA_DOCTOR, for a
 * day from tomorrow through today plus 30. Each day change calls getScheduleDate, which shows the
 * loading view and queries service_schedule with startDate and doctorId. The response then fills
 * the grid, padded to 18 cells, or shows the no-data text. Tapping a real, free slot sends
 * "yyyy-MM-dd startTime" to the host activity through ScheduleTimeListener and dismisses. The host
 * activity must implement ScheduleTimeListener, and the arguments must hold the doctor.
 */
package com.evdetec.patient.tel.fragment;

import android.content.Context;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.tel.adapter.ScheduleTimeAdapter;
import com.evdetec.patient.tel.entity.ScheduleTime;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.Doctor;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(R.layout.fragment_yuyue_time_dialog)
public class YuYueTimeDialogFragment extends DialogFragment {

    public static final int    MAX_MINUTE_DURATION  = 30;
    /**
     * Argument key under which onCreate reads the Doctor.
     */
    public static final String EXTRA_DOCTOR         = "EXTRA_DOCTOR";
    /**
     * Minimum cell count, so shorter slot lists are padded with id -1 entries up to this size.
     */
    private final int DEFAULT_GRID_SIZE = 18;
    @ViewById(R.id.image_date_minus) ImageView mImageDateMinus;
    @ViewById(R.id.text_date) TextView mTextDate;
    @ViewById(R.id.image_date_add) ImageView mImageDateAdd;
    @ViewById(R.id.grid_date)GridView mGridDate;
    @ViewById(R.id.text_no_data) TextView mTextNoData;
    ViewGroup mContentView;
    View mViewLoading;
    public Doctor mDoctor;
    /**
     * First selectable day, and reaching it by going back disables the left arrow.
     */
    private String mTomorrow;
    /**
     * Holds today plus 30 days, the last selectable day, and reaching it disables the right arrow.
     */
    private String mMonthAgo;
    ScheduleTimeAdapter mAdapter;
    /**
     * Currently shown day, read by every request, by the header and by item clicks.
     */
    private DateTime mDateTime;

    public interface ScheduleTimeListener{
        void getScheduleTime(String dateTime);
    }

    private ScheduleTimeListener mScheduleTimeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogStyleBottom);
        // Throws ClassCastException if the host activity doesn't implement ScheduleTimeListener.
        mScheduleTimeListener = ((ScheduleTimeListener) getActivity());
        // Requires arguments carrying a Doctor under EXTRA_DOCTOR, since getScheduleDate reads its
        // user id.
        mDoctor = (Doctor) getArguments().getSerializable(EXTRA_DOCTOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Pins the window to the bottom edge at full screen width with a height that wraps its
        // content.
        lp.gravity = Gravity.BOTTOM;
        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested here, before the content view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_yuyue_time_dialog,container,false);
        // The loading overlay is taken from the root inflated here, since getScheduleDate toggles
        // it.
        mViewLoading = mContentView.findViewById(R.id.relative_loading);
        return mContentView;
    }

    @AfterViews
    public void initView(){
        // The dialog opens on tomorrow, which is the earliest allowed day, so going back starts
        // disabled.
        setDateLeftArrowState(false);
        mAdapter = new ScheduleTimeAdapter(getActivity());
        mGridDate.setAdapter(mAdapter);
        // Today is never offered, and the first day shown is tomorrow.
        mDateTime = new DateTime().plusDays(1);
        mTomorrow = mDateTime.toString("yyyy-MM-dd");
        mMonthAgo = new DateTime().plusDays(30).toString("yyyy-MM-dd");
        getScheduleDate();
    }

    private void getScheduleDate(){
        mViewLoading.setVisibility(View.VISIBLE);
        mTextNoData.setVisibility(View.GONE);
        mGridDate.setVisibility(View.GONE);
        // Header is the weekday name joined by "," to the "MM月dd日" date of the shown day.
        String day = CommonUtility.CalendarUtility.getWeek(mDateTime.getDayOfWeek());
        mTextDate.setText(CommonUtility.formatString(day, ",", mDateTime.toString("MM月dd日")));
        HashMap<String,Object> params = NetUtility.getJSONGetMap();
        // Captured so the callback can tell whether the shown day changed while the request was in
        // flight.
        final String startDate = mDateTime.toString("yyyy-MM-dd");
        params.put("startDate", startDate);
        params.put("doctorId", mDoctor.getUserId());
        RequestInterceptor_.getInstance_(getActivity()).requestByHandler(
                "/weitang/services/patients/service_schedule", params,
                new RequestHandler(getActivity(), new HandlerCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // If the user switched days before this response arrived, it is dropped so
                        // an older day's slots never replace the current day's grid.
                        if(!startDate.equals(mDateTime.toString("yyyy-MM-dd"))){
                            return;
                        }
                        mViewLoading.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) object;
                        JSONArray array = jsonObject.optJSONArray("itemList");
                        List<ScheduleTime> list = CommonUtility.JSONObjectUtility.convertJSONArray2Array(array, ScheduleTime.class);
                        // A null or empty list shows the no-data text, and the empty list still
                        // reaches updateData below.
                        if(list == null || list.isEmpty()){
                            mTextNoData.setVisibility(View.VISIBLE);
                            mGridDate.setVisibility(View.GONE);
                        } else {
                            mTextNoData.setVisibility(View.GONE);
                            mGridDate.setVisibility(View.VISIBLE);
                            // pad the grid with empty cells up to its default size
                            int size = list.size();
                            // With 5 slots, 13 blank entries are appended to make 18 cells, and
                            // with 20 slots nothing is added.
                            if(size < DEFAULT_GRID_SIZE){
                                for(int i = 0; i < (DEFAULT_GRID_SIZE - size); i++){
                                    list.add(new ScheduleTime(-1));
                                }
                            }
                        }
                        // Runs for both branches, so an empty day also replaces the previous day's
                        // cells.
                        mAdapter.updateData(list);
                    }

                    @Override
                    public void onFailure(Context context, Object object) {
                        super.onFailure(context, object);
                        // The grid was already hidden by getScheduleDate, so only the no-data text
                        // shows.
                        mViewLoading.setVisibility(View.GONE);
                        mTextNoData.setVisibility(View.VISIBLE);
                    }
                }));
    }

    private void setDateLeftArrowState(boolean enabled){
        mImageDateMinus.setEnabled(enabled);
        mImageDateMinus.setImageResource(enabled ? R.drawable.icon_arrow_left_enable_true : R.drawable.icon_arrow_left_enable_false);
    }

    private void setDateRightArrowState(boolean enabled){
        mImageDateAdd.setEnabled(enabled);
        mImageDateAdd.setImageResource(enabled ? R.drawable.icon_arrow_right_enable_true : R.drawable.icon_arrow_right_enable_false);
    }

    @Click({R.id.image_date_minus, R.id.image_date_add})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.image_date_minus:
                mDateTime = mDateTime.minusDays(1);
                // Dates are compared as "yyyy-MM-dd" strings, so stepping back from the day after
                // tomorrow lands on mTomorrow and disables further going back.
                if(mTomorrow.equals(mDateTime.toString("yyyy-MM-dd"))){
                    setDateLeftArrowState(false);
                }
                // Any step back leaves at least one later day, so forward is re-enabled.
                setDateRightArrowState(true);
                getScheduleDate();
                break;
            case R.id.image_date_add:
                mDateTime = mDateTime.plusDays(1);
                // Stepping forward onto today plus 30 disables the right arrow, and the left arrow
                // is re-enabled since an earlier day now exists.
                if(mMonthAgo.equals(mDateTime.toString("yyyy-MM-dd"))){
                    setDateRightArrowState(false);
                }
                setDateLeftArrowState(true);
                getScheduleDate();
                break;
        }
    }

    @ItemClick(R.id.grid_date)
    public void onItemClick(ScheduleTime scheduleTime){
        // Builds the result as the shown day in "yyyy-MM-dd", a space, then the slot's startTime.
        String scheduleDate = new StringBuilder(mDateTime.toString("yyyy-MM-dd")).append(" ").append(scheduleTime.getStartTime()).toString();

        CommonUtility.DebugLog.e("mark", scheduleDate);
        // Padding cells (id -1) and taken slots are ignored and the dialog stays open.
        if(scheduleTime.getId() != -1 && !scheduleTime.isOrdered()){
            if(mScheduleTimeListener != null){
                mScheduleTimeListener.getScheduleTime(scheduleDate);
            }
            getDialog().dismiss();
        }
    }
}
