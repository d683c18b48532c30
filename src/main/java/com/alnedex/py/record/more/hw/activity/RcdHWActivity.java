/*
 * Records a height and weight entry with two horizontal rulers whose scroll values are mirrored
 * into text views. Each ruler gets its range and starting value only once its init-finished
 * callback fires: the stored record's values when editing, otherwise 170 and 70. On save, the
 * texts are either posted as an EventTypeAddHW and the screen closed (when mIsHasUpload is false),
 * or written as JSON into mRcd together with the chosen time. The time picker's result rebuilds
 * mDateTime from the two time labels.
 */
package com.alnedex.py.record.more.hw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.event.EventTypeAddHW;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.activity.BaseRecordActivity;
import com.alnedex.py.record.phrases.activity.PhrasesListActivity_;
import com.alnedex.py.widget.ruler.RulerHorizontalScrollView;
import com.alnedex.py.widget.ruler.RulerLayout;
import com.alnedex.py.widget.ruler.RulerView;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity
public class RcdHWActivity extends BaseRecordActivity {

    @ViewById
    TextView        mTextWeight, mTextHeight;
    @ViewById
    RulerLayout     mHeightRule, mWeightRule;
    @ViewById
    LinearLayout    mLayoutBottom;
    /**
     * Defaults to true when the launching intent carries no extra; false switches the screen to a
     * pass-back mode that hides the bottom layout and skips the base class's click handling.
     */
    @Extra
    boolean         mIsHasUpload = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, not just on first creation.
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10087", "1000", 88));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcd_hw);

    }

    @AfterViews
    @Override
    public void initData() {
        super.initData();
        mActionBar.setNavTitle("记身高体重");
        if (!mIsHasUpload) mLayoutBottom.setVisibility(View.GONE);
        mHeightRule.setOnSmoothValueListener(new RulerView.OnSmoothValueListener() {
            @Override
            public void notifyValue(float f) {
                // Locale.US keeps a dot separator, so the text stays parseable by Float.parseFloat
                // when it is read back on save.
                mTextHeight.setText(String.format(Locale.US, "%.1f", f));
            }
        });
        // Range and starting value are applied in this callback rather than directly, so they are
        // set only after the ruler reports its initialisation finished.
        mHeightRule.setOnRulerInitFinishedListener(new RulerHorizontalScrollView.OnRulerInitFinishedListener() {
            @Override
            public void onInitFinished() {
                mHeightRule.setMaxNum(250);
                mHeightRule.setMinNum(30);
                float f = 170;
                // Stored heights may use a comma as decimal separator; "172,5" becomes "172.5" and
                // parses to 172.5f.
                if (isUpdate) f = Float.parseFloat(CommonUtility.JSONObjectUtility.GSON.fromJson(mRcd.getContent(), HWContent.class).height.replace(',', '.'));
                // Shows the truncated whole number first, e.g. 172 for 172.5.
                mTextHeight.setText("" + (int) f);
                mHeightRule.smooth(f);
            }
        });
        mWeightRule.setOnSmoothValueListener(new RulerView.OnSmoothValueListener() {
            @Override
            public void notifyValue(float f) {
                mTextWeight.setText(String.format(Locale.US, "%.1f", f));
            }
        });
        mWeightRule.setOnRulerInitFinishedListener(new RulerHorizontalScrollView.OnRulerInitFinishedListener() {
            @Override
            public void onInitFinished() {
                mWeightRule.setMaxNum(250);
                mWeightRule.setMinNum(2);
                float f = 70;
                // Same comma-to-dot conversion as for height; a new record starts at 70.
                if (isUpdate) f = Float.parseFloat(CommonUtility.JSONObjectUtility.GSON.fromJson(mRcd.getContent(), HWContent.class).weight.replace(',', '.'));
                mTextWeight.setText("" + (int) f);
                mWeightRule.smooth(f);
            }
        });
        mItemLayoutActionTime.getTextLeft1().setText(mDateTime.toString("HH:mm"));
        mItemLayoutActionTime.getTextLeft2().setText(mDateTime.toString("yyyy-MM-dd"));
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.mLayoutOftenStatement) {
            PhrasesListActivity_.intent(activity).mPhrasesType("KEY_NOTE_WH").startForResult(10);
        } else if (id == R.id.mItemLayoutActionTime) {

            mWheelViewUtility.showDateNotAllowFuture(activity, "选择记录时间", mItemLayoutActionTime.getTextLeft1(), ":", mDateTime, this);
        } else if (id == R.id.ll_nav_right) {
            String height = CommonUtility.UIUtility.getText(mTextHeight);
            String weight = CommonUtility.UIUtility.getText(mTextWeight);
            // In pass-back mode the values go to EventBus subscribers as strings and nothing is
            // written to mRcd.
            if (!mIsHasUpload) {
                EventBus.getDefault().post(new EventTypeAddHW(height, weight));
                finish();
            } else {
                // Editing reuses the loaded record so its content is overwritten in place; a new
                // entry starts from an empty Rcd.
                if (!isUpdate) mRcd = new Rcd();
                HWContent hwContent = mRcd.getContent(HWContent.class);
                hwContent.height = height;
                hwContent.weight = weight;
                mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(hwContent));
                mRcd.setActionTime(mDateTime.getMillis() + "");
            }
        } else if (id == R.id.ll_nav_left) {
            finish();
        }
        // The time item is handled entirely here, and in pass-back mode no click reaches the base
        // class, so the back button relies on the finish above.
        if (id != R.id.mItemLayoutActionTime && mIsHasUpload) super.onClick(v);
    }

    @Override
    public void onPhrases(String phrasesContent) {
        mRecordUtility.phrases(mInnerEditText, phrasesContent);
    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... result) {
        // result[0] is taken as the date text and result[1], result[2] as hour and minute, joined
        // with a colon.
        mItemLayoutActionTime.getTextLeft1().setText(CommonUtility.formatString(result[1], ":", result[2]));
        mItemLayoutActionTime.getTextLeft2().setText(result[0].toString());
        // mDateTime is recomputed from the labels just written, as "date time", so it always
        // matches what is displayed.
        mDateTime = new DateTime(CommonUtility.CalendarUtility.getLongTimeMillis(CommonUtility.formatString(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextLeft2()), " ", CommonUtility.UIUtility.getText(mItemLayoutActionTime
                .getTextLeft1()))));
    }

    @Override
    public int getRecordType() {
        return RecordType.WH.intVal();
    }

}
