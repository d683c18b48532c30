/*
 * Shows how many records, reminders and blood-sugar entries are stored locally next to the server
 * totals, and lets the user start a sync. initViews reads the saved last-sync time, fills the
 * local counts from the DAO session, then requests the server totals, which onSuccess places
 * beside them. A tap on the sync button asks SyncService to sync, warning first when there is no
 * WiFi, and starts a spinning icon. Each EventTypeSync refreshes the matching local count; once
 * the service reports it is no longer syncing, the page fetches totals again, shows success and
 * stores a new last-sync time.
 */
package com.alnedex.py.personal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.db.entity.SGSugarRecordDao;
import com.alnedex.pd.record.utility.RecordUtility;
import com.alnedex.pd.sync.event.EventTypeSync;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * 数据同步
 */
@EActivity
public class DataSyncActivity extends PYBaseActivity {

    // 同步按钮
    @ViewById ImageLoaderView mImgSync;
    // 记录
    @ViewById ItemLayout      mItemLayoutRecord;
    // 提醒
    @ViewById ItemLayout      mItemLayoutRemind;
    // 血糖
    @ViewById ItemLayout      mItemLayoutSG;
    // 上次同步日期
    @ViewById TextView        mSyncDate;

    /**
     * Shared sync engine; isSyncing() is polled here to block a second start and to decide when a
     * sync is finished.
     */
    @Bean public SyncService mSyncService;
    @Bean RecordUtility      mRecordUtility;

    /**
     * Taken from the application's DAO session in initViews, so they are null until then.
     */
    RcdDao    mRcdDao;
    RmdDao    mRmdDao;
    SGSugarRecordDao mSGSugarRecordDao;

    // 同步按钮动画
    private RotateAnimation animBtn;
    /**
     * Formatted last-sync time as stored in SharedPreferences under "lastSyncTs"; null until a
     * first sync completes.
     */
    private String          lastSyncTs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_sync1);

        // With AndroidAnnotations, setContentView injects the @ViewById fields, so mImgSync exists
        // by this point.
        mImgSync.setOnClickListener(this);
    }

    @AfterViews void initViews() {
        initActionBar();
        mActionBar.setNavTitle("数据同步");
        mActionBar.getNavTextCenter().setTextColor(getResources().getColor(R.color.white));
        mActionBar.setBackgroundColor(getResources().getColor(R.color.theme_color));
        mActionBar.getImageNavLeft().loadSVGDrawable(R.raw.icon_arrow_white_left);
        mActionBar.hideBottomLine();
        // Without a stored value, the date text keeps its layout default rather than showing a
        // null time.
        lastSyncTs = CommonUtility.SharedPreferencesUtility.getString(activity, "lastSyncTs", null);
        if (lastSyncTs != null) mSyncDate.setText(CommonUtility.formatString("上次同步时间 ", lastSyncTs));

        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mRmdDao = mApplication.getDaoSession().getRmdDao();
        mSGSugarRecordDao = mApplication.getDaoSession().getSGSugarRecordDao();

        // Local counts are filled first because they need no network; the server totals arrive
        // later through onSuccess.
        setLocalCount();
        fetchSyncCount();

        // Must follow the DAO setup and view injection, since it may restart the spinning icon
        // when a sync is already running.
        prepareAnim();
        // Registers the sync button id with the application so that onClick can pass it through
        // doFilterLogin.
        mApplication.putFilterKey(activity, R.id.mImgSync);
    }

    private void fetchSyncCount(){
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        NetUtility.addReportUrl(params, "/patient_events/fetch/records/{since}");
        // The {since} path segment is filled with 1; the reply is tagged request_1 and handled in
        // onSuccess.
        mRequestInterceptor.request(activity, String.format("/weitang/patient_events/fetch/records/%s", 1), params, this, R.id.request_1);
    }
    private void setLocalCount() {
        setLocalRcdCount();
        setLocalRmdCount();
        setLocalSGCount();
    }

    private void setLocalRcdCount() {
        // Record count comes from RecordUtility rather than mRcdDao, which is fetched but not
        // queried here.
        long rcdCount = mRecordUtility.getAllRecordSize();
        mItemLayoutRecord.getTextRight1().setText(rcdCount + "");
    }

    private void setLocalRmdCount() {
        // Counts only this user's reminders whose Deleted property equals "1".
        long rmdCount = mRmdDao.queryBuilder()
                .where(RmdDao.Properties.Deleted.eq("1"), RmdDao.Properties.UserId.eq(mPatient.userId)).count();
        mItemLayoutRemind.getTextRight1().setText(rmdCount + "");
    }

    private void setLocalSGCount() {
        long sgCount = mSGSugarRecordDao.queryBuilder().where(SGSugarRecordDao.Properties.PatientId.eq(mPatient.getUserId())).count();
        mItemLayoutSG.getTextRight1().setText(sgCount + "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Stops here whenever the application's login filter returns true for the tapped id.
        if(mApplication.doFilterLogin(activity,v.getId()))return;
        switch (v.getId()) {
            case R.id.mImgSync:
                // Prevents starting a second sync while one is running.
                if(mSyncService.isSyncing())return;
                if (CommonUtility.NetTypeUtility.isHasWiFi(activity)) {
                    mSyncService.sync();
                    mImgSync.loadSVGDrawable(R.raw.icon_data_sync_ing);
                    mSyncDate.setText("同步中...");
                    mImgSync.startAnimation(animBtn);
                } else {
                    // No WiFi but some network type reported: the sync runs only after the user
                    // confirms the data-usage warning.
                    if (CommonUtility.NetTypeUtility.getNetType(activity) != null) {
                        final DialogExt dialog = CommonUtility.DialogUtility.confirm(
                                activity, "数据同步会耗费网络流量，建议您在WIFI连接下进行数据同步。是否继续？");
                        dialog.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                mSyncService.sync();
                                mImgSync.loadSVGDrawable(R.raw.icon_data_sync_ing);
                                mSyncDate.setText("同步中...");
                                mImgSync.startAnimation(animBtn);
                            }
                        });
                    } else if (CommonUtility.NetTypeUtility.getNetType(activity) == null
                            || CommonUtility.NetTypeUtility.getNetType(activity).equals("UN_NETWORK")){
                        CommonUtility.DialogUtility.tip(activity, "没有检测到任何网络！");
                    }
                }
                break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                JSONObject jsonObject = event.getData().optJSONObject("domain");

                if(jsonObject != null){
                    // Each total falls back to "0" when its key is missing and is combined with "/
                    // " for the second right text, beside the local count in the first.
                    String eventTatal    = CommonUtility.formatString("/ ",jsonObject.has("eventTatal")?jsonObject.optString("eventTatal"):"0");
                    String reminderTatal = CommonUtility.formatString("/ ", jsonObject.has("reminderTatal") ? jsonObject.optString("reminderTatal") : "0");
                    String sgTatal       = CommonUtility.formatString("/ ", jsonObject.has("sgTatal") ? jsonObject.optString("sgTatal") : "0");

                    mItemLayoutRecord.getTextRight2().setText(eventTatal);
                    mItemLayoutRemind.getTextRight2().setText(reminderTatal);
                    mItemLayoutSG.getTextRight2().setText(sgTatal);
                }
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for every posted EventTypeSync, so views can be
     * changed directly; one event refreshes at most one of the three counts.
     */
    public void onEventMainThread(EventTypeSync event) {
        CommonUtility.DebugLog.e("mark", "=================>>>event：" + event.getType());
        if(event.isRcd()){
            setLocalRcdCount();
        }else if(event.isRmd()){
            setLocalRmdCount();
        }else if(event.isSG()){
            setLocalSGCount();
        }
        // Finish detection relies on the service having cleared its syncing flag before posting
        // its final event.
        if (!mSyncService.isSyncing()) {
            CommonUtility.DebugLog.e("mark", "=================>>>同步完成");
            fetchSyncCount();
            mImgSync.clearAnimation();
            mImgSync.loadSVGDrawable(R.raw.icon_data_sync_success);
            mSyncDate.setText("同步成功");
            // Shows "同步成功" for 1000 ms, then restores the idle icon and the last-sync text.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImgSync.loadSVGDrawable(R.raw.icon_data_sync);
                    lastSyncTs = CommonUtility.SharedPreferencesUtility.getString(activity, "lastSyncTs", null);
                    mSyncDate.setText(CommonUtility.formatString("上次同步时间 ", lastSyncTs));
                }
            }, 1000);

            // Written right away, before the delayed runnable reads it back, so after one second
            // the label shows the time just saved in "yyyy-MM-dd HH:mm" form.
            CommonUtility.SharedPreferencesUtility.put(activity, "lastSyncTs", DateTime.now().toString("yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * 初始化同步按钮动画
     */
    private void prepareAnim() {
        long duration = 20000;
        // Rotates from 7200 to 0 degrees over 20000 ms, i.e. 20 reverse turns, one per second,
        // around the view's centre; a repeat count of -1 makes it run until clearAnimation.
        animBtn = new RotateAnimation(7200, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animBtn.setDuration(duration);
        animBtn.setFillAfter(true);
        animBtn.setAnimationListener(null);
        animBtn.setRepeatCount(-1);

        // Restores the syncing look when the page opens while a sync is already in progress.
        if (mSyncService.isSyncing()) {
            mSyncDate.setText("同步中...");
            mImgSync.loadSVGDrawable(R.raw.icon_data_sync_ing);
            mImgSync.startAnimation(animBtn);
        }
    }
}
