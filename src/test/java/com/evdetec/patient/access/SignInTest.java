/*
 * Drives the SMS-code sign-in screen by screen under Robolectric against mServer, the server that
 * BackendTestBase provides. openCodeScreen types a number on FastLoginActivity_, clicks next and
 * builds ValidateCodeActivity_ from the intent that click started, then waits until the server has
 * issued a code. typeCodeAndSubmit types a code there and submits it. Each test reads the issued
 * code back with mServer.lastSmsCode and checks which screen starts next, what UserUtility_ and
 * CookieStoreManager_ hold, and what the server store recorded. Results arrive asynchronously, so
 * every check after a click polls through waitFor.
 */
package com.evdetec.patient.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evdetec.patient.TestScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import com.alnedex.common.cookie.CookieStoreManager_;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.view.ThemeInputView;
import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.access.register.activity.UserInfoComplete1Activity_;
import com.evdetec.patient.access.register.activity.UserInfoComplete2Activity_;
import com.evdetec.patient.access.register.activity.UserInfoComplete3Activity_;
import com.evdetec.patient.access.register.view.FamilyHistoryItemView;
import com.evdetec.patient.BackendTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Store;

/**
 * Fast login by SMS code: the phone number typed on the fast login screen, the code the
 * server sent typed on the code screen, then the next screen with the user stored; a wrong code
 * is refused. A new user then gives an invite code and answers the profile questions; the social
 * buttons answer through their stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends BackendTestBase {

    /**
     * The number used by every test except the invite test, which also signs in a second number so
     * that it can act as the referee.
     */
    private static final String MOBILE = "13800138000";

    /** Types the number on the fast login screen, taps next and opens the code screen it starts. */
    private ValidateCodeActivity_ openCodeScreen() throws Exception {
        return openCodeScreen(MOBILE);
    }

    /**
     * Works for any number. The returned screen is already set up, and the test fails here if the
     * click starts anything other than ValidateCodeActivity_ or if no code reaches the server
     * within waitFor's limit.
     */
    private ValidateCodeActivity_ openCodeScreen(String mobile) throws Exception {
        FastLoginActivity_ login = Robolectric.buildActivity(FastLoginActivity_.class).setup().get();
        ((ThemeInputView) login.findViewById(R.id.mThemeInputTelephone)).getEditTextView().setText(mobile);
        login.findViewById(R.id.mBtnNext).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call on
        // the same activity returns the next one or null.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("next opens the code screen", next);
        assertEquals(ValidateCodeActivity_.class.getName(), next.getComponent().getClassName());
        // Building the activity from the captured intent passes on whatever extras the login
        // screen put on it.
        ValidateCodeActivity_ code = Robolectric.buildActivity(ValidateCodeActivity_.class, next).setup().get();
        // The countdown on the resend button starts once the server has sent the code.
        assertTrue("the server sent a code", waitFor(() -> !code.findViewById(R.id.mBtnGetSMS).isEnabled()));
        // This per-number code is what the tests later type back on the code screen.
        assertNotNull(mServer.lastSmsCode(mobile));
        return code;
    }

    /**
     * Takes any Activity, but only the code screen has the two ids it looks up.
     */
    private static void typeCodeAndSubmit(Activity screen, String code) {
        ((ThemeInputView) screen.findViewById(R.id.mThemeInputValidateCode)).getEditTextView().setText(code);
        screen.findViewById(R.id.mBtnNext).performClick();
    }

    @Test
    public void theSentCodeSignsInANewUserAndOpensTheInviteScreen() throws Exception {
        ValidateCodeActivity_ screen = openCodeScreen();
        typeCodeAndSubmit(screen, mServer.lastSmsCode(MOBILE));

        // A one-element array lets the lambda hand out the intent it found, since a local captured
        // by a lambda must be effectively final.
        final Intent[] next = new Intent[1];
        assertTrue("the login opens the next screen", waitFor(() -> {
            next[0] = shadowOf(screen).getNextStartedActivity();
            return next[0] != null;
        }));
        assertEquals(InviteCodeActivity_.class.getName(), next[0].getComponent().getClassName());

        // The server created this account at the first login; its id matching the app's stored id
        // shows that the login answer was written to UserUtility_.
        long userId = mServer.store().accountByMobile(MOBILE).id;
        assertEquals(userId, UserUtility_.getInstance_(screen).getUserEntity().getUserId());
        assertFalse(TextUtils.isEmpty(CookieStoreManager_.getInstance_(screen).getAccessId()));
        // Only checks that the invite screen starts without error from the intent it was given.
        Robolectric.buildActivity(InviteCodeActivity_.class, next[0]).setup();
    }

    @Test
    public void aSecondLoginGoesToTheMainScreen() throws Exception {
        // The first login creates the account; its next-screen intent is waited for and dropped.
        ValidateCodeActivity_ first = openCodeScreen();
        typeCodeAndSubmit(first, mServer.lastSmsCode(MOBILE));
        assertTrue(waitFor(() -> shadowOf(first).getNextStartedActivity() != null));

        // A second code request for the same number; openCodeScreen waits for the new send, so
        // lastSmsCode returns the fresh code.
        ValidateCodeActivity_ again = openCodeScreen();
        typeCodeAndSubmit(again, mServer.lastSmsCode(MOBILE));
        final Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> {
            next[0] = shadowOf(again).getNextStartedActivity();
            return next[0] != null;
        }));
        // A known account goes straight to MainActivity_ instead of the invite screen.
        assertEquals(MainActivity_.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        ValidateCodeActivity_ screen = openCodeScreen();
        String sent = mServer.lastSmsCode(MOBILE);
        // Picks a six-digit code that cannot equal the sent one: if the server sent "000000",
        // "111111" is typed instead.
        typeCodeAndSubmit(screen, sent.equals("000000") ? "111111" : "000000");

        // Next becoming enabled again marks the end of the failed request; only after that are the
        // toast and the state checked.
        assertTrue("the refusal re-enables next", waitFor(() -> screen.findViewById(R.id.mBtnNext).isEnabled()));
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        // No screen started, the screen not finishing, no login and an empty access id together
        // show that the refusal left no session behind.
        assertNull("the code screen stays", shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertFalse(UserUtility_.getInstance_(screen).isLogin());
        assertTrue(TextUtils.isEmpty(CookieStoreManager_.getInstance_(screen).getAccessId()));
    }

    /**
     * The polling used in the tests above, made into a helper. It asserts instead of returning
     * null, so a screen that never opens fails the test.
     */
    private static Intent nextStarted(Activity screen) throws Exception {
        final Intent[] next = new Intent[1];
        assertTrue("the screen opens the next one", waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        return next[0];
    }

    @Test
    public void aNewUserGivesAnInviteCodeAndAnswersTheProfileQuestions() throws Exception {
        // Signs in another number first so an account exists whose id can be used as a valid
        // invite code.
        ValidateCodeActivity_ friend = openCodeScreen("13700137000");
        typeCodeAndSubmit(friend, mServer.lastSmsCode("13700137000"));
        // The referee's next screen is only consumed.
        nextStarted(friend);
        Store.Account referee = mServer.store().accountByMobile("13700137000");

        ValidateCodeActivity_ screen = openCodeScreen();
        typeCodeAndSubmit(screen, mServer.lastSmsCode(MOBILE));
        InviteCodeActivity_ invite = Robolectric.buildActivity(InviteCodeActivity_.class, nextStarted(screen)).setup().get();
        ((ThemeInputView) invite.findViewById(R.id.mThemeInputInviteCode)).getEditTextView().setText("12345678");
        invite.findViewById(R.id.mBtnNext).performClick();
        assertEquals("邀请码不正确", ShadowToast.getTextOfLatestToast());
        ((ThemeInputView) invite.findViewById(R.id.mThemeInputInviteCode)).getEditTextView().setText(String.valueOf(referee.id));
        invite.findViewById(R.id.mBtnNext).performClick();

        UserInfoComplete1Activity_ name = Robolectric.buildActivity(UserInfoComplete1Activity_.class, nextStarted(invite)).setup().get();
        // Once the code is accepted, the server has recorded the referee on the new account.
        assertEquals(Long.valueOf(referee.id), mServer.store().accountByMobile(MOBILE).refereeId);
        // Next with an empty name stops on the name-required toast.
        name.findViewById(R.id.mBtnNext).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.mEditNickname)).setText("王糖糖");
        // Choosing the female option is what makes the stored gender "2" below.
        name.findViewById(R.id.mCheckFemale).performClick();
        name.findViewById(R.id.mBtnNext).performClick();

        UserInfoComplete2Activity_ type = Robolectric.buildActivity(UserInfoComplete2Activity_.class, nextStarted(name)).setup().get();
        // The type screen is submitted with its preselected choice; the final check compares
        // against whatever the app stored, not against a fixed number.
        type.findViewById(R.id.mBtnNext).performClick();

        UserInfoComplete3Activity_ family = Robolectric.buildActivity(UserInfoComplete3Activity_.class, nextStarted(type)).setup().get();
        ((FamilyHistoryItemView) family.findViewById(R.id.mFamilyHistoryItemView1)).findViewById(R.id.mLayoutItem).performClick();
        ((FamilyHistoryItemView) family.findViewById(R.id.mFamilyHistoryItemView3)).findViewById(R.id.mLayoutItem).performClick();
        family.findViewById(R.id.mBtnNext).performClick();
        assertEquals(MainActivity_.class.getName(), nextStarted(family).getComponent().getClassName());

        int diabetesType = UserUtility_.getInstance_(family).getUserEntity().getDiabetesTypeByInt();
        // Holding the store's lock keeps the four reads consistent while the server may still be
        // writing.
        synchronized (mServer.store()) {
            Map<String, Object> profile = mServer.store().accountByMobile(MOBILE).profile;
            assertEquals("王糖糖", profile.get("name"));
            // gender and diabetesType are compared through Store.text; name and familyDiabetes are
            // compared exactly as stored.
            assertEquals("2", Store.text(profile.get("gender")));
            assertEquals(String.valueOf(diabetesType), Store.text(profile.get("diabetesType")));
            assertEquals("1|4", profile.get("familyDiabetes"));
        }
    }

    @Test
    public void theSocialButtonsAnswerThatTheClientIsMissing() {
        // In the test environment neither social client is installed, so each button only shows a
        // toast.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.imgbtn_login_weixin).performClick();
        assertEquals("您没有安装“微信”客户端，请使用其他登陆方式", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.imgbtn_login_qq).performClick();
        assertEquals("您没有安装“QQ”客户端，请使用其他登陆方式", ShadowToast.getTextOfLatestToast());
        // Neither click starts a screen or signs anyone in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserUtility_.getInstance_(login).isLogin());
    }
}
