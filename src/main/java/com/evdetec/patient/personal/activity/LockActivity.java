/*
 * Guards entry with the gesture pattern saved in the screenLock preferences. With no saved pattern
 * the screen closes at once. Otherwise each completed gesture is compared with the saved one, and
 * a match opens either the screen-safety dialog (isSetting) or the main activity. A wrong gesture
 * shows the wrong-pattern state and a toast, and Back finishes every activity.
 */
package com.evdetec.patient.personal.activity;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.personal.view.LockPatternView;
import com.evdetec.patient.personal.view.ScreenSafeDialog_;
import com.alnedex.common.utility.CommonUtility;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 手势密码解锁
 *
 */

@EActivity(R.layout.activity_personal_lock)
public class LockActivity extends WBaseActivity implements
        LockPatternView.OnPatternListener {
    @ViewById(R.id.lock_pattern)
    LockPatternView lockPatternView;
    private List<LockPatternView.Cell> lockPattern;

    /**
     * Set by the caller: true opens ScreenSafeDialog_ after a match, false opens MainActivity_.
     */
    @Extra
    public boolean isSetting;
    SharedPreferences preferences;

    @AfterViews
    void initViews() {
        //读取保存的手势密码
        preferences = getSharedPreferences("screenLock", MODE_PRIVATE);
        String patternString = preferences.getString("screenLockKey", null);

        if (patternString == null) {
            finish();
        } else {
            lockPattern = LockPatternView.stringToPattern(patternString);
            lockPatternView.setOnPatternListener(this);
        }
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // List.equals compares cells position by position, so the same cells drawn in another
        // order do not match.
        if (pattern.equals(lockPattern)) {
            if (isSetting) {
                ScreenSafeDialog_.intent(activity).start();
            } else {
                MainActivity_.intent(activity).start();
            }
            finish();
        } else {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            CommonUtility.UIUtility.toast(getBaseContext(), "手势密码不正确");

        }
    }

    public void onForgetPws(View v) {
        // Forgetting the pattern opens login with mIsClearLocalPwd set to true.
        LoginActivity_.intent(activity).mIsClearLocalPwd(true).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends every activity through the application and consumes the key; other keys
            // return false and are not marked handled.
            mApplication.finishAll();
            return true;
        }
        return false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lock_main, menu);
        return true;
    }

}
