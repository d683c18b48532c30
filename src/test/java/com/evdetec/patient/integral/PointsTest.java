/*
 * Drives the points features end to end on a signed-in screen: the daily sign-in from the home
 * tab, the task page with its linked task screens, and the points history. Results are checked on
 * the app's screens and on the backend `Store`. Every store read takes the store's monitor first,
 * so it does not interleave with other code that locks the same object. The second test covers a
 * repeated sign-in on one day: the task page stays quiet, and the server refuses a direct call
 * once the locally kept sign-in time is cleared.
 */
package com.evdetec.patient.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.api.ICreditsService;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.user.utility.UserUtility_;
import com.evdetec.patient.R;
import com.evdetec.patient.SignedInScreenTest;
import com.evdetec.patient.activities.pedometer.activity.LuckyPedometerActivity_;
import com.evdetec.patient.integral.activity.IntegralExchangeSingleActivity_;
import com.evdetec.patient.integral.activity.MyIntegralActivity_;
import com.evdetec.patient.integral.entity.Integral;
import com.evdetec.patient.mainpage.activity.IntegralTaskActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * Points: the daily sign-in from the home tab's sign-in icon (once a day), the task
 * descriptions the task page links to, and the points history.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends SignedInScreenTest {

    /**
     * Looks up the account while holding the store's monitor; only the lookup is guarded, so
     * fields read from the returned account afterwards are read without the lock.
     */
    private Store.Account account(String mobile) {
        synchronized (mServer.store()) {
            return mServer.store().accountByMobile(mobile);
        }
    }

    /**
     * Called from inside `waitFor` conditions; it re-enters the same monitor through `account`,
     * which Java allows because intrinsic locks are reentrant.
     */
    private int credits(String mobile) {
        synchronized (mServer.store()) {
            return account(mobile).credits;
        }
    }

    /**
     * Depth-first search for the first `WebView`, taking children in index order; returns null
     * when the subtree holds none.
     */
    private static WebView systemWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = systemWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The task page follows a link, as a tap in its web page does. */
    private static void followLink(Activity page, String url) {
        WebView web = systemWebView(page.getWindow().getDecorView());
        // `shouldOverrideUrlLoading` returning true means the page's client handles the URL itself
        // instead of loading it, which is what a tapped task link needs in order to open an app
        // screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theDailySignInFromTheHomeTabTheTasksAndTheHistory() throws Exception {
        String mobile = "13800138026";
        signIn(mobile);
        Activity home = openHomeTab();
        // Before any sign-in today the tips container over the home tab is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.mFrameTipsContainer).getVisibility());
        home.findViewById(R.id.mImageSignIn).performClick();
        IntegralTaskActivity_ tasks = openNext(home, IntegralTaskActivity_.class);
        // One sign-in is worth 5 credits, so reaching exactly 5 proves the server recorded this
        // tap and no other.
        assertTrue("signed in on the server", waitFor(() -> credits(mobile) == 5));
        synchronized (mServer.store()) {
            assertEquals(1, account(mobile).signDays.size());
        }
        // The task page adds a single child to `mLayoutExtend` once the sign-in is done, and its
        // text is "已签到" (signed in).
        assertTrue(waitFor(() -> tasks.mLayoutExtend.getChildCount() == 1));
        assertEquals("已签到", ((TextView) tasks.mLayoutExtend.getChildAt(0)).getText().toString());

        // the page's daily sign-in task
        followLink(tasks, "alnedex://dailysign/1");
        // The dailysign link opens the single-task screen, which already knows today's sign-in:
        // its button reads as obtained and is disabled, and the totals read 1 consecutive day and
        // 1 day in all.
        IntegralExchangeSingleActivity_ daily = openNext(tasks, IntegralExchangeSingleActivity_.class);
        assertTrue(waitFor(() -> "已获取".equals(text(daily, R.id.effectBtn_obtain))));
        assertFalse(daily.findViewById(R.id.effectBtn_obtain).isEnabled());
        assertTrue(waitFor(() -> "连续签到1天,累计签到1天".equals(text(daily, R.id.text_is_completed))));
        assertEquals("每日签到", text(daily, R.id.text_name));

        // the 5000 steps task, not done yet: its button opens the walking challenge
        Integral walk = new Integral();
        // Only id and type are set here; the screen fills in the name itself, which is why the
        // name is waited for rather than read at once.
        walk.id = 8;
        walk.type = 7;
        IntegralExchangeSingleActivity_ steps = open(IntegralExchangeSingleActivity_.class,
                IntegralExchangeSingleActivity_.intent(tasks).mIntegral(walk).get());
        assertTrue(waitFor(() -> "走满5000步".equals(text(steps, R.id.text_name))));
        assertEquals("未获取", text(steps, R.id.text_is_completed));
        // A task that is not done yet turns its button into a shortcut to the pedometer challenge.
        steps.findViewById(R.id.effectBtn_obtain).performClick();
        assertEquals(LuckyPedometerActivity_.class.getName(), nextStarted(steps).getComponent().getClassName());

        // the history
        MyIntegralActivity_ history = open(MyIntegralActivity_.class);
        assertTrue(waitFor(() -> history.mDataSource.size() == 1));
        // The history screen is laid out before its total text is read, so its views hold their
        // bound values.
        layOut(history);
        // The total of 5 equals the single sign-in entry asserted below, with an amount of 5 and
        // the daily sign-in description.
        assertTrue(waitFor(() -> "5".equals(text(history, R.id.text_integral_total))));
        assertEquals("每日签到", history.mDataSource.get(0).getDescription());
        assertEquals(5, history.mDataSource.get(0).getAmount());
    }

    @Test
    public void aSecondSignInTheSameDayIsRefused() throws Exception {
        String mobile = "13800138027";
        signIn(mobile);
        // signing in on the task description
        Integral daily = new Integral();
        // The task with id 1 and type 3 is the daily sign-in task; opened unsigned, its button
        // offers to sign in now and its status reads not signed in.
        daily.id = 1;
        daily.type = 3;
        IntegralExchangeSingleActivity_ screen = open(IntegralExchangeSingleActivity_.class,
                IntegralExchangeSingleActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).mIntegral(daily).get());
        assertTrue(waitFor(() -> "立即签到".equals(text(screen, R.id.effectBtn_obtain))));
        assertEquals("未签到", text(screen, R.id.text_is_completed));
        screen.findViewById(R.id.effectBtn_obtain).performClick();
        assertTrue(waitFor(() -> "已获取".equals(text(screen, R.id.effectBtn_obtain))));
        // After the tap the button shows obtained and is disabled, so a second tap on this screen
        // cannot reach the server.
        assertFalse(screen.findViewById(R.id.effectBtn_obtain).isEnabled());
        assertEquals(5, credits(mobile));

        // the task page the same day asks no more
        IntegralTaskActivity_ tasks = open(IntegralTaskActivity_.class);
        // The task page shows the done marker without signing in again; credits are checked as
        // still 5 at the end of the test.
        assertTrue(waitFor(() -> tasks.mLayoutExtend.getChildCount() == 1));

        // from another phone (no sign-in time kept here) the server refuses
        String userId = UserUtility_.getInstance_(screen).getUserEntity().getUserIdStr();
        // Removes the preference keyed by the user id, which the existing comment says holds the
        // local sign-in time, so the next task page behaves like a fresh phone.
        CommonUtility.SharedPreferencesUtility.getSharedPreferences(screen).edit().remove(userId).commit();
        IntegralTaskActivity_ again = open(IntegralTaskActivity_.class);
        // The service call is made directly and blocks for the first result, so the server's
        // refusal can be checked before the page shows anything.
        JSONObject refused = ServiceManager.createService(again, ICreditsService.class).signIn().toBlocking().first();
        assertEquals("-1001", RequestInterceptor.getRespCode(refused));
        // The page's own sign-in attempt is asynchronous and nothing becomes true when it ends, so
        // the test waits a fixed 50 × 20 ms, about one second, before checking that no marker
        // appeared.
        for (int i = 0; i < 50; i++) {
            waitFor(() -> true);
            Thread.sleep(20);
        }
        assertEquals(0, again.mLayoutExtend.getChildCount());
        // The refusal reaches the user only as the toast "今天已经签到过了" (already signed in today), and
        // the credits and the single history entry stay unchanged.
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
        assertEquals(5, credits(mobile));
        synchronized (mServer.store()) {
            assertEquals(1, account(mobile).creditHistory.size());
        }
    }
}
