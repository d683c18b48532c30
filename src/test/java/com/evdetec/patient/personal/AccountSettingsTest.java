/*
 * Drives the personal-info and settings screens under Robolectric against the fake backend in
 * mServer, after an SMS sign-in where a test needs one. Each test builds a screen, clicks its
 * views, and follows any started intent into the next screen by building that activity from the
 * intent. Each result is then checked in up to three places: the server's account store, the local
 * user entity and cookie store, and the toast or dialog shown last. Work that finishes off the
 * main thread is awaited with waitFor polls rather than checked at once.
 */
package com.evdetec.patient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evdetec.patient.TestScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import com.alnedex.common.cookie.CookieStoreManager_;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.view.ThemeInputView;
import com.alnedex.py.debug.activity.DebugActivity_;
import com.alnedex.picturemanager.MultiImageSelectorActivity;
import com.alnedex.py.personal.activity.ChangeMobileActivity_;
import com.alnedex.py.personal.activity.ChangeNickNameActivity_;
import com.alnedex.py.personal.activity.LockActivity_;
import com.alnedex.py.personal.activity.LockSetupActivity_;
import com.alnedex.py.personal.activity.UserInfoActivity_;
import com.alnedex.py.personal.view.LockPatternView;
import com.evdetec.patient.R;
import com.evdetec.patient.TestScreens;
import com.evdetec.patient.StartPageActivity_;
import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.access.ResetPasswordActivity_;
import com.evdetec.patient.access.ValidateCodeActivity_;
import com.evdetec.patient.personal.activity.AboutActivity_;
import com.evdetec.patient.personal.activity.SoftwarSettingActivity_;
import com.evdetec.patient.BackendTestBase;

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

/**
 * Personal info (nickname, logout) and the settings (toggles, the pattern lock set up
 * and checked at launch, About's hidden debug screen), as a signed-in user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends BackendTestBase {

    private static final String MOBILE = "13800138001";

    /** Signs in by SMS code through the fast login screens; returns the server's user id. */
    private long signIn() throws Exception {
        // Delegates to the shared sign-in helper, so the session and local user are in place
        // before any screen that needs a login is built.
        return TestScreens.signIn(mServer, MOBILE).id;
    }

    /**
     * Polls until the activity has queued a started intent, then returns it. The intent is carried
     * out through a one-element array because a lambda can only capture effectively final locals.
     * If waitFor gives up, null is returned, and the callers assert against that.
     */
    private static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is stored as it is
        // read rather than fetched a second time.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    // ------------------------------------------------------------------ personal info

    @Test
    public void theNicknameIsSavedOnTheServerAndAnEmptyOneIsRefused() throws Exception {
        long userId = signIn();
        UserInfoActivity_ info = Robolectric.buildActivity(UserInfoActivity_.class).setup().get();
        info.findViewById(R.id.mItemNickName).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(ChangeNickNameActivity_.class.getName(), open.getComponent().getClassName());

        // The nickname screen is built from the intent the info screen started, so it gets
        // whatever extras that click put on it.
        ChangeNickNameActivity_ screen = Robolectric.buildActivity(ChangeNickNameActivity_.class, open).setup().get();
        EditText edit = (EditText) screen.findViewById(R.id.mEditNickName);
        edit.setText("");
        // The action bar's right item is the save action; with empty text the screen must stay
        // open.
        screen.mActionBar.getNavRightLayout().performClick(); // 保存
        assertFalse("an empty nickname is not saved", screen.isFinishing());

        edit.setText("小糖");
        screen.mActionBar.getNavRightLayout().performClick(); // 保存
        // Saving goes through the server first, so the test waits for the screen to finish instead
        // of asserting straight after the click.
        assertTrue("the screen closes once saved", waitFor(screen::isFinishing));
        // The store is held locked across the lookup and field read, so the whole read happens
        // under the store's monitor.
        synchronized (mServer.store()) {
            assertEquals("小糖", mServer.store().accountByMobile(MOBILE).profile.get("name"));
        }
        // The local user entity must carry the new name too, and the id checks that it is still
        // the signed-in user's entity.
        assertEquals("小糖", UserUtility_.getInstance_(screen).getUserEntity().name);
        assertEquals(userId, UserUtility_.getInstance_(screen).getUserEntity().getUserId());
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() throws Exception {
        signIn();
        UserInfoActivity_ info = Robolectric.buildActivity(UserInfoActivity_.class).setup().get();
        // Signing in must have left an access id in the cookie store; the last assertion checks
        // that logout clears it.
        assertFalse(TextUtils.isEmpty(CookieStoreManager_.getInstance_(info).getAccessId()));
        // Waits for the profile fetch to fill the local user's mobile, so logout is tested on a
        // fully loaded user.
        assertTrue("the profile is fetched", waitFor(() -> MOBILE.equals(UserUtility_.getInstance_(info).getUserEntity().getMobile())));
        info.findViewById(R.id.mBtnOutLogin).performClick();
        // The confirmation is the dialog shown last; nothing is logged out until its OK button is
        // clicked.
        DialogExt confirm = (DialogExt) ShadowDialog.getLatestDialog();
        assertNotNull("logout asks first", confirm);
        confirm.getOKBtn().performClick();

        // Logout may start the login screen after asynchronous work, so the started intent is
        // awaited rather than read at once.
        Intent login = nextStarted(info);
        assertNotNull(login);
        assertEquals(FastLoginActivity_.class.getName(), login.getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertFalse(UserUtility_.getInstance_(info).isLogin());
        assertTrue(TextUtils.isEmpty(CookieStoreManager_.getInstance_(info).getAccessId()));
    }

    @Test
    public void theAvatarIsUploadedAndShown() throws Exception {
        signIn();
        UserInfoActivity_ info = Robolectric.buildActivity(UserInfoActivity_.class).setup().get();
        assertTrue("the profile is fetched", waitFor(() -> MOBILE.equals(UserUtility_.getInstance_(info).getUserEntity().getMobile())));
        info.findViewById(R.id.lyt_user_avater).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());

        // A four-byte file in the app cache starting with the PNG signature bytes is enough for
        // the upload path; it is not a full image.
        File picture = new File(info.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList(picture.getPath()));
        // Hands the picker's result back as if the user chose the file, with the chosen paths
        // under the "identity_filepath" extra the screen reads.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("identity_filepath", chosen));
        // The upload completes asynchronously; once the local avatar field is set, it must match
        // the address the server stored.
        assertTrue("the upload's address is kept", waitFor(() -> !TextUtils.isEmpty(UserUtility_.getInstance_(info).getUserEntity().avatar)));
        synchronized (mServer.store()) {
            assertEquals(UserUtility_.getInstance_(info).getUserEntity().avatar,
                    mServer.store().accountByMobile(MOBILE).profile.get("avatar"));
        }
    }

    @Test
    public void theMobileIsChangedWithTheCodeSentToTheNewNumber() throws Exception {
        signIn();
        UserInfoActivity_ info = Robolectric.buildActivity(UserInfoActivity_.class).setup().get();
        assertTrue("the profile with the number is fetched",
                waitFor(() -> MOBILE.equals(UserUtility_.getInstance_(info).getUserEntity().getMobile())));
        info.findViewById(R.id.mItemPhone).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        ChangeMobileActivity_ screen = Robolectric.buildActivity(ChangeMobileActivity_.class, open).setup().get();
        EditText tel = (EditText) screen.findViewById(R.id.mCleanTel);
        // The change screen opens prefilled with the current number taken from the fetched
        // profile.
        assertEquals(MOBILE, tel.getText().toString());

        String newMobile = "13900139000";
        tel.setText(newMobile);
        screen.findViewById(R.id.mEffectBtnSms).performClick();
        // The code request is asynchronous, so the test waits for the success toast before going
        // on.
        assertTrue("the server sent a code", waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
        // Submitting with the code field empty is refused with a toast and no request.
        screen.mActionBar.getNavRightLayout().performClick(); // 提交, no code yet
        assertEquals("验证码未填写", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.mCleanCode)).setText(mServer.lastSmsCode(newMobile));
        screen.mActionBar.getNavRightLayout().performClick();
        assertTrue(waitFor(screen::isFinishing));
        assertEquals("修改手机号码成功", ShadowToast.getTextOfLatestToast());
        synchronized (mServer.store()) {
            // The account is now found under the new number, which shows the server moved it
            // rather than only the local copy.
            assertEquals(newMobile, mServer.store().accountByMobile(newMobile).profile.get("mobile"));
        }
        assertEquals(newMobile, UserUtility_.getInstance_(screen).getUserEntity().getMobile());
    }

    /** The login password set in personal info, then the password login with it; a wrong one is refused. */
    @Test
    public void theLoginPasswordIsSetWithACodeAndThenSignsIn() throws Exception {
        signIn();
        UserInfoActivity_ info = Robolectric.buildActivity(UserInfoActivity_.class).setup().get();
        assertTrue("the profile with the number is fetched",
                waitFor(() -> MOBILE.equals(UserUtility_.getInstance_(info).getUserEntity().getMobile())));
        info.findViewById(R.id.mItemChangePassword).performClick();
        // The change-password item starts an intent that the package manager resolves to the fast
        // login screen, so it is checked by resolution rather than by its component.
        Intent byAction = shadowOf(info).getNextStartedActivity();
        assertEquals(FastLoginActivity_.class.getName(),
                info.getPackageManager().resolveActivity(byAction, 0).activityInfo.name);

        // The intent is given an explicit class so Robolectric can build the activity from it.
        FastLoginActivity_ number = Robolectric.buildActivity(FastLoginActivity_.class,
                byAction.setClassName(info, FastLoginActivity_.class.getName())).setup().get();
        // The number field comes prefilled with the user's number, so next can be clicked without
        // typing.
        number.findViewById(R.id.mBtnNext).performClick(); // the user's number is filled in
        ValidateCodeActivity_ code = Robolectric.buildActivity(ValidateCodeActivity_.class,
                shadowOf(number).getNextStartedActivity()).setup().get();
        // The SMS button turning disabled marks that a code was requested.
        assertTrue(waitFor(() -> !code.findViewById(R.id.mBtnGetSMS).isEnabled()));
        // Drains the queue of intents started while the screen set up, so the later null check
        // sees only what the wrong code causes.
        while (shadowOf(code).getNextStartedActivity() != null) {
            // the screens started before this one
        }
        // a wrong code is refused, and next can be tapped again
        String sent = mServer.lastSmsCode(MOBILE);
        ((ThemeInputView) code.findViewById(R.id.mThemeInputValidateCode)).getEditTextView().setText(sent.equals("000000") ? "111111" : "000000");
        code.findViewById(R.id.mBtnNext).performClick();
        assertTrue(waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue("next is enabled again", waitFor(() -> code.findViewById(R.id.mBtnNext).isEnabled()));
        // A refused code must not move on to the password screen.
        assertNull(shadowOf(code).getNextStartedActivity());
        ((ThemeInputView) code.findViewById(R.id.mThemeInputValidateCode)).getEditTextView().setText(sent);
        code.findViewById(R.id.mBtnNext).performClick();
        // With the right code the reset screen is started, possibly after the server replies, so
        // the intent is awaited.
        Intent reset = nextStarted(code);
        assertEquals(ResetPasswordActivity_.class.getName(), reset.getComponent().getClassName());

        ResetPasswordActivity_ password = Robolectric.buildActivity(ResetPasswordActivity_.class, reset).setup().get();
        ((ThemeInputView) password.findViewById(R.id.mThemeInputPassword)).getEditTextView().setText("tang2026");
        password.findViewById(R.id.mBtnSure).performClick();
        assertTrue(waitFor(password::isFinishing));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((ThemeInputView) login.findViewById(R.id.mThemeInputPhone)).getEditTextView().setText(MOBILE);
        ((ThemeInputView) login.findViewById(R.id.mThemeInputPassword)).getEditTextView().setText("tang2025");
        login.findViewById(R.id.mBtnLogin).performClick();
        assertTrue(waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());

        ((ThemeInputView) login.findViewById(R.id.mThemeInputPassword)).getEditTextView().setText("tang2026");
        login.findViewById(R.id.mBtnLogin).performClick();
        // The right password starts the main screen and leaves an access id behind.
        Intent main = nextStarted(login);
        assertNotNull("the password signs in", main);
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertFalse(TextUtils.isEmpty(CookieStoreManager_.getInstance_(login).getAccessId()));
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void theTogglesAreStored() {
        SoftwarSettingActivity_ settings = Robolectric.buildActivity(SoftwarSettingActivity_.class).setup().get();
        UISwitchButton article = (UISwitchButton) settings.findViewById(R.id.switch_article);
        UISwitchButton steps = (UISwitchButton) settings.findViewById(R.id.switch_notification);
        // Article notices are on before any change, so turning them off is a real change of state.
        assertTrue("article notices start on", article.isChecked());
        article.setChecked(false);
        steps.setChecked(false);
        // Each read passes the opposite of the expected value as its default: a key that was never
        // written would return that default and fail the check, so passing proves the switch wrote
        // false.
        assertFalse(CommonUtility.SharedPreferencesUtility.getSharedPreferences(settings).getBoolean("PREFKEY_ARTICLE", true));
        assertFalse(CommonUtility.SharedPreferencesUtility.getSharedPreferences(settings).getBoolean("PREFKEY_JIBUQI", true));
        article.setChecked(true);
        assertTrue(CommonUtility.SharedPreferencesUtility.getSharedPreferences(settings).getBoolean("PREFKEY_ARTICLE", false));
        // Turning article notices back on shows a confirmation toast as well as writing the key.
        assertEquals("文章通知已打开.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A 2048-byte file puts something in the cache folder, so an empty folder afterwards
        // proves the clear deleted it.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "page.html"))) {
            out.write(new byte[2048]);
        }
        SoftwarSettingActivity_ settings = Robolectric.buildActivity(SoftwarSettingActivity_.class).setup().get();
        settings.findViewById(R.id.mItemClearCache).performClick();
        DialogExt confirm = (DialogExt) ShadowDialog.getLatestDialog();
        assertEquals("是否清空缓存？", ((android.widget.TextView) confirm.findViewById(R.id.text_dialog_message)).getText().toString());
        confirm.getOKBtn().performClick();
        // After OK the cache folder must hold no entries at all.
        assertEquals(0, app.getCacheDir().list().length);

        // With the folder already empty, a second tap gives the toast that the cache is already
        // cleared.
        settings.findViewById(R.id.mItemClearCache).performClick();
        assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Turns row and column pairs into lattice cells, so cells(0, 0, 0, 1) gives the cells at (0,0)
     * and (0,1). An odd trailing number is dropped by the integer division. The list is
     * fixed-size, as Arrays.asList returns.
     */
    private static List<LockPatternView.Cell> cells(int... rowCol) {
        LockPatternView.Cell[] cells = new LockPatternView.Cell[rowCol.length / 2];
        for (int i = 0; i < cells.length; i++) {
            // Element 2i is the row and 2i+1 the column of cell i.
            cells[i] = LockPatternView.Cell.of(rowCol[2 * i], rowCol[2 * i + 1]);
        }
        return Arrays.asList(cells);
    }

    @Test
    public void thePatternLockIsSetUpThenCheckedAtLaunch() throws Exception {
        long userId = signIn();
        SoftwarSettingActivity_ settings = Robolectric.buildActivity(SoftwarSettingActivity_.class).setup().get();
        ((UISwitchButton) settings.findViewById(R.id.switch_gesture)).setChecked(true);
        // Turning the gesture switch on with no stored pattern opens the lock setup instead of
        // storing anything.
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockSetupActivity_.class.getName(), open.getComponent().getClassName());

        // The pattern is drawn on the view: the screen is the view's listener.
        LockSetupActivity_ setup = Robolectric.buildActivity(LockSetupActivity_.class, open).setup().get();
        // Five cells: along the top row, then down the right column.
        List<LockPatternView.Cell> pattern = cells(0, 0, 0, 1, 0, 2, 1, 2, 2, 2);
        // Three cells are below the four-cell minimum and are refused with a toast.
        setup.onPatternDetected(cells(0, 0, 0, 1, 0, 2));
        assertEquals("至少连接4个点，请重试", ShadowToast.getTextOfLatestToast());
        // The setup needs the pattern twice: drawn, confirmed with the right button, then drawn
        // again and confirmed.
        setup.onPatternDetected(pattern);
        setup.findViewById(R.id.mRightButton).performClick(); // 继续
        setup.onPatternDetected(pattern);                     // drawn again
        setup.findViewById(R.id.mRightButton).performClick(); // 确定
        assertTrue(setup.isFinishing());
        // Runs the main-looper work the finished setup left, so the settings switch can reflect
        // the stored pattern.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the switch follows the stored pattern",
                ((UISwitchButton) settings.findViewById(R.id.switch_gesture)).isChecked());
        // Drains the intents the settings screen started, such as the setup it opened.
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // the screens started before
        }
        // A fresh settings screen reads the stored pattern at start, so its switch is on and it
        // starts no setup.
        SoftwarSettingActivity_ again = Robolectric.buildActivity(SoftwarSettingActivity_.class).setup().get();
        assertTrue(((UISwitchButton) again.findViewById(R.id.switch_gesture)).isChecked());
        assertNull("reopened, the settings open no lock setup", shadowOf(again).getNextStartedActivity());

        // At launch the lock screen comes first.
        Activity launcher = Robolectric.buildActivity(StartPageActivity_.class).setup().get();
        // Advances the main looper clock by 100 ms so the start page's posted work runs and starts
        // its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent lockIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LockActivity_.class.getName(), lockIntent.getComponent().getClassName());

        LockActivity_ lock = Robolectric.buildActivity(LockActivity_.class, lockIntent).setup().get();
        // Drains the intents the lock screen started while setting up, so the later null check
        // sees only what a wrong pattern causes.
        while (shadowOf(lock).getNextStartedActivity() != null) {
            // the screens started before this one
        }
        // A different four-cell pattern (bottom row plus the centre) is refused and the screen
        // stays open.
        lock.onPatternDetected(cells(2, 0, 2, 1, 2, 2, 1, 1));
        assertEquals("手势密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
        // a forgotten pattern: the password login, which clears the lock
        ViewGroup column = (ViewGroup) lock.findViewById(R.id.mLockPatternView).getParent();
        column.getChildAt(column.indexOfChild(lock.findViewById(R.id.mLockPatternView)) + 1).performClick();
        Intent forgot = shadowOf(lock).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), forgot.getComponent().getClassName());
        // The login started from here is flagged to clear the local lock password.
        assertTrue(forgot.getBooleanExtra("mIsClearLocalPwd", false));

        // From here, starting an activity the manifest does not declare throws, so the main
        // screen's intent must really resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device: an undeclared action throws
        lock.onPatternDetected(pattern);
        assertTrue(lock.isFinishing());
        Intent main = shadowOf(lock).getNextStartedActivity();
        // The intent may not name a component, so it is checked by resolving it to an activity.
        assertEquals("the right pattern opens the main screen", MainActivity_.class.getName(),
                lock.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        // The pattern is kept under "screenLockKey" in the "screenLock" preferences, and the right
        // pattern must leave it set.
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
        // Ten taps must not open anything; the eleventh must open the debug screen.
        for (int i = 0; i < 10; i++) {
            about.findViewById(R.id.img_logo).performClick();
        }
        assertNull("ten taps are not enough", shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.img_logo).performClick();
        Intent debugIntent = shadowOf(about).getNextStartedActivity();
        assertEquals(DebugActivity_.class.getName(), debugIntent.getComponent().getClassName());

        DebugActivity_ debug = Robolectric.buildActivity(DebugActivity_.class, debugIntent).setup().get();
        NetManager_ net = NetManager_.getInstance_(debug);
        // The old-path field is prefilled with the server base followed by "/weitang/".
        assertEquals(mServer.baseUrl() + "/weitang/", debug.mEditDebugOldUrl.getText().toString());
        debug.mEditDebugNewUrl.setText("");
        debug.mActionBar.getNavRightLayout().performClick(); // 保存
        // With an empty new path the save is refused, and the network manager's new path keeps the
        // server base.
        assertFalse("an empty path is refused", debug.isFinishing());
        assertEquals(mServer.baseUrl(), net.getBaseRequestNewPath());

        debug.mEditDebugOldUrl.setText("http://10.0.0.2:8080/weitang/");
        debug.mEditDebugNewUrl.setText("http://10.0.0.2:8081");
        debug.mActionBar.getNavRightLayout().performClick(); // 保存
        assertTrue(debug.isFinishing());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // A valid save stores both fields in the network manager exactly as typed and closes the
        // screen.
        assertEquals("http://10.0.0.2:8080/weitang/", net.getBaseRequestPath());
        assertEquals("http://10.0.0.2:8081", net.getBaseRequestNewPath());
    }
}
