/*
 * A text-entry screen that returns what the user typed to the activity that started it.
 * gotoInputAndReturn starts it for a result, passing the values array, the current text of an
 * optional TextView as the default and an optional input type. The first value becomes the title
 * and an optional second value an upper bound. On confirm, the text must be non-empty and, when a
 * bound is given, an integer not above it. It then goes back under "identity_key".
 */
package com.evdetec.patient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_common_input)
public class CommonInputActivity extends WBaseActivity {

    @ViewById(R.id.edit_content)
    CleanableEditText mEditContent;

    @Extra
    String mDefaultValue;
    @Extra
    String[] mObjects;
    @Extra
    int mInputType = -1;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setTextNavRight("确定");
        // Needs at least one value; it supplies the title.
        mActionBar.setNavTitle(mObjects[0].toString());
        mEditContent.setText(mDefaultValue);
        // -1 keeps the input type set in the layout.
        if(mInputType != -1){
            mEditContent.setInputType(mInputType);
        }

        CommonUtility.UIUtility.showKeyboard(mEditContent);
        CommonUtility.UIUtility.setEditTextSection2End(mEditContent);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_nav_right:
                String content = CommonUtility.UIUtility.getText(mEditContent);
                if (CommonUtility.Utility.isNull(content)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入内容");
                    break;
                }
                // Example: values {"Age", "120"}. "130" fails the bound, and "abc" throws in
                // parseInt and is caught. Both show the same tip and keep the screen open.
                if (mObjects.length > 1 && !CommonUtility.Utility.isNull(mObjects[1])) {
                    try {
                        long maxNum = Integer.parseInt(mObjects[1].toString());
                        if (Integer.parseInt(content) > maxNum) {
                            CommonUtility.DialogUtility.tip(activity, "请输入包含" + mObjects[1] + "以内的数字");
                            break;
                        }
                    } catch (Exception e) {
                        CommonUtility.DialogUtility.tip(activity, "请输入包含" + mObjects[1] + "以内的数字");
                        break;
                    }
                }
                Intent data = new Intent();
                data.putExtra("identity_key", content);
                // The caller must check for this result code; the request code is 0, from
                // startForResult(0).
                setResult(1184274, data);
                finish();
                break;
            default:
                break;
        }
    }

    public static void gotoInputAndReturn(Activity activity, TextView editText, int inputType, String... values) {
        // With a null TextView the field starts empty.
        String text = CommonUtility.Utility.isNull(editText) ? "" : CommonUtility.UIUtility.getText(editText);
        CommonInputActivity_.intent(activity).mObjects(values).mDefaultValue(text).mInputType(inputType).startForResult(0);
    }

    public static void gotoInputAndReturn(Activity activity, String... values) {
        gotoInputAndReturn(activity, null, -1, values);
    }
}
