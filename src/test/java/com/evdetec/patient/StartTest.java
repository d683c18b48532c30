package com.evdetec.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.access.GuideViewActivity_;
import com.alnedex.py.personal.activity.LockActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The launcher's routing: lock screen first when a pattern is stored, else the first-use guide,
 * which leads to fast login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
        RuntimeEnvironment.getApplication().getSharedPreferences("screenLock", Context.MODE_PRIVATE)
                .edit().putString("screenLockKey", "0124").commit();
        Intent lock = launchAndFollow();
        assertEquals(LockActivity_.class.getName(), lock.getComponent().getClassName());
    }
}
