/*
 * Exercises the step challenge screen LuckyPedometerActivity_ for accounts signed in through
 * signIn. walkedYesterday stores a step count under yesterday's preference key, turns it into a
 * local record with PYConstants.uploadPedometer and sends it through SyncService_, so the server
 * can work out yesterday's coins. Today's steps are written under today's key before the screen
 * opens. openChallenge opens and lays out the screen, then waits until both rank tabs have their
 * fragment views and rows. The server's side of each action (claimed days, earnings, following,
 * the new-user bonus) is read from mServer's store under its lock.
 */
package com.evdetec.patient.activities.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.py.constants.PYConstants;
import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.SignedInScreenTest;
import com.evdetec.patient.activities.pedometer.fragment.LuckyPedometerRankListFragment;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * The walking challenge ("幸运走"): today's steps from the pedometer, yesterday's steps
 * turned into coins on the server, the earnings and friends' ranks, follow and unfollow.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkingChallengeTest extends SignedInScreenTest {

    /**
     * Also called inside waitFor lambdas, so each poll fetches the account again.
     */
    private Store.Account account(String mobile) {
        synchronized (mServer.store()) {
            return mServer.store().accountByMobile(mobile);
        }
    }

    /**
     * Takes any root view, so it works for the whole window and for a single rank row alike.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view also reaches the views inside the rank fragments.
     */
    private static String text(LuckyPedometerActivity_ screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Yesterday's steps kept and uploaded, as the pedometer's nightly alarm does. */
    private void walkedYesterday(int steps) throws Exception {
        PDApplication app = (PDApplication) RuntimeEnvironment.getApplication();
        // Midnight at the start of yesterday in the JVM's default zone. The same millis give the
        // preference key and the upload, so both refer to the same day.
        long yesterday = DateTime.now().minusDays(1).withTime(0, 0, 0, 0).getMillis();
        CommonUtility.SharedPreferencesUtility.put(app, PYConstants.getPrefPedometerStepKeyByDate(yesterday), steps);
        // The call must return more than zero; the sync below then sends to the server what this
        // step produced.
        assertTrue(PYConstants.uploadPedometer(app, yesterday, app.getDaoSession().getRcdDao()) > 0);
        final boolean[] uploaded = new boolean[1];
        // The callback sets the flag whatever code it gets, so the wait ends on any answer, not
        // only on success.
        SyncService_.getInstance_(app).uploadLocalRecord2Server((code, data) -> uploaded[0] = true);
        assertTrue(waitFor(() -> uploaded[0]));
    }

    /**
     * Tab 0 is the friends' rank and tab 1 the earnings rank, as the first test uses them.
     */
    private LuckyPedometerRankListFragment rankList(LuckyPedometerActivity_ screen, int tab) {
        return (LuckyPedometerRankListFragment) screen.mRankFragments.get(tab);
    }

    private ViewGroup rows(LuckyPedometerActivity_ screen, int tab) {
        return (ViewGroup) rankList(screen, tab).getView().findViewById(R.id.mLayoutRankListContainer);
    }

    /**
     * getView is checked before rows, because it is null until a fragment's view exists and rows
     * would otherwise throw.
     */
    private LuckyPedometerActivity_ openChallenge() throws Exception {
        LuckyPedometerActivity_ screen = open(LuckyPedometerActivity_.class);
        layOut(screen);
        assertTrue("both ranks load", waitFor(() -> rankList(screen, 0).getView() != null && rankList(screen, 1).getView() != null
                && rows(screen, 0).getChildCount() > 0 && rows(screen, 1).getChildCount() > 0));
        return screen;
    }

    @Test
    public void stepsBecomeCoinsAndTheRanksFollowAndUnfollow() throws Exception {
        String other = "13800138271";
        String mobile = "13800138270";
        signIn(other);
        signIn(mobile);
        // 8000 steps are expected to give 0.8 coins, while the 20000 steps in the last test are
        // capped at 1.5.
        walkedYesterday(8000);
        // The screen reads today's count from this key when it opens; the broadcast below then
        // replaces it.
        CommonUtility.SharedPreferencesUtility.put(RuntimeEnvironment.getApplication(), PYConstants.getTodayPrefPedometerStepKey(), 3000);

        LuckyPedometerActivity_ screen = openChallenge();
        assertEquals("3000", text(screen, R.id.mTextStepNumber));
        assertTrue("yesterday's 8000 steps are 0.8 coins",
                waitFor(() -> text(screen, R.id.mTextYesterdayIncome).startsWith("0.8")));
        // A broadcast carrying the "step" extra updates the shown count without reopening the
        // screen.
        screen.sendBroadcast(new Intent("com.evdetec.patient.step").putExtra("step", 4200));
        assertTrue(waitFor(() -> "4200".equals(text(screen, R.id.mTextStepNumber))));

        // claimed on the server
        screen.findViewById(R.id.mBtnGoGet).performClick();
        // The claim counts as done once the server records one claimed day.
        assertTrue(waitFor(() -> account(mobile).stepsClaimedDays.size() == 1));
        assertTrue(waitFor(() -> "明日再领".equals(text(screen, R.id.mBtnGoGet))));
        String total;
        synchronized (mServer.store()) {
            // The server's total, formatted to one decimal, must start the text on screen.
            total = String.valueOf(CommonUtility.Utility.formatDouble(account(mobile).stepsEarned, 1));
        }
        assertTrue(text(screen, R.id.mTextTotalIncome), text(screen, R.id.mTextTotalIncome).startsWith(total));

        // the earnings rank: the other walker, followed
        ViewGroup earnings = rows(screen, 1);
        // The earnings rank lists both walkers; the friends' rank lists only the user until
        // someone is followed.
        assertEquals(2, earnings.getChildCount());
        assertEquals(1, rows(screen, 0).getChildCount());
        // only the other walker's row offers to follow
        View mine = earnings.getChildAt(0);
        // The row order is not fixed, so the two rows are swapped when the second has no visible
        // follow button; the user's own row must not offer one.
        View otherRow = earnings.getChildAt(1);
        if (otherRow.findViewById(R.id.mEffectBtnAttention).getVisibility() != View.VISIBLE) {
            mine = otherRow;
            otherRow = earnings.getChildAt(0);
        }
        View follow = otherRow.findViewById(R.id.mEffectBtnAttention);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.mEffectBtnAttention).getVisibility());
        follow.performClick();
        // An effectively final copy so that the lambdas can use it.
        View followed = otherRow;
        assertTrue(waitFor(() -> "已关注".equals(text(followed, R.id.mEffectBtnAttention))));
        synchronized (mServer.store()) {
            assertTrue(account(mobile).following.contains(account(other).id));
        }
        // Following puts that walker into the friends' rank, and the screen reloads it while it
        // stays open.
        assertTrue("the friends' rank takes the followed walker", waitFor(() -> rows(screen, 0).getChildCount() == 2));

        // unfollowed
        follow.performClick();
        // The same button toggles back to unfollowed, and the friends' rank drops to the user
        // alone.
        assertTrue(waitFor(() -> "+ 关注".equals(text(followed, R.id.mEffectBtnAttention))));
        assertTrue(account(mobile).following.isEmpty());
        assertTrue(waitFor(() -> rows(screen, 0).getChildCount() == 1));
    }

    @Test
    public void aNewUserSeesThePageAgainAfterTheNewUserBonus() throws Exception {
        String mobile = "13800138273";
        signIn(mobile);
        // the main screen keeps the profile, with the day the account was made
        open(MainActivity_.class);
        // A createTime above zero shows that the profile from the main screen is stored before the
        // challenge opens.
        assertTrue(waitFor(() -> UserUtility_.getInstance_(RuntimeEnvironment.getApplication()).getUserEntity().createTime > 0));
        openChallenge();
        // The first visit must make the server grant the new-user bonus.
        assertTrue("the new user's bonus is given", waitFor(() -> account(mobile).stepsNewUserAdded));
        // the second visit: the server refuses a second bonus, the page is set up all the same
        LuckyPedometerActivity_ again = open(LuckyPedometerActivity_.class);
        // The total is checked before layOut and the ranks after it, so a refused second bonus
        // must not stop either.
        assertTrue("the page shows the 0.5 coins of the bonus", waitFor(() -> text(again, R.id.mTextTotalIncome).startsWith("0.5")));
        layOut(again);
        assertTrue("its ranks load", waitFor(() -> rankList(again, 0).getView() != null && rankList(again, 1).getView() != null
                && rows(again, 0).getChildCount() > 0 && rows(again, 1).getChildCount() > 0));
    }

    @Test
    public void coinsAreClaimedOnceADayAndOnlyForStepsWalked() throws Exception {
        String mobile = "13800138272";
        signIn(mobile);
        LuckyPedometerActivity_ screen = openChallenge();
        // With no steps yesterday, the button shows the same text it shows after a claim and
        // cannot be clicked.
        assertTrue("no steps yesterday: nothing to claim", waitFor(() -> "明日再领".equals(text(screen, R.id.mBtnGoGet))));
        assertFalse(screen.findViewById(R.id.mBtnGoGet).isClickable());

        // 20000 steps are over the cap, so yesterday's income reads 1.5.
        walkedYesterday(20000);
        LuckyPedometerActivity_ again = openChallenge();
        assertTrue("capped at 1.5 coins", waitFor(() -> text(again, R.id.mTextYesterdayIncome).startsWith("1.5")));
        double before;
        synchronized (mServer.store()) {
            // The earnings are taken before the claim, so the final check can require exactly 1.5
            // more.
            before = account(mobile).stepsEarned;
        }
        again.findViewById(R.id.mBtnGoGet).performClick();
        assertTrue(waitFor(() -> account(mobile).stepsClaimedDays.size() == 1));
        // a second claim the same day (another phone) is refused
        LuckyPedometerActivity_ third = openChallenge();
        // The click goes through the screen's mBtnGoGet field; this fresh screen still sends the
        // claim, and only the server refuses it.
        third.mBtnGoGet.performClick();
        assertTrue(waitFor(() -> "今天已经领过了，明日再领".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (mServer.store()) {
            // Only the first claim counted: 1.5 was added once, within 0.001.
            assertEquals(before + 1.5, account(mobile).stepsEarned, 0.001);
        }
    }
}
