/*
 * Base activity that caches the application object on creation and, each time the app becomes
 * active, acts on a pending blood-sugar reminder kept in shared preferences. It opens the record
 * screen or shows a dialog, then clears the flag and stops media playback.
 */
package com.evdetec.patient;

import android.os.Bundle;
import android.view.View;

import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.MediaPlayerUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class WBaseActivity extends PYBaseActivity {
    public WApplication mApplication;

    @Extra
    public String mExtraAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (WApplication) getApplicationContext();
    }

    @Override
    public void onAppActive() {
            //判断是否为首次点击提示，或者是从提示中点击过来的
            boolean isTip2RecordBloodSugar = CommonUtility.SharedPreferencesUtility.getBoolean(activity, "TIP_2_RECORD_BLOOD_SUGAR_KEY", false);
            // No prompt is shown while the record screen itself is in front.
            if(isTip2RecordBloodSugar && !(activity instanceof RcdBloodSugarActivity_)){
                long tipRecordBloodSugarTimestamp = CommonUtility.SharedPreferencesUtility.getLong(activity, "TIP_2_RECORD_BLOOD_SUGAR_TIMESTAMP", 0);
                // A missing timestamp defaults to 0, so the reminder counts as expired; the limit
                // is 7,200,000 ms, so a reminder stored one hour ago (3,600,000 ms) is still
                // current.
                boolean isOverTwoHours = (System.currentTimeMillis() - tipRecordBloodSugarTimestamp) > (2  * 60 * 60 * 1000);
                boolean isFromNotification = getIntent().getIntExtra("mFromTipType", 0) == 1;
                // Launched from the notification (mFromTipType 1) and still current: go straight
                // to the record screen; every other case falls back to a confirm dialog.
                if(isFromNotification && !isOverTwoHours){
                    RcdBloodSugarActivity_.intent(activity).mFromTipType(1).mSituation(BloodSugarContent.getRcdBloodSugarSituation()).start();
                }else{
                    String tipText = "亲，时间到了，去测量血糖吧～";
                    if(isOverTwoHours){
                        tipText = "亲～ 这次提醒已经过了很久\n如果还需要记血糖可以在首页操作";
                    }
                    final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, tipText);
                    // Only a current reminder gets a click action that opens the record screen
                    // with type 2 and dismisses the dialog; an expired one only shows its text.
                    if (!isOverTwoHours) {
                        dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RcdBloodSugarActivity_.intent(activity).mFromTipType(2).mSituation(BloodSugarContent.getRcdBloodSugarSituation()).start();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
            //先置为false
            CommonUtility.SharedPreferencesUtility.put(activity, "TIP_2_RECORD_BLOOD_SUGAR_KEY", false);
            // The flag has already been cleared above; this stop runs on every activation, whether
            // or not a reminder was handled.
            MediaPlayerUtility.getInstance(activity).stop();
    }
}
