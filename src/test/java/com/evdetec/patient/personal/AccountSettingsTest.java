package com.evdetec.patient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import com.alnedex.common.cookie.CookieStoreManager_;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.view.ThemeInputView;
import com.alnedex.py.debug.activity.DebugActivity_;
import com.alnedex.py.personal.activity.ChangeNickNameActivity_;
import com.alnedex.py.personal.activity.LockActivity_;
import com.alnedex.py.personal.activity.LockSetupActivity_;
import com.alnedex.py.personal.activity.UserInfoActivity_;
import com.alnedex.py.personal.view.LockPatternView;
import com.evdetec.patient.R;
import com.evdetec.patient.StartPageActivity_;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.access.ValidateCodeActivity_;
import com.evdetec.patient.personal.activity.AboutActivity_;
import com.evdetec.patient.personal.activity.SoftwarSettingActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Job 31 (personal info: nickname, logout) and job 32 (settings toggles, the pattern lock set up
 * and checked at launch, About's hidden debug screen), as a signed-in user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private static final String MOBILE = "13800138001";

    private BackendServer mServer;

    @Before
    public void startServer() {
        mServer = BackendServer.start(0);
        NetManager_ netManager = NetManager_.getInstance_(RuntimeEnvironment.getApplication());
        netManager.setBaseRequestPath(mServer.baseUrl() + "/weitang/");
        netManager.setBaseRequestNewPath(mServer.baseUrl());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Idles the main looper until the condition holds or about 5 s have passed. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /** Signs in by SMS code through the fast login screens; returns the server's user id. */
    private long signIn() throws Exception {
        FastLoginActivity_ login = Robolectric.buildActivity(FastLoginActivity_.class).setup().get();
        ((ThemeInputView) login.findViewById(R.id.mThemeInputTelephone)).getEditTextView().setText(MOBILE);
        login.findViewById(R.id.mBtnNext).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ValidateCodeActivity_ code = Robolectric.buildActivity(ValidateCodeActivity_.class, next).setup().get();
        assertTrue(waitFor(() -> mServer.lastSmsCode(MOBILE) != null));
        ((ThemeInputView) code.findViewById(R.id.mThemeInputValidateCode)).getEditTextView()
                .setText(mServer.lastSmsCode(MOBILE));
        code.findViewById(R.id.mBtnNext).performClick();
        assertTrue("signed in", waitFor(() -> UserUtility_.getInstance_(code).isLogin()));
        return mServer.store().accountByMobile(MOBILE).id;
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    // ------------------------------------------------------------------ job 31

    @Test
    public void theNicknameIsSavedOnTheServerAndAnEmptyOneIsRefused() throws Exception {
        long userId = signIn();
        UserInfoActivity_ info = Robolectric.buildActivity(UserInfoActivity_.class).setup().get();
        info.findViewById(R.id.mItemNickName).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(ChangeNickNameActivity_.class.getName(), open.getComponent().getClassName());

        ChangeNickNameActivity_ screen = Robolectric.buildActivity(ChangeNickNameActivity_.class, open).setup().get();
        EditText edit = (EditText) screen.findViewById(R.id.mEditNickName);
        edit.setText("");
        screen.mActionBar.getNavRightLayout().performClick(); // 保存
        assertFalse("an empty nickname is not saved", screen.isFinishing());

        edit.setText("小糖");
        screen.mActionBar.getNavRightLayout().performClick(); // 保存
        assertTrue("the screen closes once saved", waitFor(screen::isFinishing));
        synchronized (mServer.store()) {
            assertEquals("小糖", mServer.store().accountByMobile(MOBILE).profile.get("name"));
        }
        assertEquals("小糖", UserUtility_.getInstance_(screen).getUserEntity().name);
        assertEquals(userId, UserUtility_.getInstance_(screen).getUserEntity().getUserId());
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() throws Exception {
        signIn();
        UserInfoActivity_ info = Robolectric.buildActivity(UserInfoActivity_.class).setup().get();
        assertFalse(TextUtils.isEmpty(CookieStoreManager_.getInstance_(info).getAccessId()));
        // The screen's own profile fetch is answered first (its reply stores the user again).
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        info.findViewById(R.id.mBtnOutLogin).performClick();
        DialogExt confirm = (DialogExt) ShadowDialog.getLatestDialog();
        assertNotNull("logout asks first", confirm);
        confirm.getOKBtn().performClick();

        Intent login = nextStarted(info);
        assertNotNull(login);
        assertEquals(FastLoginActivity_.class.getName(), login.getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertFalse(UserUtility_.getInstance_(info).isLogin());
        assertTrue(TextUtils.isEmpty(CookieStoreManager_.getInstance_(info).getAccessId()));
    }

    // ------------------------------------------------------------------ job 32

    @Test
    public void theTogglesAreStored() {
        SoftwarSettingActivity_ settings = Robolectric.buildActivity(SoftwarSettingActivity_.class).setup().get();
        UISwitchButton article = (UISwitchButton) settings.findViewById(R.id.switch_article);
        UISwitchButton steps = (UISwitchButton) settings.findViewById(R.id.switch_notification);
        assertTrue("article notices start on", article.isChecked());
        article.setChecked(false);
        steps.setChecked(false);
        assertFalse(CommonUtility.SharedPreferencesUtility.getSharedPreferences(settings).getBoolean("PREFKEY_ARTICLE", true));
        assertFalse(CommonUtility.SharedPreferencesUtility.getSharedPreferences(settings).getBoolean("PREFKEY_JIBUQI", true));
        article.setChecked(true);
        assertTrue(CommonUtility.SharedPreferencesUtility.getSharedPreferences(settings).getBoolean("PREFKEY_ARTICLE", false));
        assertEquals("文章通知已打开.", ShadowToast.getTextOfLatestToast());
    }

    private static List<LockPatternView.Cell> cells(int... rowCol) {
        LockPatternView.Cell[] cells = new LockPatternView.Cell[rowCol.length / 2];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = LockPatternView.Cell.of(rowCol[2 * i], rowCol[2 * i + 1]);
        }
        return Arrays.asList(cells);
    }

    @Test
    public void thePatternLockIsSetUpThenCheckedAtLaunch() throws Exception {
        long userId = signIn();
        SoftwarSettingActivity_ settings = Robolectric.buildActivity(SoftwarSettingActivity_.class).setup().get();
        ((UISwitchButton) settings.findViewById(R.id.switch_gesture)).setChecked(true);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockSetupActivity_.class.getName(), open.getComponent().getClassName());

        // The pattern is drawn on the view: the screen is the view's listener.
        LockSetupActivity_ setup = Robolectric.buildActivity(LockSetupActivity_.class, open).setup().get();
        List<LockPatternView.Cell> pattern = cells(0, 0, 0, 1, 0, 2, 1, 2, 2, 2);
        setup.onPatternDetected(cells(0, 0, 0, 1, 0, 2));
        assertEquals("至少连接4个点，请重试", ShadowToast.getTextOfLatestToast());
        setup.onPatternDetected(pattern);
        setup.findViewById(R.id.mRightButton).performClick(); // 继续
        setup.onPatternDetected(pattern);                     // drawn again
        setup.findViewById(R.id.mRightButton).performClick(); // 确定
        assertTrue(setup.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the switch follows the stored pattern",
                ((UISwitchButton) settings.findViewById(R.id.switch_gesture)).isChecked());

        // At launch the lock screen comes first.
        Activity launcher = Robolectric.buildActivity(StartPageActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent lockIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LockActivity_.class.getName(), lockIntent.getComponent().getClassName());

        LockActivity_ lock = Robolectric.buildActivity(LockActivity_.class, lockIntent).setup().get();
        while (shadowOf(lock).getNextStartedActivity() != null) {
            // the screens started before this one
        }
        lock.onPatternDetected(cells(2, 0, 2, 1, 2, 2, 1, 1));
        assertEquals("手势密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());

        lock.onPatternDetected(pattern);
        assertTrue(lock.isFinishing());
        Intent main = shadowOf(lock).getNextStartedActivity();
        assertNotNull("the right pattern opens the main screen", main);
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("screenLock", Context.MODE_PRIVATE)
                .getString("screenLockKey", null));
        assertEquals(userId, UserUtility_.getInstance_(lock).getUserEntity().getUserId());
    }

    @Test
    public void elevenTapsOnTheLogoOpenTheDebugScreenWhichEditsTheBasePaths() throws Exception {
        SoftwarSettingActivity_ settings = Robolectric.buildActivity(SoftwarSettingActivity_.class).setup().get();
        settings.findViewById(R.id.item_about).performClick();
        Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity_.class.getName(), aboutIntent.getComponent().getClassName());

        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class, aboutIntent).setup().get();
        for (int i = 0; i < 10; i++) {
            about.findViewById(R.id.img_logo).performClick();
        }
        assertNull("ten taps are not enough", shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.img_logo).performClick();
        Intent debugIntent = shadowOf(about).getNextStartedActivity();
        assertEquals(DebugActivity_.class.getName(), debugIntent.getComponent().getClassName());

        DebugActivity_ debug = Robolectric.buildActivity(DebugActivity_.class, debugIntent).setup().get();
        NetManager_ net = NetManager_.getInstance_(debug);
        assertEquals(mServer.baseUrl() + "/weitang/", debug.mEditDebugOldUrl.getText().toString());
        debug.mEditDebugNewUrl.setText("");
        debug.mActionBar.getNavRightLayout().performClick(); // 保存
        assertFalse("an empty path is refused", debug.isFinishing());
        assertEquals(mServer.baseUrl(), net.getBaseRequestNewPath());

        debug.mEditDebugOldUrl.setText("http://10.0.0.2:8080/weitang/");
        debug.mEditDebugNewUrl.setText("http://10.0.0.2:8081");
        debug.mActionBar.getNavRightLayout().performClick(); // 保存
        assertTrue(debug.isFinishing());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("http://10.0.0.2:8080/weitang/", net.getBaseRequestPath());
        assertEquals("http://10.0.0.2:8081", net.getBaseRequestNewPath());
    }
}
