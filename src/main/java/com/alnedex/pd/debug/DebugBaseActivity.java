/*
 * Lets the user edit the two base request paths held by mNetManager. The fields open with the
 * current values, and the title bar's right button stores both and closes the screen only when
 * neither is empty.
 */
package com.alnedex.pd.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The debug screen: the two base request paths the app talks to (the old API's and the new
 * API's, NetManager), shown as they stand and saved by the title bar's "保存" once both are
 * filled in.
 */
@EActivity
public abstract class DebugBaseActivity extends PDBaseActivity {

    @ViewById
    public EditText mEditDebugOldUrl, mEditDebugNewUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @EActivity names no layout, so setting it here is what lets the generated subclass
        // bind the fields and then run initView.
        setContentView(R.layout.activity_pd_debug);
    }

    @AfterViews
    public void initView() {
        initActionBar();
        mActionBar.setNavTitle("调试模式");
        mActionBar.setTextNavRight("保存");
        mEditDebugOldUrl.setText(mNetManager.getBaseRequestPath());
        mEditDebugNewUrl.setText(mNetManager.getBaseRequestNewPath());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_nav_right) {
            String oldUrl = CommonUtility.UIUtility.getText(mEditDebugOldUrl);
            String newUrl = CommonUtility.UIUtility.getText(mEditDebugNewUrl);
            // The old path is checked first, so with both empty only its tip shows, and nothing is
            // saved until both are filled.
            if (CommonUtility.Utility.isNull(oldUrl)) {
                CommonUtility.DialogUtility.tip(activity, "请输入老接口调试地址");
            } else if (CommonUtility.Utility.isNull(newUrl)) {
                CommonUtility.DialogUtility.tip(activity, "请输入新接口调试地址");
            } else {
                // Both paths are stored together, and only after both checks pass.
                mNetManager.setBaseRequestPath(oldUrl);
                mNetManager.setBaseRequestNewPath(newUrl);
                CommonUtility.UIUtility.toast(activity, "设置成功");
                finish();
            }
        }
    }
}
