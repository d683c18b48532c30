package com.evdetec.patient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.evdetec.patient.mainpage.fragment.HomeFragment_;
import com.evdetec.patient.mainpage.fragment.HomeFragment_;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the job tests of the home, points, walking, knowledge, community and friends screens
 * share: a backend stand-in per test with the app pointed at it, a user signed in through the
 * fast login screens, waiting on the main looper, and the screens opened, destroyed at the end.
 */
public abstract class SignedInScreenTest extends BackendTestBase {

    private final List<ActivityController<?>> mOpened = new ArrayList<ActivityController<?>>();

    @After
    public void closeScreens() {
        for (int i = mOpened.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = mOpened.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds or about 10 s have passed (a busy machine). */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return TestScreens.waitFor(condition);
    }

    /** Opens the screen (created, started, resumed and visible); it is destroyed after the test. */
    protected <A extends Activity> A open(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        mOpened.add(controller);
        return controller.get();
    }

    /** A screen opened by the test itself; it is destroyed after the test. */
    protected void track(ActivityController<?> controller) {
        mOpened.add(controller);
    }

    protected <A extends Activity> A open(Class<A> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** A plain screen holding the home tab, as the main screen's tab container does. */
    public static class HomeTabHost extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.mLayoutContainer);
            setContentView(container);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mLayoutContainer, HomeFragment_.builder().build()).commitNow();
        }
    }

    /** The home tab ("控糖") in its host. */
    protected FragmentActivity openHomeTab() {
        return open(HomeTabHost.class);
    }

    /** Lays the screen out as a 480 x 800 window, so that list rows exist. */
    protected static void layOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Opens the screen that the activity started last, checking it is the expected one. */
    protected <A extends Activity> A openNext(Activity from, Class<A> screen) throws Exception {
        Intent next = nextStarted(from);
        assertTrue("opens " + screen.getSimpleName() + ", not " + next,
                next != null && screen.getName().equals(next.getComponent().getClassName()));
        return open(screen, next);
    }

    /** The screen the activity started, waiting for it. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs in by SMS code through the fast login screens; returns the server's user id. */
    protected long signIn(String mobile) throws Exception {
        return TestScreens.signIn(mServer, mobile, mOpened).id;
    }
}
