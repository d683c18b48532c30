/*
 * Shows the personal data screen with two entries: syncing records and backing them up to a
 * spreadsheet. A sync tap sends a logged-out user to login and a logged-in user to the sync
 * screen, and logs a report action in both cases. A backup tap checks the SD card on the UI
 * thread, loads every record, shows a loading view and passes the list to saveToSDCard, which runs
 * in the background and writes one sheet with one row per record. That method ends by calling ui
 * on the UI thread, which hides the loading view and reports the result as a dialog or a toast,
 * chosen by the isActivityFinish flag that onDestroy sets.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.drug.DrugContent;
import com.alnedex.pd.record.content.drug.TempDrugContent;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.content.mood.MoodContent;
import com.alnedex.pd.record.content.pressure.BloodPressureContent;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.RecordUtility;
import com.alnedex.pd.record.view.record.MoodRecordItemView;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.personal.activity.DataSyncActivity_;
import com.alnedex.report.ActionInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;

@EActivity(R.layout.activity_personal_data)
public class DataActivity extends WBaseActivity {

    /**
     * Injected by AndroidAnnotations; its getAllRecord supplies the list that the backup exports.
     */
    @Bean
    RecordUtility mRecordUtility;

    /**
     * Written in onDestroy and read in ui, and both run on the UI thread, so the export can finish
     * after the screen has closed without racing this flag.
     */
    boolean isActivityFinish = false;

    @AfterViews
    void initViews() {
        // initActionBar runs first because the title is set on mActionBar straight after it.
        initActionBar();
        mActionBar.setNavTitle("数据");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view each time the screen comes to the front, not only when it is first
        // created.
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10061", "1000",        //数据页面
                88));
    }

    @Override
    @Click({R.id.item_sync, R.id.item_export})
    public void onClick(View v) {
        // super.onClick runs before the switch, so any base-class handling of the same click still
        // happens.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_sync:
                // Without a login the tap is logged under its own action, and the login screen
                // opens instead of the sync screen.
                if (!mUserUtility.isLogin()) {
                    ActionInfo mActionInfo = new ActionInfo(14, "syncdata");                //点击 登录
                    WApplication.mReport.saveOnClick(activity, mActionInfo);
                    LoginActivity_.intent(activity).start();
                } else {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10061", "1001", 229));           //点击 数据同步
                    DataSyncActivity_.intent(activity).start();
                }
                break;
            case R.id.item_export:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10061", "1001", 230));        //点击 数据备份
                getRcdLoad();
                break;
        }
    }

    /**
     * Runs on the UI thread. The full record list is read here, before the loading view shows;
     * only the file writing moves to a background thread.
     */
    public void getRcdLoad() {
        // Without a mounted SD card no file is made and no loading view is shown, so ui is not
        // called for this tap.
        if (CommonUtility.DeviceInfoUtility.isMountSdcard()) {
            List<Rcd> rcdList = mRecordUtility.getAllRecord();
            LoadingView.show(activity);
            saveToSDCard(rcdList);
        } else {
            CommonUtility.UIUtility.toast(activity, "SD卡不存在");
        }
    }

    /**
     * Builds one sheet with 18 columns. Row 0 holds the headers, and each record fills one row
     * from 1 onward. Date, time and UUID are set for every record; the other cells depend on the
     * record type, so each row fills only the columns for its type.
     */
    @Background
    public void saveToSDCard(List<Rcd> rcds) {
        // Declared outside the try so that the finally block can write and close whatever workbook
        // was created.
        WritableWorkbook wwb = null;
        // Used only for drug and insulin rows, to look up the medicine name and unit.
        MedicineDao drugDao = mApplication.getDaoSession().getMedicineDao();
        // createNewFile throws IOException if the parent folder is missing, and that marks the
        // backup as failed.
        File file = new File(CommonUtility.FileUtility.getDateDocumentPath());
        // Set by any caught exception, including one thrown during write or close, and turns the
        // final result into a null path.
        boolean failed = false;
        try {
            if (!file.exists())
                file.createNewFile();
            wwb = Workbook.createWorkbook(file);
            if (wwb != null) {
                WritableSheet ws = wwb.createSheet("所有记录", 0);
                ws.addCell(new Label(0, 0, "日期"));
                ws.addCell(new Label(1, 0, "时间"));
                ws.addCell(new Label(2, 0, "血糖/mmol/L"));
                ws.addCell(new Label(3, 0, "血糖记录类型"));
                ws.addCell(new Label(4, 0, "饮食描述"));
                ws.addCell(new Label(5, 0, "卡路里/千卡"));
                ws.addCell(new Label(6, 0, "糖份/克"));
                ws.addCell(new Label(7, 0, "用药"));
                ws.addCell(new Label(8, 0, "用药份量"));
                ws.addCell(new Label(9, 0, "运动"));
                ws.addCell(new Label(10, 0, "时长/分钟"));
                ws.addCell(new Label(11, 0, "计步器/步"));
                ws.addCell(new Label(12, 0, "收缩压/mmHg"));
                ws.addCell(new Label(13, 0, "舒张压/mmHg"));
                ws.addCell(new Label(14, 0, "体重/kg"));
                ws.addCell(new Label(15, 0, "身高/cm"));
                ws.addCell(new Label(16, 0, "心情"));
                ws.addCell(new Label(17, 0, "UUID(序号)"));
                // Next row to fill; row 0 is the header row.
                int r = 1;
                for (Rcd rcd : rcds) {
                    // action_time is read as epoch milliseconds. A non-numeric value throws, which
                    // ends the loop. The rows already added are still written out in the finally
                    // block, and the backup is told as failed.
                    DateTime rcdDate = new DateTime(Long.parseLong(rcd.getAction_time()));
                    // Formatted in the device's default time zone, because the DateTime is built
                    // without an explicit zone.
                    ws.addCell(new Label(0, r, rcdDate.toString("yyyy-MM-dd")));
                    ws.addCell(new Label(1, r, rcdDate.toString("HH:mm")));
                    ws.addCell(new Label(17, r, rcd.getUuid()));
                    // A type that matches none of the branches leaves only date, time and UUID in
                    // the row. A non-numeric type throws, and that ends the loop the same way a
                    // bad action_time does.
                    int type = Integer.parseInt(rcd.getType());

                    if (type == RecordType.BLOOD.intVal()) {
                        // bldsugar_situation is a key into BLOOD_SUGAR_SITUATION, so the sheet
                        // gets the mapped label instead of the raw key.
                        String situation = rcd.getContent(BloodSugarContent.class).bldsugar_situation;
                        ws.addCell(new Label(2, r, rcd.getContent(BloodSugarContent.class).bldsugar_value));
                        ws.addCell(new Label(3, r, BloodSugarContent.BLOOD_SUGAR_SITUATION.get(situation)));
                    } else if (type == RecordType.MEAL.intVal()) {
                        FoodContent content = rcd.getContent(FoodContent.class);
                        // The food description is taken from the record's notes, not from
                        // FoodContent.
                        ws.addCell(new Label(4, r, rcd.getNotes()));
                        ws.addCell(new Label(5, r, content.meal_cal));
                        ws.addCell(new Label(6, r, content.meal_sugar));
                    } else if (type == RecordType.DRUG.intVal() || type == RecordType.INSULIN.intVal()) {
                        TempDrugContent tempDrugContent = rcd.getContent(TempDrugContent.class);
                        // These defaults remain when the drug list is empty or no medicine matches
                        // the id: the name shows the "other" label, the dose stays "--" and the
                        // unit stays empty.
                        String drug_name = "其它";
                        String drug_dose = "--";
                        String drug_unit = "";
                        if (tempDrugContent.drugs.size() > 0) {
                            DrugContent drugContent = tempDrugContent.drugs.get(0);
                            List<Medicine> drugs = null;
                            // A failed lookup is swallowed and leaves drugs null, which falls
                            // through to the defaults above.
                            try {
                                drugs = drugDao.queryBuilder()
                                        .where(MedicineDao.Properties.Id.eq(drugContent.drug_id))
                                        .list();
                            } catch (Exception e) {
                            }

                            if (!CommonUtility.Utility.isNull(drugs) && !drugs.isEmpty()) {
                                Medicine type_drug = drugs.get(0);
                                drugDao.queryBuilder()
                                        .where(MedicineDao.Properties.Id.eq(drugContent.drug_id))
                                        .unique();
                                if (!CommonUtility.Utility.isNull(type_drug))
                                    drug_name = type_drug.getName();
                                // A medicine flagged as other gets no unit and a "--" dose, even
                                // though its name is still shown.
                                drug_unit = type_drug.isOther() == false ? type_drug.getUnit() : "";
                                drug_dose = type_drug.isOther() == false ? drugContent.drug_dose : "--";
                            }
                        }
                        ws.addCell(new Label(7, r, drug_name));
                        // formatString joins dose and unit into a single cell.
                        ws.addCell(new Label(8, r, CommonUtility.formatString(drug_dose, drug_unit)));
                    } else if (type == RecordType.EXERCISE.intVal()) {
                        SportContent sportContent = rcd.getContent(SportContent.class);
                        String exercise_name;
                        // An exercise with no name is written under the "other" label.
                        if (CommonUtility.Utility.isNull(sportContent.exercise_name)) {
                            exercise_name = "其它";
                        } else {
                            exercise_name = sportContent.exercise_name;
                        }
                        ws.addCell(new Label(9, r, exercise_name));
                        ws.addCell(new Label(10, r, sportContent.exercise_duration));
                    } else if (type == RecordType.PEDOMETER.intVal()) {
                        // Pedometer records read the same SportContent type but fill only the
                        // steps column.
                        SportContent sportContent = rcd.getContent(SportContent.class);
                        ws.addCell(new Label(11, r, sportContent.steps_cnt));
                    } else if (type == RecordType.BLDPRESSURE.intVal()) {
                        BloodPressureContent bloodPressureContent = rcd.getContent(BloodPressureContent.class);
                        // The high value goes to the systolic column and the low value to the
                        // diastolic column.
                        ws.addCell(new Label(12, r, bloodPressureContent.bldpressure_h_value));
                        ws.addCell(new Label(13, r, bloodPressureContent.bldpressure_l_value));
                    } else if (type == RecordType.WH.intVal()) {
                        HWContent hwContent = rcd.getContent(HWContent.class);
                        ws.addCell(new Label(14, r, hwContent.weight));
                        ws.addCell(new Label(15, r, hwContent.height));
                    } else if (type == RecordType.MOOD.intVal()) {
                        MoodContent moodContent = rcd.getContent(MoodContent.class);
                        // mood is stored as a string index into MOODSTRINGS. A value that does not
                        // parse, or that falls outside the array, leaves the cell empty.
                        String mood = "";
                        try {
                            mood = MoodRecordItemView.MOODSTRINGS[Integer.parseInt(moodContent.mood)];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ws.addCell(new Label(16, r, mood));
                    }
                    // Advances for every record, including types with no extra cells, so there is
                    // exactly one row per record.
                    r++;
                }

            }
        } catch (IOException e) {
            // Both catch blocks only mark the failure; the rows built so far are still written in
            // the finally block.
            failed = true;
            e.printStackTrace();
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        } finally {
            // write and close run even after a failure. close sits in its own finally so it still
            // runs when write throws, and that exception then reaches the catches below.
            if (wwb != null)
                try {
                    try {
                        wwb.write();
                    } finally {
                        wwb.close();
                    }
                } catch (IOException e) {
                    failed = true;
                    e.printStackTrace();
                } catch (WriteException e) {
                    failed = true;
                    e.printStackTrace();
                }
        }
        // Reached after every caught failure as well, so the loading view is always hidden; a
        // failure is told as such (a null path).
        ui(failed ? null : file.getAbsoluteFile() + "");
    }

    @Override
    protected void onDestroy() {
        // The flag is set after the base teardown, so a ui call that runs after this point no
        // longer uses a dialog.
        super.onDestroy();
        isActivityFinish = true;
    }

    /**
     * Runs on the UI thread. If the activity has already been destroyed, a long toast replaces the
     * dialog. The loading view is hidden in both cases. A null path means the backup failed.
     */
    @UiThread
    public void ui(String path) {
        // The success text puts the path between its two fixed parts using formatString.
        String tip = path == null ? "备份失败，请稍后重试" : CommonUtility.formatString("备份成功!文件保存在", path, "下");
        if (!isActivityFinish) {
            CommonUtility.DialogUtility.tip(activity, tip);
        } else {
            CommonUtility.UIUtility.toastLong(activity, tip);
        }
        LoadingView.hide(activity);
    }
}
