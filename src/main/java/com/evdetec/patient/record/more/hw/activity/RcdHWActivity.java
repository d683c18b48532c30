/*
 * Records height and weight from two horizontal rulers, plus a date and time, as a WH record. Each
 * ruler gets an anonymous value listener that mirrors its value into a text view to one decimal
 * place. Each also gets an init listener that sets its range and scrolls to the stored or default
 * value. Saving reads both texts back into the record's HWContent JSON and builds action_time from
 * the date and time labels. The phrases button opens a phrase list, and the chosen phrase is
 * applied to the remark field in onPhrases.
 */
package com.evdetec.patient.record.more.hw.activity;

import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.BaseRecordActivity;
import com.evdetec.patient.record.phrases.activity.PhrasesListActivity_;
import com.evdetec.patient.widget.ruler.RulerHorizontalScrollView;
import com.evdetec.patient.widget.ruler.RulerLayout;
import com.evdetec.patient.widget.ruler.RulerView;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity (R.layout.activity_rcd_hw)
public class RcdHWActivity extends BaseRecordActivity {

    @ViewById (R.id.ruleLayout_height)
    RulerLayout mHeightRule;

    @ViewById (R.id.ruleLayout_weight)
    RulerLayout mWeightRule;

    @ViewById (R.id.tv_height)
    TextView mTextHeight;

    @ViewById (R.id.tv_weight)
    TextView mTextWeight;

    @AfterViews
    @Override
    public void initData() {
        super.initData();
        mActionBar.setNavTitle("记录身高体重");
        this.mRecordType = RecordType.WH.intVal();
        this.mHeightRule.setOnSmoothValueListener(new RulerView.OnSmoothValueListener() {
            @Override
            public void notifyValue(float index) {
                mTextHeight.setText(String.format(Locale.US, "%.1f", index));
            }
        });

        this.mHeightRule.setOnRulerInitFinishedListener(new RulerHorizontalScrollView.OnRulerInitFinishedListener() {
            @Override
            public void onInitFinished() {
                // The height range is 30 to 250, starting at 170 for a new record.
                mHeightRule.setMaxNum(250);
                mHeightRule.setMinNum(30);

                float height = 170f;
                if (isUpdate) {
                    HWContent hwContent = CommonUtility.JSONObjectUtility.GSON.fromJson(mRcd.getContent(), HWContent.class);
                    // The stored height string is parsed as is, with no unit stripping, so a
                    // non-numeric value throws NumberFormatException.
                    height = Float.parseFloat(hwContent.height);
                }
                // The cast truncates, so a stored 172.6 is first shown as "172"; the text is set
                // before smooth is called.
                mTextHeight.setText("" + (int) height);
                mHeightRule.smooth(height);
            }
        });

        this.mWeightRule.setOnSmoothValueListener(new RulerView.OnSmoothValueListener() {
            @Override
            public void notifyValue(float index) {
                mTextWeight.setText(String.format(Locale.US, "%.1f", index));
            }
        });

        this.mWeightRule.setOnRulerInitFinishedListener(new RulerHorizontalScrollView.OnRulerInitFinishedListener() {
            @Override
            public void onInitFinished() {
                mWeightRule.setMaxNum(250);
                // The weight range is 2 to 250, defaulting to 70; the first displayed weight is
                // truncated the same way.
                mWeightRule.setMinNum(2);

                float weight = 70f;
                if (isUpdate) {
                    HWContent hwContent = CommonUtility.JSONObjectUtility.GSON.fromJson(mRcd.getContent(), HWContent.class);
                    weight = Float.parseFloat(hwContent.weight);
                }

                mTextWeight.setText("" + (int) weight);
                mWeightRule.smooth(weight);
            }
        });

        this.mItemLayoutActionTime.getTextLeft1().setText(mDateTime.toString("HH:mm"));
        this.mItemLayoutActionTime.getTextLeft2().setText(mDateTime.toString("yyyy-MM-dd"));
    }

    @Click({2131559630, 2131558957})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nav_right:// 保存数据
                // Both values are taken from the text views, so the saved strings are whatever the
                // listeners or the init code last wrote, such as "70.0" or "70".
                String height = CommonUtility.UIUtility.getText(mTextHeight);
                String weight = CommonUtility.UIUtility.getText(mTextWeight);
                if (!isUpdate) mRcd = new Rcd();

                HWContent hwContent = mRcd.getContent(HWContent.class);
                hwContent.height = height;
                hwContent.weight = weight;
                mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(hwContent));

                // The date and time labels are joined as "yyyy-MM-dd HH:mm" and parsed to
                // milliseconds, the same as on the HBA screen.
                StringBuilder stringBuilder = new StringBuilder(CommonUtility.UIUtility.getText(this.mItemLayoutActionTime.getTextLeft2()))
                        .append(" ")
                        .append(CommonUtility.UIUtility.getText(this.mItemLayoutActionTime.getTextLeft1()));
                long actionTime = CommonUtility.CalendarUtility.getLongTimeMillis(stringBuilder.toString());
                mRcd.setAction_time(actionTime + "");
                break;
            case R.id.itemLayout_action_time:
                this.mWheelViewUtility.showTimeNotAllowFuture(activity, "选择记录时间", this.mItemLayoutActionTime.getTextLeft1(), ":", mDateTime, this);
                // Returning here skips super.onClick, so the time picker alone handles this click.
                return;
            case R.id.effectBtn_often_statement:
                // Starts the list with request code 10 and the "KEY_NOTE_WH" phrase type; after
                // the break, super.onClick still runs for this view.
                PhrasesListActivity_.intent(activity).mPhrasesType("KEY_NOTE_WH").startForResult(10);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onPhrases(String s) {
        mRecordUtility.phrases(mEditRemark, s);
    }
}
