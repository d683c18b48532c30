package com.evdetec.patient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.pd.sync.event.EventTypeSync;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.view.ThemeInputView;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.access.ValidateCodeActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;
import de.greenrobot.event.EventBus;

/**
 * What the job tests share: the backend the app talks to, waiting for the app's answers, and
 * signing in as a user does.
 */
public final class TestScreens {

    private TestScreens() {
    }

    /** Starts the backend on a free port and points both request paths of the app at it. */
    public static BackendServer startServer() {
        BackendServer server = BackendServer.start(0);
        NetManager_ netManager = NetManager_.getInstance_(RuntimeEnvironment.getApplication());
        netManager.setBaseRequestPath(server.baseUrl() + "/weitang/");
        netManager.setBaseRequestNewPath(server.baseUrl());
        return server;
    }

    /** Lets background work and the server's answers come back (about 0.45 s). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until the condition holds or about 10 s have passed. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /** The first view of the type in the tree, the root included, or null. */
    public static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs in by SMS code through the fast login screens; returns the server's account. */
    public static Store.Account signIn(BackendServer server, String mobile) throws Exception {
        return signIn(server, mobile, new ArrayList<ActivityController<?>>());
    }

    /** The same, adding the two screens it opens to opened (for a test that destroys them after). */
    public static Store.Account signIn(BackendServer server, String mobile, List<ActivityController<?>> opened) throws Exception {
        ActivityController<FastLoginActivity_> loginScreen = Robolectric.buildActivity(FastLoginActivity_.class).setup();
        opened.add(loginScreen);
        FastLoginActivity_ login = loginScreen.get();
        ((ThemeInputView) login.findViewById(R.id.mThemeInputTelephone)).getEditTextView().setText(mobile);
        login.findViewById(R.id.mBtnNext).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityController<ValidateCodeActivity_> codeScreen = Robolectric.buildActivity(ValidateCodeActivity_.class, next).setup();
        opened.add(codeScreen);
        ValidateCodeActivity_ code = codeScreen.get();
        assertTrue("the server sent a code", waitFor(() -> server.lastSmsCode(mobile) != null));
        ((ThemeInputView) code.findViewById(R.id.mThemeInputValidateCode)).getEditTextView().setText(server.lastSmsCode(mobile));
        SyncFinished synced = new SyncFinished();
        EventBus.getDefault().register(synced);
        try {
            code.findViewById(R.id.mBtnNext).performClick();
            assertTrue("signed in", waitFor(() -> {
                synchronized (server.store()) {
                    Store.Account account = server.store().accountByMobile(mobile);
                    return account != null && UserUtility_.getInstance_(code).getUserEntity().getUserId() == account.id;
                }
            }));
            assertTrue("the sync the sign-in starts finished", waitFor(() -> synced.mDone));
        } finally {
            EventBus.getDefault().unregister(synced);
        }
        synchronized (server.store()) {
            return server.store().accountByMobile(mobile);
        }
    }

    /** Hears the end of the whole sync (the one a sign-in starts). */
    public static final class SyncFinished {
        volatile boolean mDone;

        public void onEvent(EventTypeSync event) {
            if (event.getType() == EventTypeSync.TYPE_ALL) {
                mDone = true;
            }
        }
    }
}
