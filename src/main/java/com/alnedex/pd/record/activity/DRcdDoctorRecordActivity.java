/*
 * Shows one doctor's-order record, passed in as an extra, without editing. Once the views are
 * bound, initRecord fills in the time, the content text, the remark and a row of pictures.
 * getContentText turns the stored content into display text: it reduces JSON to its text values
 * and falls back to the raw content.
 */
package com.alnedex.pd.record.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Rcd;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A doctor's record (医嘱) of the patient, read only: when it was made, what the doctor wrote (the
 * record's content: its text, or each text of its JSON), the remark and the pictures.
 */
@EActivity(R.layout.activity_pd_doctor_record)
public class DRcdDoctorRecordActivity extends PDBaseActivity {

    /**
     * The caller must set this, because initRecord reads it without a null check.
     */
    @Extra
    public Rcd mRcd;

    @ViewById
    public TextView mTextTime, mTextContent, mTextNotes;
    @ViewById
    public LinearLayout mLayoutPictures;

    @AfterViews
    public void initRecord() {
        initActionBar();
        mActionBar.setNavTitle("医嘱");
        mTextTime.setText(new DateTime(mRcd.getActionTime()).toString("yyyy-MM-dd HH:mm"));
        mTextContent.setText(getContentText(mRcd.getContent()));
        // An empty remark hides its view instead of leaving a blank line.
        if (TextUtils.isEmpty(mRcd.getNotes())) {
            mTextNotes.setVisibility(View.GONE);
        } else {
            mTextNotes.setText(mRcd.getNotes());
        }
        String[] pictures = mRcd.getUploadPictures();
        if (pictures != null) {
            // Each picture is an 80dp square with an 8dp gap on its right, and both sizes are
            // converted to pixels for the device.
            int size = CommonUtility.UIUtility.dip2px(activity, 80);
            for (String picture : pictures) {
                ImageLoaderView image = new ImageLoaderView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = CommonUtility.UIUtility.dip2px(activity, 8);
                mLayoutPictures.addView(image, params);
                image.loadImage(CommonUtility.ImageUtility.formatUrl(picture));
            }
        }
    }

    /** The text of a record's content: each text of its JSON on a line, or the content itself. */
    private static String getContentText(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(content);
            StringBuilder text = new StringBuilder();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                Object value = json.opt(keys.next());
                // Only non-empty string values are kept, so {"a":"x","b":3,"c":""} gives "x". A
                // JSON object with no such values gives "" rather than the raw content.
                if (value instanceof String && !TextUtils.isEmpty((String) value)) {
                    if (text.length() > 0) {
                        text.append("\n");
                    }
                    text.append(value);
                }
            }
            return text.toString();
        } catch (Exception e) {
            return content;
        }
    }
}
