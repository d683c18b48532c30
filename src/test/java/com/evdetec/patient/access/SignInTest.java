package com.evdetec.patient.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.alnedex.common.cookie.CookieStoreManager_;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.view.ThemeInputView;
import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Job 2, fast login by SMS code: the phone number typed on the fast login screen, the code the
 * server sent typed on the code screen, then the next screen with the user stored; a wrong code
 * is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String MOBILE = "13800138000";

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
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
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

    /** Types the number on the fast login screen, taps next and opens the code screen it starts. */
    private ValidateCodeActivity_ openCodeScreen() throws Exception {
        FastLoginActivity_ login = Robolectric.buildActivity(FastLoginActivity_.class).setup().get();
        ((ThemeInputView) login.findViewById(R.id.mThemeInputTelephone)).getEditTextView().setText(MOBILE);
        login.findViewById(R.id.mBtnNext).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("next opens the code screen", next);
        assertEquals(ValidateCodeActivity_.class.getName(), next.getComponent().getClassName());
        ValidateCodeActivity_ code = Robolectric.buildActivity(ValidateCodeActivity_.class, next).setup().get();
        // The countdown on the resend button starts once the server has sent the code.
        assertTrue("the server sent a code", waitFor(() -> !code.findViewById(R.id.mBtnGetSMS).isEnabled()));
        assertNotNull(mServer.lastSmsCode(MOBILE));
        return code;
    }

    private static void typeCodeAndSubmit(Activity screen, String code) {
        ((ThemeInputView) screen.findViewById(R.id.mThemeInputValidateCode)).getEditTextView().setText(code);
        screen.findViewById(R.id.mBtnNext).performClick();
    }

    @Test
    public void theSentCodeSignsInANewUserAndOpensTheInviteScreen() throws Exception {
        ValidateCodeActivity_ screen = openCodeScreen();
        typeCodeAndSubmit(screen, mServer.lastSmsCode(MOBILE));

        final Intent[] next = new Intent[1];
        assertTrue("the login opens the next screen", waitFor(() -> {
            next[0] = shadowOf(screen).getNextStartedActivity();
            return next[0] != null;
        }));
        assertEquals(InviteCodeActivity_.class.getName(), next[0].getComponent().getClassName());

        long userId = mServer.store().accountByMobile(MOBILE).id;
        assertEquals(userId, UserUtility_.getInstance_(screen).getUserEntity().getUserId());
        assertFalse(TextUtils.isEmpty(CookieStoreManager_.getInstance_(screen).getAccessId()));
        Robolectric.buildActivity(InviteCodeActivity_.class, next[0]).setup();
    }

    @Test
    public void aSecondLoginGoesToTheMainScreen() throws Exception {
        ValidateCodeActivity_ first = openCodeScreen();
        typeCodeAndSubmit(first, mServer.lastSmsCode(MOBILE));
        assertTrue(waitFor(() -> shadowOf(first).getNextStartedActivity() != null));

        ValidateCodeActivity_ again = openCodeScreen();
        typeCodeAndSubmit(again, mServer.lastSmsCode(MOBILE));
        final Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> {
            next[0] = shadowOf(again).getNextStartedActivity();
            return next[0] != null;
        }));
        assertEquals(MainActivity_.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        ValidateCodeActivity_ screen = openCodeScreen();
        String sent = mServer.lastSmsCode(MOBILE);
        typeCodeAndSubmit(screen, sent.equals("000000") ? "111111" : "000000");

        assertTrue("the refusal re-enables next", waitFor(() -> screen.findViewById(R.id.mBtnNext).isEnabled()));
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertNull("the code screen stays", shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertFalse(UserUtility_.getInstance_(screen).isLogin());
        assertTrue(TextUtils.isEmpty(CookieStoreManager_.getInstance_(screen).getAccessId()));
    }
}
