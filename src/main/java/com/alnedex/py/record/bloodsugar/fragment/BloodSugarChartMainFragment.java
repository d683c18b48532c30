/*
 * A blood sugar chart fragment: it shows a table of readings, opens record screens from cell
 * clicks, shares the chart and exports it to a spreadsheet. Sharing runs in a fixed order. The
 * option panel result sets mSelectIndex and sends a share request. The request_1 success fills
 * mShareText, mShareUrl and mBetweenDate, then sends by SMS or mail, or sends request_2 to list
 * doctors. The doctor reply then builds a chat message from those fields. onDataChanged replaces
 * table rows under a lock on mDataSource, and exportXLS copies that list under the same lock on a
 * background thread.
 */
package com.alnedex.py.record.bloodsugar.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.alnedex.common.activity.PanelToolActivity;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.bloodsugar.activity.PatientShowRandomListActivity;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.bloodsugar.fragment.BaseBloodSugarChartMainFragment;
import com.alnedex.pd.bloodsugar.views.ChartMainHeaderView;
import com.alnedex.pd.bloodsugar.views.ChartTipsBarView;
import com.alnedex.pd.chat.entity.ChatDoctor;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.ChatMessageExtra;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.entity.Link;
import com.alnedex.pd.chat.i.OnChatUploadFinishedListener;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.bluetooth.activity.RcdBluetoothBloodSugarActivity_;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;
import com.alnedex.py.doctor.view.DoctorPopWindowView;
import com.alnedex.py.doctor.view.DoctorPopWindowView_;
import com.alnedex.py.record.bloodsugar.activity.EditRcdBloodSugarActivity_;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.record.bloodsugar.view.BloodSugarChartHeaderView_;
import com.alnedex.report.ActionInfo;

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
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment
public class BloodSugarChartMainFragment extends BaseBloodSugarChartMainFragment implements OnChatUploadFinishedListener, ChartTipsBarView.ChartTipsBarViewClick {
    /**
     * Built anew by getHeaderView; onEventMainThread calls getData on it to reload.
     */
    ChartMainHeaderView mChartMainHeaderView;
    /**
     * Set to the doctor tapped in the popup, just before the chat message is packaged.
     */
    private Doctor mDoctorDetail;
    /**
     * The rows added by the last onDataChanged call, kept so the next call can remove exactly
     * those rows before adding the new ones.
     */
    List<SectionRow> mTempDataSource;
    /**
     * Preference key for the tip bar: it defaults to true, so the bar shows until onDeleteClick
     * stores false.
     */
    String IS_SHOW_TIPS = "IS_SHOW_TIPS";

    @AfterViews
    void initData() {
        // Cached here because the chat message later uses the patient's user id as sender and as
        // part of the thread id.
        mPatient = mUserUtility.getUserEntity();
        getView().findViewById(R.id.mEffectBtnRcd1).setOnClickListener(this);
        getView().findViewById(R.id.mEffectBtnRcd2).setOnClickListener(this);
        // The tip bar says the table cannot show continuous readings; it stays hidden once the
        // user has dismissed it.
        if (CommonUtility.SharedPreferencesUtility.getBoolean(activity, IS_SHOW_TIPS, true)) {
            mChartTips.setChartTipsBarViewClick(this);
            mChartTips.setTitle("血糖表格不支持显示动态血糖数据");
            mChartTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ChartMainHeaderView getHeaderView() {
        mChartMainHeaderView = BloodSugarChartHeaderView_.build(activity);
        return mChartMainHeaderView;

    }

    @Override
    public void initOther() {
        // Routes adapter cell and day-row clicks into onClick below, which handles the
        // view_temp_id and relative_day branches.
        mBloodSugarChartAdapter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.mEffectBtnRcd1) {
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10082", "1001", 320));
            send2Doctor();
        } else if (viewId == R.id.mEffectBtnRcd2) {
            RcdBloodSugarActivity_.intent(activity).start();
        } else if (viewId == R.id.view_temp_id) {
            // A table cell carries its Rcd as the view object and the cell's day at tag_obj1; an
            // empty cell has no Rcd.
            Rcd rcd = (Rcd) CommonUtility.UIUtility.getObjFromView(v);
            DateTime dateTime = (DateTime) v.getTag(R.id.tag_obj1);
            if (rcd == null) {
                // For an empty cell, tag_obj2 holds the situation column, so the new-record screen
                // opens preset to that day and situation.
                String situation = v.getTag(R.id.tag_obj2).toString();
                RcdBloodSugarActivity_.intent(activity).mRcd(rcd).mBloodSugarChartCellDate(dateTime).mSituation(situation).start();
            } else {
                BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
                // Readings from a device source (Bluetooth, box, meter or continuous) open the
                // Bluetooth record screen; any other reading opens the editor, flagged as coming
                // from the chart.
                if (content.isBluetoothData() || content.isConfidantBoxData() || content.isThreeGlucoseMeter() || content.isContinuousBlood()) {
                    RcdBluetoothBloodSugarActivity_.intent(activity).mRcd(rcd).start();
                } else {
                    EditRcdBloodSugarActivity_.intent(activity).mRcd(rcd).mBloodSugarChartCellDate(dateTime).mFromChartMain(true).start();
                }
            }
        } else if (viewId == R.id.relative_day) {
            // A day row's tag holds all of that day's records; they open in the list screen with
            // the current management goal.
            ArrayList<Rcd> rcdArray = (ArrayList<Rcd>) v.getTag(R.id.tag_obj1);
            PatientShowRandomListActivity.go2Page(activity, rcdArray, mManageGoalUtility.getManageGoalEntity());
        }
    }

    private void send2Doctor() {
        String[] array1 = getResources().getStringArray(R.array.send_array_labels);
        // Request code 0 must match the @OnActivityResult(0) handler below.
        PanelToolActivity.startForResult(this.fragment, array1, 0);
    }
    /**
     * Chosen share option, read later by the request_1 branch of onSuccess: 0 sends to a doctor, 1
     * by SMS and 2 by mail.
     */
    private int mSelectIndex;

    @OnActivityResult(0)
    public void onSelected(int resultCode, Intent data, @OnActivityResult.Extra int identity_key) {
        // Only result code 257 starts sharing; any other result does nothing.
        switch (resultCode) {
            case 257: {
                this.mSelectIndex = identity_key;
                // Only the doctor option needs a logged-in user; SMS and mail go ahead without
                // login.
                if (mSelectIndex == 0 && !mUserUtility.isLogin()) {
                    mApplication.forward2LoginPage(true);
                    return;
                }
                String fromDate = mHeaderView.getFromDate();
                String toDate = mHeaderView.getToDate();
                HashMap<String, Object> params = NetUtility.getJSONPostMap();
                params.put("from", fromDate);
                params.put("to", toDate);
                // The share request covers the date range shown in the header; its reply is
                // handled by the request_1 branch of onSuccess.
                mRequestInterceptor.request(activity, "/weitang/patient_events/patients/share", params, this, R.id.request_1, true);
            }
            break;
        }
    }

    private String mShareText;
    private String mShareUrl;
    private String mBetweenDate;

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        int requestCode = event.getTag();

        if (requestCode == R.id.request_1) {
            // The header's date strings are parsed to millis and reformatted as year-month-day
            // with Chinese unit characters, then joined with " - " to form mBetweenDate for the
            // share text and the chat message.
            long fromTime = CommonUtility.CalendarUtility.formatDate2Millis(mHeaderView.getFromDate());
            long toTime = CommonUtility.CalendarUtility.formatDate2Millis(mHeaderView.getToDate());
            String from = CommonUtility.CalendarUtility.toFormat(fromTime, "yyyy年MM月dd日");
            String to = CommonUtility.CalendarUtility.toFormat(toTime, "yyyy年MM月dd日");
            mBetweenDate = CommonUtility.formatString(from, " - ", to);
            mShareText = "我的微糖血糖图表  " + mBetweenDate;
            mShareUrl = event.getData().optJSONObject("extendedProperties").optString("url");
            switch (mSelectIndex) {
                case 0: {
                    // Asks for the patient's visible message threads of type 1; the reply, tagged
                    // request_2, supplies the doctor list.
                    HashMap<String, Object> params = NetUtility.getJSONGetMap();
                    params.put("isHidden", false);
                    params.put("type", 1);
                    mRequestInterceptor.request(activity, "/weitang/messages/patients/message_threads", params, this, R.id.request_2);
                }
                break;
                case 1: {
                    //短信
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", mShareText + " " + mShareUrl);
                    // As for mail: without an SMS app a toast is shown instead.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        CommonUtility.UIUtility.toast(activity, "您的手机没有短信应用.");
                    }
                }
                break;
                case 2: {
                    // 邮件
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("mailto:"));
                    i.putExtra(Intent.EXTRA_TEXT, mShareText + " " + mShareUrl);
                    if (i.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(i);
                    } else {
                        CommonUtility.UIUtility.toast(activity, "您的手机没有邮件应用.");
                    }
                }
                break;
            }
        } else if (requestCode == R.id.request_2) {
            JSONArray array = event.getData().optJSONArray("itemList");
            List<ChatDoctor> list = CommonUtility.JSONObjectUtility.convertJSONArray2Array(array, ChatDoctor.class);
            final List<Doctor> doctorDetailList = new ArrayList<Doctor>();
            Doctor doctor = null;
            // Threads without a doctor and system doctors are skipped, so only real doctors can be
            // picked.
            for (ChatDoctor item : list) {
                doctor = item.getDoctor();
                if (CommonUtility.Utility.isNull(doctor) || doctor.isSystem()) {
                } else {
                    doctorDetailList.add(doctor);
                }
            }
            // With at least one doctor a popup offers the choice. Its close button and its item
            // click both remove the popup.
            if (!doctorDetailList.isEmpty()) {
                final DoctorPopWindowView doctorPopWindowView = DoctorPopWindowView_.build(activity);
                doctorPopWindowView.setData(doctorDetailList, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtility.UIUtility.removeView(activity, doctorPopWindowView);
                    }
                }, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CommonUtility.UIUtility.removeView(activity, doctorPopWindowView);
                        final long userId = mPatient.getUserId();
                        mDoctorDetail = doctorDetailList.get(position);
                        final long toId = mDoctorDetail.getUserId();
                        // The thread id comes from the patient and doctor ids, so a repeat share
                        // lands in the same conversation.
                        final String threadId = ChatThreadEntity.getThreadId(userId, toId);
                        ChatMessageExtra extras = new ChatMessageExtra();
                        try {
                            Link link = new Link();
                            link.text = mShareText;
                            link.url = mShareUrl;
                            extras.link = link;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The loading view is hidden in onFinish or onFail(CommonChatMessage),
                        // because this fragment is passed as the upload listener.
                        LoadingView.show(activity);
                        // Message text is the doctor's name, a fixed request to look at the
                        // readings, a newline, then the date range; the share link travels in the
                        // extras.
                        ChatMessage.packageMessage(activity, BloodSugarChartMainFragment.this, toId, userId, 0, new StringBuilder(mDoctorDetail.name).append("医生，麻烦看一下我的血糖，谢谢 \n").append(mBetweenDate).toString(), threadId, 0, extras);
                    }
                });
                CommonUtility.UIUtility.addView(activity, doctorPopWindowView, R.anim.scale_fade_in, true, true);
            } else {
                // With no doctor found, a confirm dialog offers to open a screen to find one and
                // dismisses itself on click.
                final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "您还没有专属的私人医生，快去找找看~");
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChinaGoodDoctorActivity_.intent(activity).start();
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onFail(EventTypeRequest event) {
        super.onFail(event);
    }

    @Override
    public void onDataChanged(List<SectionRow> dataSource) {
        // Locked because exportXLS snapshots mDataSource from a background thread. On the first
        // call mTempDataSource is null, so nothing is removed. Later, if the previous call added 3
        // rows and this one brings 4, those 3 go and the 4 are appended; rows added by other code
        // stay.
        synchronized (mDataSource) {
            if (!CommonUtility.Utility.isNull(mTempDataSource))
                mDataSource.removeAll(mTempDataSource);
            mDataSource.addAll(dataSource);
        }
        // Notified outside the lock; the adapter reads mDataSource on the main thread.
        mBloodSugarChartAdapter.notifyDataSetChanged();
        mTempDataSource = dataSource;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The header view listens on the event bus; it is unregistered here so it receives no
        // events after the fragment is destroyed.
        mHeaderView.unregisterEventBus();
    }

    @Override
    public void onFinish(CommonChatMessage message) {
        LoadingView.hide(activity);
        // Success callback of the chat upload started from the doctor popup.
        CommonUtility.UIUtility.toast(activity, "发送成功");
    }

    @Override
    public void onFail(CommonChatMessage message, JSONObject errorObj) {
        LoadingView.hide(activity);
    }

    /**
     * Event bus callback on the main thread: any record event reloads the header data.
     */
    public void onEventMainThread(EventTypeRecord eventType) {
        mChartMainHeaderView.getData();
    }

    @Background
    public void exportXLS() {
        WritableWorkbook wwb = null;
        String exportedPath = null;
        try {
            // The target path comes from getDateDocumentPath; the file is created if missing, then
            // handed to jxl.
            File file = new File(CommonUtility.FileUtility.getDateDocumentPath());
            // 调用Workbook类的createWorkbook方法，创建一个文件
            if (!file.exists()) {
                file.createNewFile();
            }
            wwb = Workbook.createWorkbook(file);
            WritableSheet ws = wwb.createSheet("血糖基本数据信息", 0);

            Label label = new Label(0, 0, "血糖mmol/L");
            ws.addCell(label);
            label = new Label(0, 0, "日期");
            ws.addCell(label);
            // Column 0 holds the date, so situation headers start at column 1.
            int c = 1;
            // header columns stop at situation "9"
            for (String str : BloodSugarContent.BLOOD_SUGAR_SITUATION.keySet()) {
                if (str.equals("9")) {
                    break;
                }
                // Each situation key met before "9" in the map's iteration order becomes the
                // header of the next column. A failing cell is printed and the loop goes on.
                label = new Label(c, 0, str);
                c++;
                try {
                    ws.addCell(label);

                } catch (RowsExceededException e) {
                    e.printStackTrace();
                } catch (WriteException e) {
                    e.printStackTrace();
                }
            }
            // Next free data row; row 0 is the header.
            int r = 1;
            HashMap<String, BloodSugarRow> rowHashMap = new HashMap<String, BloodSugarRow>();
            List<SectionRow> rows;
            // The list is copied under the lock so the loop below cannot clash with onDataChanged.
            synchronized (mDataSource) {
                rows = new ArrayList<SectionRow>(mDataSource);
            }
            for (SectionRow sectionRow : rows) {
                // Only type 0 rows carry a list of records in obj; other row types are skipped.
                if (sectionRow.type == 0) {
                    List<Rcd> tempRcds = (List<Rcd>) sectionRow.obj;
                    for (Rcd rcd : tempRcds) {
                        BloodSugarContent bloodSugarContent = rcd.getContent(BloodSugarContent.class);
                        // Situation 9 is folded into 0, and column is situation + 1. For example,
                        // situation 3 lands in column 4, and 9 or 0 lands in column 1.
                        Integer situation = Integer.parseInt(bloodSugarContent.bldsugar_situation);
                        if (situation == 9) {
                            situation = 0;
                        }
                        // action_time is parsed as epoch millis. Readings with the same yyyy-MM-dd
                        // share one sheet row; a new day takes row r and writes its date in column
                        // 0.
                        DateTime dateTime = new DateTime(Long.parseLong(rcd.getAction_time()));
                        String key = dateTime.toString("yyyy-MM-dd");
                        BloodSugarRow bloodSugarRow = rowHashMap.get(key);
                        if (CommonUtility.Utility.isNull(bloodSugarRow)) {
                            bloodSugarRow = new BloodSugarRow();
                            bloodSugarRow.row = r;
                            Label label1 = new Label(0, bloodSugarRow.row, key);
                            ws.addCell(label1);
                            rowHashMap.put(key, bloodSugarRow);
                            r++;
                        }
                        int column = situation + 1;
                        StringBuilder stringBuilder = new StringBuilder(bloodSugarContent.bldsugar_value);
                        // Situation 8 readings do not share a cell. The first of a day goes to
                        // column 9, the next to 10, and so on, each with its time appended, as in
                        // "6.1(07:30)".
                        if (situation == 8) {
                            column += bloodSugarRow.randomCount;
                            bloodSugarRow.randomCount++;
                            DateTime dateTime1 = new DateTime(Long.parseLong(rcd.getAction_time()));
                            stringBuilder.append("(").append(dateTime1.toString("HH:mm")).append(")");
                        }
                        Label label1 = new Label(column, bloodSugarRow.row, stringBuilder.toString());
                        ws.addCell(label1);
                    }
                }
            }
            // Set only when the whole loop finishes without an exception, so the success dialog
            // appears only after a full export.
            exportedPath = file.getAbsoluteFile().toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // The workbook is written and closed even after a failure; close runs even if write
            // throws. The dialog appears only when write, close and the export all succeeded.
            if (wwb != null) {
                try {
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

    /**
     * Per-day bookkeeping for exportXLS: the sheet row taken by that day and how many situation 8
     * readings it already holds.
     */
    class BloodSugarRow {
        int row;
        int randomCount;
    }

    @UiThread
    public void showDialog(String path) {
        CommonUtility.DialogUtility.tip(activity, "导出成功，地址为：" + path);
    }

    @Override
    public void onDeleteClick() {
        // Stores false so initData keeps the tip bar hidden from now on.
        CommonUtility.SharedPreferencesUtility.put(activity, IS_SHOW_TIPS, false);
    }

    @Override
    public void onContentClick() {

    }


}
