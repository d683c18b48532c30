/*
 * Lets the user pick one of five moods and a time, then hands the record to the base class to
 * save. initData maps each mood button to a string code and back. In edit mode it reads the code
 * from the stored record's JSON to preselect a button, and otherwise it starts on the happy
 * button. Button clicks go through resetRadioButton, which keeps exactly one checked and remembers
 * it in mCurrentCheckedRadioButton. The save branch of onClick writes that button's code and the
 * chosen date and time into mRcd before the base class takes over.
 */
package com.evdetec.patient.record.more.mood.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;

import com.evdetec.patient.R;
import com.evdetec.patient.record.BaseRecordActivity;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.mood.MoodContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EActivity(R.layout.activity_rcd_mood)
public class RcdMoodActivity extends BaseRecordActivity {
    @ViewById(R.id.radio_happly)
    RadioButton       mRadioHapply;
    @ViewById(R.id.radio_angry)
    RadioButton       mRadioAngry;
    @ViewById(R.id.radio_sad)
    RadioButton       mRadioSad;
    @ViewById(R.id.radio_normal)
    RadioButton       mRadioNoraml;
    @ViewById(R.id.radio_melancholia)
    RadioButton       mRadioMelancholia;

    /**
     * Holds all five buttons so resetRadioButton and initRadioButton can loop over them.
     */
    @ViewsById({ R.id.radio_happly, R.id.radio_normal, R.id.radio_sad, R.id.radio_melancholia, R.id.radio_angry })
    List<RadioButton> mRadioButtons;

    /**
     * The single selected button; its TAGS entry is the mood code written on save.
     */
    private RadioButton                    mCurrentCheckedRadioButton;
    /**
     * Mood code to button, used when loading an existing record; code "1" is the happy button and
     * "3" the sad one.
     */
    private final HashMap<String, RadioButton> RADIO_BUTTONS = new HashMap<>();
    /**
     * Button to mood code, the reverse of RADIO_BUTTONS, used when saving.
     */
    private final HashMap<RadioButton, String> TAGS           = new HashMap<>();

    @Override
    @AfterViews
    public void initData() {
        // The maps are filled before super.initData so they already exist when the code below
        // reads them.
        RADIO_BUTTONS.put("1", mRadioHapply);
        RADIO_BUTTONS.put("2", mRadioAngry);
        RADIO_BUTTONS.put("3", mRadioSad);
        RADIO_BUTTONS.put("4", mRadioMelancholia);
        RADIO_BUTTONS.put("5", mRadioNoraml);

        TAGS.put(mRadioHapply, "1");
        TAGS.put(mRadioAngry, "2");
        TAGS.put(mRadioSad, "3");
        TAGS.put(mRadioMelancholia, "4");
        TAGS.put(mRadioNoraml, "5");
        super.initData();
        mActionBar.setNavTitle("心情");
        mRecordType = RecordType.MOOD.intVal();
        initRadioButton();
        if (!isUpdate) {
            mCurrentCheckedRadioButton = mRadioHapply;
        } else {
            // The stored content is JSON parsed into MoodContent; a mood code of "3", for example,
            // selects mRadioSad through RADIO_BUTTONS.
            mCurrentCheckedRadioButton = RADIO_BUTTONS
                    .get(CommonUtility.JSONObjectUtility.GSON.fromJson(mRcd.getContent(), MoodContent.class).mood);
        }
        // Applying the choice through resetRadioButton also unchecks every other button.
        resetRadioButton(mCurrentCheckedRadioButton);
        // Time and date are shown in these two formats because the save branch of onClick reads
        // them back and joins them with a space.
        mItemLayoutActionTime.getTextLeft1().setText(mDateTime.toString("HH:mm"));
        mItemLayoutActionTime.getTextLeft2().setText(mDateTime.toString("yyyy-MM-dd"));
    }

    void initRadioButton() {
        for (RadioButton radioButton : mRadioButtons) {
            // Index 1 of the compound drawables is the top one; it gets a size_dp_61 square bound
            // and is set back as the only drawable.
            Drawable drawable = radioButton.getCompoundDrawables()[1];
            drawable.setBounds(1, 1, getResources().getDimensionPixelSize(R.dimen.size_dp_61), getResources()
                    .getDimensionPixelSize(R.dimen.size_dp_61));
            radioButton.setCompoundDrawables(null, drawable, null, null);
        }
    }

    @Click({ R.id.radio_happly, R.id.radio_angry, R.id.radio_sad, R.id.radio_melancholia, R.id.radio_normal })
    void onRadioButtonClick(View view) {
        resetRadioButton(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemLayout_action_time:
                // The picker refuses future times and writes its result into the time text, split
                // on ":".
                mWheelViewUtility.showTimeNotAllowFuture(activity, "选择记录时间", mItemLayoutActionTime.getTextLeft1(), ":", mDateTime, this);
                break;
            case R.id.ll_nav_right:
                // A new record is created only when adding; in edit mode the loaded mRcd is
                // updated in place.
                if (!isUpdate) {
                    mRcd = new Rcd();
                }

                MoodContent mMoodContent = mRcd.getContent(MoodContent.class);

                // With mRadioAngry checked, for example, the code written is "2".
                mMoodContent.mood = TAGS.get(mCurrentCheckedRadioButton);
                mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(mMoodContent));
                // The date text, a space and the time text are joined, parsed to milliseconds and
                // stored as a string.
                mRcd.setAction_time("" + CommonUtility.CalendarUtility.getLongTimeMillis(new StringBuilder(CommonUtility.UIUtility
                                                                                                     .getText(mItemLayoutActionTime.getTextLeft2())).append(" ")
                                                                                           .append(CommonUtility.UIUtility
                                                                                                           .getText(mItemLayoutActionTime
                                                                                                                            .getTextLeft1())).toString()));
                // falls through so the base class saves the record
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Unchecks all five buttons and checks only the given view, so exactly one stays selected
     * whichever button is clicked; the view must be a RadioButton for the cast to hold.
     */
    void resetRadioButton(View view) {
        for (RadioButton button : mRadioButtons) {
            button.setChecked(false);
        }
        mCurrentCheckedRadioButton = (RadioButton) view;
        mCurrentCheckedRadioButton.setChecked(true);
    }
}
