/*
 * Shows a patient's medication or exercise reminder records in a RecyclerView list and lets the
 * user edit, toggle or delete each one. The adapter fixes the reminder kind at construction, and
 * each holder uses it to pick the row layout and to fill and route that row. populateItemView
 * attaches the row's Rmd to its clickable view and switch, and the listeners read it back with
 * getObjFromView to act on it. Toggling or deleting saves the change, resets the matching alarms,
 * posts an EventTypeRemind on the EventBus and records a report action; tapping a row opens the
 * matching edit screen.
 */
package com.alnedex.pd.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.pd.R;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.event.EventTypeRemind;
import com.alnedex.pd.patient.activity.EditDrugPlanActivity_;
import com.alnedex.pd.patient.activity.EditSportPlanActivity_;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.pd.record.utility.WAlarmUtility_;
import com.alnedex.pd.remind.content.drug.DrugAlarmContent;
import com.alnedex.pd.remind.content.drug.TempDrugAlarmContent;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

/**
 * 健康计划  降糖，运动提醒列表 adapter
 */
public class DrugOrSportRemindAdapter extends TRecyclerAdapter<Rmd> {
    /**
     * Type 1 selects medication rows and any other value selects exercise rows. View creation and
     * binding both branch on it, so it must not change once holders exist, or a holder would bind
     * fields of the other layout that were never looked up.
     */
    public int mRemindType; // 1药品，其他为运动
    Patient mPatient;
    /**
     * Alarm helper used after each toggle or delete to reset the drug or sport alarms.
     */
    WAlarmUtility mWAlarmUtility;
    PDApplication mApplication;
    RmdDao mRmdDao;

    public DrugOrSportRemindAdapter(Context context, int remindType, Patient patient) {
        super(context, DrugOrSportRemindHolder.class);

        mWAlarmUtility = WAlarmUtility_.getInstance_(context);
        mApplication = (PDApplication) context.getApplicationContext();
        // The cast above requires the application context to be a PDApplication, whose DaoSession
        // supplies the DAO used to save toggled alert status.
        mRmdDao = mApplication.getDaoSession().getRmdDao();
        mPatient = patient;
        mRemindType = remindType;
    }

    /**
     * Inner, non-static holder, so it reads the adapter's reminder type, DAO, patient and alarm
     * helper directly. Only the view fields for the current reminder type are set; those of the
     * other type stay null.
     */
    public class DrugOrSportRemindHolder extends ViewHolderObj implements View.OnClickListener, View.OnLongClickListener {
        // 药品
        private View mViewDrug;
        private TextView mTextDrugName;
        private TextView mTextDrugDetail;
        private TextView mTextRemindTimes;
        private TextView mTextRemindDays;

        // 运动
        private View mViewSport;
        private TextView mTextRemindTime;
        private TextView mTextProjectName;
        private TextView mTextProjectKeepTime;
        private TextView mTextFrequency;
        private UISwitchButton mSwitchIsRemind;

        @Override
        protected void populateItemView(RecyclerView.ViewHolder viewHolder, Rmd obj, int position) {
            String repeatwk = obj.getWeekDays();
            String moments = obj.getMoments();

            if (mRemindType == 1) {
                CommonUtility.UIUtility.setObj2View(mViewDrug, obj);
                TempDrugAlarmContent content = obj.getContent(TempDrugAlarmContent.class);
                // Only the first drug entry is shown, so the stored list must hold at least one
                // entry.
                DrugAlarmContent drug = content.drugs.get(0);
                if (TextUtils.isEmpty(moments)) {
                    mTextRemindTimes.setText(null);
                }
                else {
                    // Moments are stored pipe-separated. The pipe is escaped because replaceAll
                    // takes a regex, where a bare pipe would match the empty string at every
                    // position. Example: "08:00|20:00" becomes "08:00  20:00".
                    moments = moments.replaceAll("\\|", "  ");
                    mTextRemindTimes.setText(moments);
                }

                mTextRemindDays.setText(repeatwk);
                // 判断是否其他
                if (drug.isOther()) {
                    mTextDrugName.setText(drug.alias);
                    mTextDrugDetail.setText(" ");
                }
                else {
                    Medicine medicine = drug.getMedicine(_context);

                    if (!CommonUtility.Utility.isNull(medicine)) {
                        mTextDrugName.setText(medicine.getName());
                        if (TextUtils.isEmpty(medicine.getGeneralName())) {
                            mTextDrugDetail.setText("");
                        }
                        else {
                            // A general name X is shown after the name as "(X)"; an empty general
                            // name clears the detail text.
                            mTextDrugDetail.setText("(" + medicine.getGeneralName() + ")");
                        }
                    }
                    else {
                        // When the lookup finds no medicine, a fixed fallback label is shown
                        // instead.
                        mTextDrugName.setText("其他");
                        mTextDrugDetail.setText(" ");
                    }
                }
            }
            else {
                CommonUtility.UIUtility.setObj2View(mViewSport, obj);
                SportContent content = obj.getContent(SportContent.class);
                mTextRemindTime.setText(moments);
                mTextProjectName.setText(content.exercise_name);
                // The duration gets a unit suffix, so a value of 30 is shown as "30分钟".
                mTextProjectKeepTime.setText(content.exercise_duration + "分钟");
                mTextFrequency.setText(repeatwk);
            }
            // The Rmd must be attached to the switch before setChecked. setChecked fires the
            // listener when the state changes, and the listener then finds the status already
            // equal and returns, so rebinding a recycled row writes nothing. Attaching afterwards
            // would let the listener act on the previous row's Rmd.
            CommonUtility.UIUtility.setObj2View(mSwitchIsRemind, obj);
            mSwitchIsRemind.setChecked(obj.isAlertStatus());
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (mRemindType == 1) {
                view = mInflater.inflate(R.layout.item_drug_remind, null);
                mViewDrug = view.findViewById(R.id.mViewDrug);
                mTextDrugName = (TextView) view.findViewById(R.id.mTextDrugName);
                mTextDrugDetail = (TextView) view.findViewById(R.id.mTextDrugDetail);
                mTextRemindTimes = (TextView) view.findViewById(R.id.mTextRemindTimes);
                mTextRemindDays = (TextView) view.findViewById(R.id.mTextRemindDays);
                mViewDrug.setOnClickListener(this);
                mViewDrug.setOnLongClickListener(this);
            }
            else {
                view = mInflater.inflate(R.layout.item_sport_remind, null);
                mViewSport = view.findViewById(R.id.mViewSport);
                mTextRemindTime = (TextView) view.findViewById(R.id.mTextRemindTime);
                mTextProjectName = (TextView) view.findViewById(R.id.mTextProjectName);
                mTextProjectKeepTime = (TextView) view.findViewById(R.id.mTextProjectKeepTime);
                mTextFrequency = (TextView) view.findViewById(R.id.mTextFrequency);
                mViewSport.setOnClickListener(this);
                mViewSport.setOnLongClickListener(this);
            }
            // The switch has the same id in both layouts, so it is looked up once outside the
            // branch.
            mSwitchIsRemind = (UISwitchButton) view.findViewById(R.id.mSwitchIsRemind);
            mSwitchIsRemind.setOnCheckedChangeListener(mOnCheckedChangeListener);
            return view;
        }

        private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Rmd obj = (Rmd) CommonUtility.UIUtility.getObjFromView(buttonView);
                // Equal status means the change came from setChecked in populateItemView, not from
                // the user, so nothing is saved.
                if (obj.isAlertStatus() == isChecked) {
                    return;
                }
                // Alert status is stored as "1" or "0"; the row is saved locally, then the
                // patient's reminders are uploaded.
                obj.setAlert_status(isChecked ? "1" : "0");
                mRmdDao.update(obj);
                Rmd.upload2Server(_context, mPatient);
                // The steps from here on are best-effort: an exception is printed and swallowed,
                // and the save and upload above are kept.
                try {
                    EventTypeRemind eventTypeRemind = new EventTypeRemind(obj);

                    if (mRemindType == 1) {
                        mWAlarmUtility.resetDrugPlanNewThread();
                        // The tag tells subscribers which record type changed.
                        eventTypeRemind.setTag(RecordType.DRUG.intVal());
                        PDApplication.mReport.saveOnClick(_context, new ActionInfo("10150",
                                "1001", 376));
                    }
                    else {
                        mWAlarmUtility.resetSportPlanNewThread();
                        eventTypeRemind.setTag(RecordType.EXERCISE.intVal());
                        PDApplication.mReport.saveOnClick(_context, new ActionInfo("10148",
                                "1001", 376));
                    }
                    EventBus.getDefault().post(eventTypeRemind);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        @Override
        public void onClick(View v) {
            Rmd obj = (Rmd) CommonUtility.UIUtility.getObjFromView(v);
            if (mRemindType == 1) {
                // Opens the edit screen for this reminder with the Rmd and the patient.
                EditDrugPlanActivity_.intent(_context).mRmd(obj).mPatient(mPatient).start();
                PDApplication.mReport.saveOnClick(_context, new ActionInfo("10150",
                        "1001", 377));
            }
            else {
                EditSportPlanActivity_.intent(_context).mRmd(obj).mPatient(mPatient).start();
                PDApplication.mReport.saveOnClick(_context, new ActionInfo("10148",
                        "1001", 377));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            final Rmd obj = (Rmd) CommonUtility.UIUtility.getObjFromView(v);
            if (obj != null) {
                longClick(obj);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        public void longClick(final Rmd obj) {
            // Nothing is deleted until the dialog's confirm click.
            final DialogExt dialogExt = CommonUtility.DialogUtility.confirm(_context, "确认删除");
            dialogExt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTypeRemind event = new EventTypeRemind();
                    try {
                        // The tag comes from the Rmd's type string; if it is not a number the
                        // event is posted without a tag and the deletion still goes ahead.
                        event.setTag(Integer.parseInt(obj.getType()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After deletion the matching alarms are reset and subscribers notified, then
                    // the dialog closes and the action is reported.
                    obj.rmdDelete(_context, mPatient);
                    if (mRemindType == 1) {
                        mWAlarmUtility.resetDrugPlanNewThread();
                    }
                    else {
                        mWAlarmUtility.resetSportPlanNewThread();
                    }
                    EventBus.getDefault().post(event);
                    dialogExt.dismiss();
                    PDApplication.mReport.saveOnClick(_context, new ActionInfo(mRemindType == 1 ? "10150"
                            : "10148", "1001", 278));
                }
            });
            dialogExt.show();
        }
    }

}
