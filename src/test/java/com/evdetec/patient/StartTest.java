/*
 * Covers the launcher's routing, with no server for the first two tests and a server of its own
 * for the splash test. launchAndFollow builds the launcher, advances the looper 100 ms and returns
 * the first intent it started; each test then checks the target class. The splash test runs the
 * launcher twice. The first run queues the splash fetch service, which the test runs by hand. The
 * second run shows the stored splash and routes its click to a web page.
 */
package com.evdetec.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.access.GuideViewActivity_;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.SplashDao;
import com.alnedex.pd.service.SplashService_;
import com.alnedex.py.personal.activity.LockActivity_;
import com.alnedex.py.web.WebOperateActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/**
 * The launch: lock screen first when a pattern is stored, else the first-use guide, which
 * leads to fast login; the splash entries the server lists show on the next start, and a click on
 * one opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The launcher is built with no intent of its own; advancing 100 ms of looper time lets it
     * route before the queue is read.
     */
    private static Intent launchAndFollow() {
        Activity launcher = Robolectric.buildActivity(StartPageActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher routes to a screen", next);
        return next;
    }

    @Test
    public void aFreshInstallShowsTheGuideThenFastLogin() {
        Intent guide = launchAndFollow();
        assertEquals(GuideViewActivity_.class.getName(), guide.getComponent().getClassName());

        GuideViewActivity_ activity = Robolectric.buildActivity(GuideViewActivity_.class, guide).setup().get();
        activity.findViewById(R.id.effectBtn_login).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(FastLoginActivity_.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(FastLoginActivity_.class, login).setup();
    }

    @Test
    public void aStoredLockPatternOpensTheLockScreenFirst() {
        // commit writes synchronously, so the pattern is stored before the launcher reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("screenLock", Context.MODE_PRIVATE)
                .edit().putString("screenLockKey", "0124").commit();
        Intent lock = launchAndFollow();
        assertEquals(LockActivity_.class.getName(), lock.getComponent().getClassName());
    }

    @Test
    public void theServersSplashShowsOnTheNextStartAndOpensItsPage() throws Exception {
        // This class does not extend the base class, so the server is started here and stopped in
        // finally.
        BackendServer server = TestScreens.startServer();
        try {
            // The first start has no splash stored: it goes on at once and fetches the splashes.
            launchAndFollow();
            Intent fetch;
            // Other started services are skipped until the splash fetch appears; running out of
            // queued services fails the assertion.
            do {
                fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                assertNotNull("the launcher fetches the splashes", fetch);
            } while (!SplashService_.class.getName().equals(fetch.getComponent().getClassName()));
            // Robolectric does not run started services by itself, so the fetch is created and
            // given one start command by hand.
            Robolectric.buildIntentService(SplashService_.class, fetch).create().startCommand(0, 1);
            SplashDao splashes = ((PDApplication) RuntimeEnvironment.getApplication()).getDaoSession().getSplashDao();
            TestScreens.waitFor(() -> splashes.count() > 0);
            assertEquals(1, splashes.count());

            // A second launch now finds the stored splash and shows it; a click on it opens the
            // page and finishes the launcher.
            StartPageActivity_ launcher = Robolectric.buildActivity(StartPageActivity_.class).setup().get();
            View splash = launcher.findViewById(R.id.image_start);
            assertEquals(View.VISIBLE, splash.getVisibility());
            splash.performClick();
            Intent page = shadowOf(launcher).getNextStartedActivity();
            assertEquals(WebOperateActivity_.class.getName(), page.getComponent().getClassName());
            assertEquals("https://www.example.com/splash/1", page.getStringExtra("mUrl"));
            assertTrue(launcher.isFinishing());
        } finally {
            server.stop();
        }
    }
}
