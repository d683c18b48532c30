/*
 * Test screen that shows TestFragment and registers four named callbacks with mFunctionManager,
 * one for each mix of argument and return value. Each callback shows a toast, and the two with
 * results return strings.
 */
package com.evdetec.patient;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alnedex.common.struct.FunctionNoParamNoResult;
import com.alnedex.common.struct.FunctionWithParamAndResult;
import com.alnedex.common.struct.FunctionWithParamOnly;
import com.alnedex.common.struct.FunctionWithResultOnly;
import com.alnedex.common.utility.CommonUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_test)
public class TestActivity extends WBaseActivity {

    TestFragment mTestFragment;

    /**
     * Shows TestFragment and registers four callbacks that the fragment can call by name. The
     * names are the fragment class name plus the suffixes none, 1, 2 and 3. For example, name + 1
     * gives "com.evdetec.patient.TestFragment_1".
     */
    @AfterViews
    public void afterView() {
        mTestFragment = TestFragment_.builder().build();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces whatever is in the frame container with this fragment instance.
        fragmentTransaction.replace(R.id.mFrameLayout, mTestFragment).commit();

        String name = TestFragment_.class.getName();

        // addFunction returns the manager, so the four registrations chain.
        mFunctionManager.addFunction(new FunctionNoParamNoResult(name) {
            @Override
            public void function() {
                CommonUtility.UIUtility.toast(TestActivity.this.activity, "点击了无参数无返回值");
            }
        }).addFunction(new FunctionWithParamAndResult<String, String>(name + 1) {

            @Override
            public String function(String params) {
                CommonUtility.UIUtility.toast(TestActivity.this.activity, "点击了有参数有返回值");
                // Example: an argument "x" returns "activity x".
                return "activity " + params;
            }
        }).addFunction(new FunctionWithParamOnly<String>(name + 2) {

            @Override
            public void function(String params) {
                CommonUtility.UIUtility.toast(TestActivity.this.activity, "点击了只有参数，没有返回值 参数s:" + params);

            }
        }).addFunction(new FunctionWithResultOnly<String>(name + 3) {

            @Override
            public String function() {
                CommonUtility.UIUtility.toast(TestActivity.this.activity, "点击了无参数，有返回值");
                // Returns a fixed string whatever the caller does.
                return "activity2 ";
            }
        });
    }

}
