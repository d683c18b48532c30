/*
 * Lists blood sugar records in section rows and lets the patient open a reading, export the rows
 * to a spreadsheet or share the current date range. Sharing runs in steps: send2Doctor opens an
 * option panel, onSelected asks the server for a share link for the header's dates, and onSuccess
 * builds mShareText and mShareUrl, then sends them by SMS, e-mail or, after fetching message
 * threads, as a chat link to a chosen doctor. mSelectIndex carries the chosen option across these
 * callbacks. Export runs in the background over mDataSource and reports the file path on the UI
 * thread.
 */
package com.evdetec.patient.record.bloodsugar.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.bluetooth.activity.RcdBluetoothBloodSugarActivity_;
import com.evdetec.patient.doctor.activity.DoctorTeamListActivity_;
import com.evdetec.patient.doctor.entity.ChatDoctor;
import com.evdetec.patient.doctor.view.DoctorPopWindowView;
import com.evdetec.patient.doctor.view.DoctorPopWindowView_;
import com.evdetec.patient.record.AllRecordActivity_;
import com.evdetec.patient.record.bloodsugar.view.BloodSugarChartHeaderView_;
import com.alnedex.common.activity.PanelToolActivity;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.CalendarUtility;
import com.alnedex.common.utility.CommonUtility.DialogUtility;
import com.alnedex.common.utility.CommonUtility.FileUtility;
import com.alnedex.common.utility.CommonUtility.JSONObjectUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.bloodsugar.activity.BaseChartMainActivity;
import com.alnedex.pd.bloodsugar.activity.PatientShowRandomListActivity;
import com.alnedex.pd.bloodsugar.views.ChartMainHeaderView;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ClassName: BloodSugarChartMainActivity
 * Description:图表方式显示的血糖记录信息
 */
@EActivity
public class BloodSugarChartMainActivity extends BaseChartMainActivity implements ChatMessage.OnChatUploadFinishedListener {
    @App
    WApplication mApplication;
    @Bean
    UserUtility mUserUtility;

    Patient mPatient;
    ChartMainHeaderView mChartMainHeaderView;
    /**
     * Holds the batch added by the last onDataChanged call so the next call can take exactly those
     * rows back out of mDataSource.
     */
    List<SectionRow>    mTempDataSource; //临时记录数据, 当用于时间段变化时, 实现索引删除

    @ViewById(R.id.ll_nav_right)
    View     mLayoutRight;
    @ViewById(R.id.text_nav_right)
    TextView mTextNavRight;
    @ViewById(R.id.radioBtn_pie)
    RadioButton mRadioPie;

    @Bean
    ManageGoalUtility mManageGoalUtility;

    /**
     * Last goal received through EventTypeUpdatePatientInfo; it is stored even when the event
     * carried none.
     */
    private ManageGoalEntity mManageGoalEntity;

    /**
     * Doctor picked in the share popup; its name starts the chat message text.
     */
    private Doctor mDoctorDetail;

    @Override
    @AfterViews
    public void initData() {
        // mPatient is read later for the user id when a chat message is built for a doctor.
        mPatient = mUserUtility.getUserEntity();

        mTextNavRight.setText("所有记录");
        mLayoutRight.setVisibility(View.VISIBLE);
        mTextNavRight.setVisibility(View.VISIBLE);

        super.initData();
        // R.id.relative_day is not among the @Click ids, so that case of onClick runs only when
        // onClick is called by other code, such as the adapter given this activity as listener.
        mBloodSugarChartAdapter.setOnClickListener(this);
    }

    @Override
    public ChartMainHeaderView getHeaderView(){
        // The built header is kept so onEventMainThread can later push goal thresholds to it.
        mChartMainHeaderView = BloodSugarChartHeaderView_.build(activity);
        return mChartMainHeaderView;
    }


    /**
     * By the EventBus naming convention this handler runs on the main thread, so it may touch the
     * header view; the header is updated only when both the goal and the header exist.
     */
    public void onEventMainThread(EventTypeUpdatePatientInfo eventType) {
        if (Utility.isNull(eventType))
            return;
        mManageGoalEntity = eventType.mManageGoalEntity;
        if( !Utility.isNull(mManageGoalEntity) && !Utility.isNull(mChartMainHeaderView)){
            mChartMainHeaderView.setManageGoal(mManageGoalEntity.glucopenia_low, mManageGoalEntity.FBG_high, mManageGoalEntity.NFBG_high);
        }

    }

    @Click({R.id.view_temp_id, R.id.radioBtn_line,R.id.ll_nav_right, R.id.effectLayout_send2doctor, R.id.effectLayout_blood_chart})
    @Override
    public void onClick(View view) {
      // The base handler runs first for every click; the cases below add this screen's behaviour.
      super.onClick(view);
        switch (view.getId()) {
            case R.id.view_temp_id:
                // Cells carry their record, the situation key (tag_obj2) and the cell date
                // (tag_obj1). A record marked as Bluetooth data opens the Bluetooth record screen;
                // any other case, including a null record, opens the manual screen with the cell
                // date and a title looked up by the situation key.
                Rcd rcd        = (Rcd) UIUtility.getObjFromView(view);
                String situation  = view.getTag(R.id.tag_obj2).toString();
                DateTime cellDate = (DateTime) view.getTag(R.id.tag_obj1);
                if(!Utility.isNull(rcd) && rcd.getContent(BloodSugarContent.class).isBluetoothData())
                    RcdBluetoothBloodSugarActivity_.intent(activity).mRcd(rcd).start();
                else
                    RcdBloodSugarActivity_.intent(activity).mRcd(rcd).mBloodSugarChartCellDate(cellDate).mTitle(BloodSugarContent.BLOOD_SUGAR_SITUATION.get(situation)).start();
                break;
            case R.id.radioBtn_line:
                BloodSugarChartActivity_.intent(activity).start();
                // Re-checks the pie button so this screen keeps the pie state after the line chart
                // is opened.
                mRadioPie.setChecked(true);
                break;
            case R.id.ll_nav_right:
                AllRecordActivity_.intent(activity).mRecordType(new int[]{RecordType.BLOOD.intVal()}).start();
                break;
            case R.id.effectLayout_send2doctor:
                send2Doctor();
                break;
            case R.id.effectLayout_blood_chart:
                // Export is refused when the header reports no readings in the selected range.
                if(mHeaderView.bloodSugarIsEmpty()) {
                    DialogUtility.tip(activity, "目前时间范围内没有数据");
                    return;
                }
                exportXLS();
                break;
            case R.id.relative_day:
                // The day cell's tag holds that day's records, passed with the current goal to the
                // list screen.
                ArrayList<Rcd> rcds = (ArrayList) view.getTag(R.id.tag_obj1);
                PatientShowRandomListActivity.go2Page(activity,rcds,mManageGoalUtility.getManageGoalEntity());
                break;
            default:
                break;
        }
    }

    private void send2Doctor() {
        // Request code 0 ties the panel's answer to onSelected below, which receives the tapped
        // index.
        String[] array = getResources().getStringArray(R.array.send_array_labels);
        PanelToolActivity.startForResult(activity, array, 0);
    }

    private String mShareUrl;
    private String mBetweenDate;
    private String mShareText;

    private int mSelectIndex;

    @OnActivityResult(0)
    public void onSelected(int resultCode, Intent data, @OnActivityResult.Extra int identity_key) {
        // Any result code other than 257 does nothing.
        switch (resultCode) {
            case 257:
                // The index is kept because the server reply arrives later in onSuccess, which
                // branches on it: 0 chat to a doctor, 1 SMS, 2 e-mail.
                mSelectIndex = identity_key;
                // 发送给订阅的医生
                if (identity_key == 0) {
                    // Only the doctor option needs a login; SMS and e-mail go on without one.
                    if (!mUserUtility.isLogin()) {
                        mApplication.forward2LoginPage();
                        return;
                    }
                }
                String fromDate = mHeaderView.getFromDate();
                String toDate = mHeaderView.getToDate();
                HashMap<String, Object> map = Utility.getGetMap();
                map.put("from", fromDate);
                map.put("to", toDate);
                // The reply returns to onSuccess under tag R.id.request_1.
                mRequestInterceptor.request(activity, "patient/record/bloodsugar/share", map, this, R.id.request_1, true);
                break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
      super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                // Both header dates go through millis to the display pattern and are joined with "
                // - " into mBetweenDate, which is reused in the chat message text.
                long time_begin = CalendarUtility.formatDate2Millis(mHeaderView.getFromDate());
                long time_end   = CalendarUtility.formatDate2Millis(mHeaderView.getToDate());
                String beginForat = CalendarUtility.toFormat(time_begin, "yyyy年MM月dd日");
                String endForat = CalendarUtility.toFormat(time_end, "yyyy年MM月dd日");
                mBetweenDate = CommonUtility.formatString(beginForat, " - ", endForat);
                mShareText = new StringBuilder().append("我的微糖血糖图表  ").append(mBetweenDate).toString();
                JSONObject jsonObject = event.getData().optJSONObject("content");
                // The share link from the reply's content object is stored so the SMS, e-mail or
                // chat step can append it to mShareText.
                mShareUrl = jsonObject.optString("share_link");
                switch (mSelectIndex) {
                    case 0:
                        // The doctor option first needs the patient's message threads; their reply
                        // arrives as R.id.request_2.
                        HashMap<String, Object> params = Utility.getJSONGetMap();
                        params.put("isHidden", false);
                        params.put("type", 1);
                        mRequestInterceptor.request(activity, "/weitang/messages/patients/message_threads", params, this, R.id.request_2);
                        break;
                    case 1:
                        Uri uri = Uri.parse("smsto:");
                        Intent send_it = new Intent(Intent.ACTION_SENDTO, uri);
                        send_it.putExtra("sms_body", mShareText + " " + mShareUrl);
                        // As for mail: without an SMS app a toast is shown instead.
                        if (send_it.resolveActivity(getPackageManager()) != null) {
                            startActivity(send_it);
                        } else {
                            UIUtility.toast(activity, "您的手机没有短信应用.");
                        }
                        break;
                    case 2:
                        // Checking resolveActivity before startActivity avoids an
                        // ActivityNotFoundException when no app handles mailto.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_TEXT, mShareText + " " + mShareUrl);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            UIUtility.toast(activity, "您的手机没有邮件应用.");
                        }
                        break;
                }
                break;
            case R.id.request_2:
                JSONObject data = event.getData();
                JSONArray itemList = data.optJSONArray("itemList");
                // Only non-null, non-system doctors from the threads are offered.
                final List<ChatDoctor> list = JSONObjectUtility.convertJSONArray2Array(itemList, ChatDoctor.class);
                final List<Doctor> doctorDetailList = new ArrayList<Doctor>();
                for (ChatDoctor item : list) {
                    Doctor doctorDetail = item.getDoctor();
                    if( !Utility.isNull(doctorDetail) && !doctorDetail.isSystem()) {
                        doctorDetailList.add(doctorDetail);
                    }
                }
                // With no such doctor the patient is told to find one, and the confirm button
                // opens the doctor team list.
                if (doctorDetailList == null || doctorDetailList.isEmpty()) {
                    DialogExt dialog = DialogUtility.confirm(activity, "您还没有专属的私人医生，快去找找看~");
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DoctorTeamListActivity_.intent(activity).start();
                        }
                    });
                    break;
                }
                // Positions reported by the popup index doctorDetailList, the same list passed to
                // setData, so get(position) matches the tapped doctor.
                final DoctorPopWindowView doctorPopWindowView = DoctorPopWindowView_.build(activity);
                doctorPopWindowView.setData(doctorDetailList, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtility.removeView(activity, doctorPopWindowView);
                    }
                }, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        UIUtility.removeView(activity, doctorPopWindowView);

                        // The thread id is derived from the patient and doctor ids, and the share
                        // text and link go along as a link extra beside the plain message.
                        final long user_id = mPatient.getUserId();
                        mDoctorDetail = doctorDetailList.get(position);
                        long doctor_id = mDoctorDetail.getUserId();
                        String threadId = ChatDoctor.getThreadId(user_id, doctor_id);
                        ChatMessage.ChatMessageExtra extra = new ChatMessage.ChatMessageExtra();
                        try {
                            ChatMessage.ChatMessageExtra.Link link = new ChatMessage.ChatMessageExtra.Link();
                            link.text = mShareText;
                            link.url = mShareUrl;
                            extra.link = link;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The loading view stays until onFinish or onFail below hides it, since
                        // this activity is passed as the upload listener.
                        LoadingView.show(activity);
                        ChatMessage.packageMessage(BloodSugarChartMainActivity.this, BloodSugarChartMainActivity.this, doctor_id, user_id, 0, new StringBuilder().append
                                (mDoctorDetail.name).append("医生，麻烦看一下我的血糖，谢谢 \n")
                                .append(mBetweenDate).toString(), threadId, 0, extra);
                    }
                });
                UIUtility.addView(activity, doctorPopWindowView, R.anim.scale_fade_in, true, true);
                break;
        }
    }

    @Override
    public void onFail(EventTypeRequest event) {
        super.onFail(event);
    }

    @Override
    public void onDataChanged(List<SectionRow> dataSource) {
        // Replacing rather than appending: the first call finds mTempDataSource null and only adds
        // batch A; the next call removes A, adds B and remembers B.
        if(!Utility.isNull(mTempDataSource))
            mDataSource.removeAll(mTempDataSource);
        mDataSource.addAll(dataSource);
        mBloodSugarChartAdapter.notifyDataSetChanged();
        mTempDataSource = dataSource;
    }

    @Override
    protected void onDestroy() {
      super.onDestroy();
        // The header's event bus registration is released together with the activity.
        mHeaderView.unregisterEventBus();
    }

    @Override
    public void onFinish(ChatMessage chatMessage) {
        LoadingView.hide(activity);
        UIUtility.toast(activity, "发送成功");
    }

    @Override
    public void onFail(ChatMessage chatMessage, JSONObject jsonObject) {
        LoadingView.hide(activity);
    }

    /**
     * Per-date spreadsheet row: its row index and how many situation 8 readings have already been
     * placed in it.
     */
    class BloodSugarRow {
        int row;
        int randomCount;
    }

    @Background
    public void exportXLS(){
        // Workbook and path live outside the try so the finally block can write and close a partly
        // filled workbook; exportedPath is set only when the whole fill succeeds.
        WritableWorkbook wwb = null;
        String exportedPath = null;
        try {
            File file     = new File(FileUtility.getDateDocumentPath());
            if (!file.exists()) {
                file.createNewFile();
            }

            wwb = Workbook.createWorkbook(file);
            if (wwb != null) {
                WritableSheet ws = wwb.createSheet("血糖基本数据信息", 0);
                ws.addCell(new Label(0, 0, "血糖mmol/L"));
                ws.addCell(new Label(0, 0, "日期"));
                int c = 1;
                // 表头写到 "9" 为止
                for (String title : BloodSugarContent.BLOOD_SUGAR_SITUATION.keySet()) {
                    if(title.equals("9"))
                        break;
                    Label labelC = new Label(c, 0, title);
                    c++;
                    // A failing header cell is logged and skipped so the remaining titles are
                    // still written.
                    try {
                        ws.addCell(labelC);
                    } catch (RowsExceededException e) {
                        e.printStackTrace();
                    } catch (WriteException e) {
                        e.printStackTrace();
                    }
                }
                // Rows are handed out from 1 in the order dates are first met, so one date keeps
                // one row even when its readings are spread over several sections.
                int r = 1;
                HashMap<String,BloodSugarRow> rowHashMap = new HashMap<String,BloodSugarRow>();
                for(SectionRow sectionRow : mDataSource){
                    // Only section rows of type 0 are read, with obj cast to a list of records.
                    if(sectionRow.type == 0){
                        List<Rcd> rcds = (List<Rcd>) sectionRow.obj;
                        for(Rcd rcd : rcds){
                            BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
                            // A non-numeric situation throws here and ends the fill through the
                            // outer catch, leaving later readings out of the sheet.
                            Integer situation = Integer.parseInt(content.bldsugar_situation);
                            // Situation 9 shares column 1 with situation 0.
                            if (situation == 9) {
                                situation = 0;
                            }
                            DateTime actionDate = new DateTime(Long.parseLong(rcd.getAction_time()));
                            String key = actionDate.toString("yyyy-MM-dd");
                            BloodSugarRow bloodSugarRow = rowHashMap.get(key);
                            if (Utility.isNull(bloodSugarRow)) {
                                bloodSugarRow = new BloodSugarRow();
                                bloodSugarRow.row = r;
                                Label labelTime = new Label(0, bloodSugarRow.row, key);
                                ws.addCell(labelTime);
                                rowHashMap.put(key,bloodSugarRow);
                                r++;
                            }
                            // Example: situation 3 goes to column 4. Situation 8 is shifted by the
                            // day's randomCount, so readings at 08:10 and 15:30 on one day land in
                            // columns 9 and 10 as value(08:10) and value(15:30).
                            int column = situation + 1;
                            StringBuilder bloodSugarValue = new StringBuilder(content.bldsugar_value);
                            if (situation == 8) {
                                column += bloodSugarRow.randomCount;
                                bloodSugarRow.randomCount++;
                                bloodSugarValue.append("(").append(new DateTime(Long.parseLong(rcd.getAction_time())).toString("HH:mm")).append(")");
                            }
                            Label labelValue = new Label(column, bloodSugarRow.row, bloodSugarValue.toString());
                            ws.addCell(labelValue);
                        }
                    }
                }
            }
            exportedPath = file.getAbsoluteFile().toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (wwb != null) {
              try {
                // The inner finally closes the workbook even when write throws; the success dialog
                // appears only after a full fill has been written and closed.
                try {
                    wwb.write();
                } finally {
                    wwb.close();
                }
                if (exportedPath != null) {
                    showDialog(exportedPath);
                }
              } catch (IOException e) {
                e.printStackTrace();
              } catch (WriteException e) {
                e.printStackTrace();
              }
            }
        }
    }

    @UiThread
    public void showDialog(String path){
        DialogUtility.tip(activity, "导出成功，地址为：" + path);
    }
}
