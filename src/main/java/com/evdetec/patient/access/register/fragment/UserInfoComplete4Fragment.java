/*
 * Profile-completion step for height and weight, chosen on two ruler views. afterView sets
 * listeners that copy ruler values into the text views. Once each ruler finishes its own setup, it
 * gets its range and scrolls to the number shown in its text view. The text views hold gender
 * defaults, replaced by the user's newest stored height-weight record if one exists. go2Next saves
 * the displayed values as a new local record; when the insert succeeds it uploads in the
 * background, and a successful upload posts message 0 to mHandler, which advances the step.
 */
package com.evdetec.patient.access.register.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.access.register.view.RulerHeightView;
import com.evdetec.patient.access.register.view.RulerVerticalRoundLayout;
import com.evdetec.patient.access.register.view.RulerWeightLayout;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.py.widget.ruler.RulerHorizontalScrollView;
import com.alnedex.py.widget.ruler.RulerView;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * 完善资料 身高 体重
 */
@EFragment(R.layout.fragment_userinfo_complete_4)
public class UserInfoComplete4Fragment extends UserInfoCompleteBaseFragment {
    @ViewById
    ImageView                mImagePeople;
    @ViewById
    TextView                 mTextHeight;
    @ViewById
    TextView                 mTextWeight;
    @ViewById
    RulerVerticalRoundLayout mHeightRule;
    @ViewById
    RulerWeightLayout        mWeightRule;

    @AfterViews
    public void afterView() {
        mRcdDao = mApplication.getDaoSession().getRcdDao();

        mHeightRule.setOnSmoothValueListener(new RulerHeightView.OnSmoothValueListener() {
            @Override
            public void notifyValue(float value) {
                // Height is shown as a whole number by truncation, so 172.8 shows as 172.
                mTextHeight.setText(String.valueOf((int) value));
            }
        });
        mHeightRule.setOnRulerInitFinishedListener(new RulerHorizontalScrollView.OnRulerInitFinishedListener() {
            @Override
            public void onInitFinished() {
                // The range is set here because this callback runs only after the ruler has
                // finished initialising.
                mHeightRule.setMaxNum(250);
                mHeightRule.setMinNum(30);
                float value;
                try {
                    // Starts the ruler at whatever the text view holds: a gender default, the
                    // stored record's height or an earlier value. Unparsable text falls back to
                    // 170 for gender 1 and 160 otherwise.
                    value = Float.parseFloat(mTextHeight.getText().toString());
                } catch (Exception e) {
                    if (mPatient.gender == 1) {
                        value = 170;
                    } else {
                        value = 160;
                    }
                }
                mHeightRule.smooth(value);
            }
        });

        // Weight is shown with one decimal and a dot as the separator, so 65.27 shows as 65.3.
        mWeightRule.setOnSmoothValueListener(new RulerView.OnSmoothValueListener() {
            @Override
            public void notifyValue(float value) {

                mTextWeight.setText(String.format(Locale.US, "%.1f", value));
            }
        });
        mWeightRule.setOnRulerInitFinishedListener(new RulerHorizontalScrollView.OnRulerInitFinishedListener() {
            @Override
            public void onInitFinished() {
                mWeightRule.setMaxNum(250);
                // Weight ruler spans 2 to 250; unparsable text falls back to 65 for gender 1 and
                // 55 otherwise.
                mWeightRule.setMinNum(2);
                float value;
                try {
                    value = Float.parseFloat(mTextWeight.getText().toString());
                } catch (Exception e) {
                    if (mPatient.gender == 1) {
                        value = 65;
                    } else {
                        value = 55;
                    }
                }
                mWeightRule.smooth(value);
            }
        });
        if (mPatient == null) {
            return;
        }

        // A gender other than 1 or 2 leaves the image and both texts at their layout values.
        if (mPatient.gender == 1) {
            mImagePeople.setImageResource(R.drawable.icon_userinfo_complete_man);
            mTextHeight.setText("170");
            mTextWeight.setText("65");
        } else if (mPatient.gender == 2) {
            mImagePeople.setImageResource(R.drawable.icon_userinfo_complete_woman);
            mTextHeight.setText("160");
            mTextWeight.setText("55");
        }
        //查询体征记录并设置
        List<Rcd> rcds = mRcdDao.queryBuilder().where(RcdDao.Properties.Type.eq(RecordType.WH.intVal()),
                RcdDao.Properties.Deleted.notEq("0"), RcdDao.Properties.UserId.eq(mPatient.userId))
                .orderDesc(RcdDao.Properties.ActionTime).list();
        // With no matching record the gender defaults stay on screen.
        if (rcds == null || rcds.size() <= 0) {
            return;
        }
        // Ordered by descending action time, so index 0 is the newest. Records written by go2Next
        // use Deleted "1", so they pass the notEq "0" filter.
        Rcd rcd = rcds.get(0);
        // Any failure reading or parsing the content is printed, and the values set before the
        // failing call stay shown.
        try {
            HWContent content = rcd.getContent(HWContent.class);
            String height = content.height;
            String weight = content.weight;
            mTextHeight.setText(height);
            mTextWeight.setText(weight);
            mHeightRule.smooth(Float.parseFloat(height));
            mWeightRule.smooth(Float.parseFloat(weight));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void go2Next() {

        // Values are taken as displayed: height as an integer string, weight with one decimal,
        // unless record text was copied in unchanged.
        String height = CommonUtility.UIUtility.getText(mTextHeight);
        String weight = CommonUtility.UIUtility.getText(mTextWeight);
        Rcd rcd = new Rcd();
        HWContent content = rcd.getContent(HWContent.class);
        content.height = height;
        content.weight = weight;
        // Creation and action times are stored as millisecond strings.
        rcd.setCreateTime(System.currentTimeMillis() + "");
        rcd.setUserId(mPatient.getUserIdStr());
        rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
        rcd.setActionTime(DateTime.now().getMillis() + "");
        rcd.setType(RecordType.WH.intVal() + "");
        rcd.setDeleted("1");
        rcd.setState("2");
        // A new random uuid makes each submit its own record.
        rcd.setUuid(UUID.randomUUID().toString());
        // The upload starts only when insertOrReplace returns a value above 0; otherwise the step
        // does not advance.
        if (mRcdDao.insertOrReplace(rcd) > 0) {
            uploadHWRcd2Server();
        }
    }


    @Background
    public void uploadHWRcd2Server() {
        // Runs on a background thread; a false result means no message is posted and the step does
        // not advance.
        boolean result = mSyncService.uploadLocalRecord2Server();
        if (result) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Message 0 carries the success from the background upload to this handler's thread, and
     * doChangeMainPosition runs there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    doChangeMainPosition();
                    break;
            }
        }
    };

    RcdDao              mRcdDao;
    @Bean
    public  SyncService mSyncService;

}
