package com.alnedex.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alnedex.common.R;
import com.alnedex.common.utility.CommonUtility;

import java.io.Serializable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * A screen with one text field: title, hint, starting text and input type come from an
 * InputParam. The title bar's right button ("确定") returns the text under the extra
 * "identity_key" (request code 0); an empty field is refused with a tip.
 */
@EActivity(R.layout.activity_input)
public class InputActivity extends BaseActivity {

    /** Extra that holds the text typed. */
    public static final String IDENTITY_KEY = "identity_key";

    @Extra
    InputParam mInputParam;

    @ViewById
    EditText mEditContent;

    /** Opens the input screen for a result, with request code 0. */
    public static void gotoInputAndReturn(Activity activity, InputParam inputParam) {
        InputActivity_.intent(activity).mInputParam(inputParam).startForResult(0);
    }

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle(mInputParam.getTitle());
        mActionBar.setTextNavRight(getString(R.string.input_confirm));
        mEditContent.setHint(mInputParam.getTextHint());
        if (mInputParam.getInputType() != -1) {
            mEditContent.setInputType(mInputParam.getInputType());
        }
        if (mInputParam.getDefaultValue() != null) {
            mEditContent.setText(mInputParam.getDefaultValue());
            mEditContent.setSelection(mEditContent.getText().length());
        }
        CommonUtility.UIUtility.showKeyboard(mEditContent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_nav_right) {
            String content = mEditContent.getText().toString().trim();
            if (content.length() == 0) {
                CommonUtility.DialogUtility.tip(activity, getString(R.string.input_empty_tip));
                return;
            }
            Intent data = new Intent();
            data.putExtra(IDENTITY_KEY, content);
            setResult(RESULT_OK, data);
            CommonUtility.UIUtility.hideKeyboard(activity);
            finish();
        }
    }

    /**
     * What the input screen shows: title, hint, starting text and an InputType (-1: plain text).
     */
    public static class InputParam implements Serializable {

        private String mTitle;
        private String mTextHint;
        private String mDefaultValue;
        private int mInputType = -1;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getTextHint() {
            return mTextHint;
        }

        public void setTextHint(String textHint) {
            mTextHint = textHint;
        }

        public String getDefaultValue() {
            return mDefaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            mDefaultValue = defaultValue;
        }

        public int getInputType() {
            return mInputType;
        }

        public void setInputType(int inputType) {
            mInputType = inputType;
        }
    }
}
