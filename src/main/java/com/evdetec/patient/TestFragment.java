/*
 * Test screen whose four buttons call functions through the inherited mFunctionManager, keyed by
 * this fragment's class name or that name suffixed with 1, 2 or 3; two of the calls show their
 * string result in a toast.
 */
package com.evdetec.patient;

import android.os.Bundle;

import com.alnedex.common.utility.CommonUtility;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_test)
public class TestFragment extends WBaseFragment {

    private String funName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass() returns the runtime class, so the keys follow whichever subclass was actually
        // instantiated rather than always TestFragment.
        funName = this.getClass().getName();
    }

    @Click
    public void mBtnTest() {
        // Each handler does nothing while the inherited manager is null.
        if (null != mFunctionManager) {
            mFunctionManager.invokeFunc(funName);
        }
    }

    @Click
    public void mBtnTest1() {
        if (null != mFunctionManager) {
            String string = mFunctionManager.invokeFunc(funName + "1", "param", String.class);
            CommonUtility.UIUtility.toast(activity, "来自activity字符串:" + string);
        }
    }

    @Click
    public void mBtnTest2() {
        if (null != mFunctionManager) {
            mFunctionManager.invokeFunc(funName + "2", "有参数无返回值");
        }
    }

    @Click
    public void mBtnTest3() {
        if (null != mFunctionManager) {
            String string = mFunctionManager.invokeFunc(funName + "3", String.class);
            CommonUtility.UIUtility.toast(activity, "来自activity字符串:" + string);
        }
    }
}
