/*
 * Holds the setup, teardown and lookup helpers shared by the shop tests. Each test gets a fresh
 * backend server, and the app's network manager is pointed at it before anything else runs.
 * Screens opened through `open` or `openNext` are recorded and destroyed after the test. `waitFor`
 * is how every test moves async work forward: it advances the main looper and polls a condition.
 * The view helpers search the live view tree by visible text, and `cartCount` reads the account's
 * cart straight from the server's store.
 */
package com.evdetec.patient.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.view.ThemeInputView;
import com.evdetec.patient.R;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.access.ValidateCodeActivity_;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.mall.activity.MallGoodsSearchActivity_;
import com.evdetec.patient.mall.activity.MallHomePageActivity_;
import com.evdetec.patient.mall.activity.MallSaleRemindActivity_;
import com.evdetec.patient.mall.activity.MallShoppingCartActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;

/**
 * What the shop's job tests share: the backend stand-in per test, signing in through the fast
 * login screens, opening the screens a screen starts (destroyed after the test), finding texts,
 * rows and the cart's lines.
 */
public abstract class ShopTestBase {

    /**
     * The phone number every test signs in with, and the key under which the server records the
     * SMS codes it sends.
     */
    public static final String MOBILE = "13800138023";

    /**
     * Replaced for every test by `startServer`; subclasses also call its methods to seed or
     * inspect server state.
     */
    public BackendServer mServer;
    /**
     * Every controller that `open` built, in opening order, so that teardown can walk through its
     * full lifecycle.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void startServer() {
        // This must run before any screen is opened, since screens start their requests as soon as
        // they are set up.
        mServer = BackendServer.start(0);
        NetManager_ netManager = NetManager_.getInstance_(RuntimeEnvironment.getApplication());
        // The network manager has two base paths: the older one adds a `/weitang/` prefix to the
        // server's base URL, while the newer one uses the bare URL.
        netManager.setBaseRequestPath(mServer.baseUrl() + "/weitang/");
        netManager.setBaseRequestNewPath(mServer.baseUrl());
    }

    @After
    public void stopServer() {
        for (ActivityController<?> screen : mOpened) {
            try {
                // Each screen is paused, stopped and destroyed, so that no leftover screen is
                // still holding the server when it stops.
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace(); // a screen that failed in the test
            }
        }
        // The server is stopped last, after every screen has been torn down.
        mServer.stop();
    }

    /** Runs the main looper (its clock too) until the condition holds or about 10 s have passed. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Over 200 rounds the looper clock moves on 50 ms each time, 10 s in all, so posted delays
        // and timers fire without waiting for real time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return true;
            // The short real-time sleep gives the network threads time to answer and post their
            // results back to the looper.
            Thread.sleep(20);
        }
        // One last check after the final round, so a condition that becomes true at the very end
        // still passes.
        return condition.call();
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // A null intent builds the screen with its default intent; otherwise the given intent
        // carries the screen's extras.
        ActivityController<T> screen = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        // The controller is recorded before `setup`, so even a screen that fails while starting is
        // still torn down by `stopServer`.
        mOpened.add(screen);
        return screen.setup().get();
    }

    /** Opens the screen of the given class that from has started (screens started before it are passed over). */
    public <T extends Activity> T openNext(Activity from, Class<T> expected) throws Exception {
        // A one-element array, because the lambda cannot assign to a local variable but needs to
        // pass the matched intent out.
        final Intent[] next = new Intent[1];
        assertTrue("opens " + expected.getSimpleName(), waitFor(() -> {
            // Each intent taken from the queue is used up; ones for other screens are dropped, and
            // any queued after the match stay for later calls.
            while ((next[0] = shadowOf(from).getNextStartedActivity()) != null) {
                if (expected.getName().equals(next[0].getComponent().getClassName())) return true;
            }
            return false;
        }));
        // The matched intent is used to build the new screen, so the extras the first screen set
        // reach the second.
        return open(expected, next[0]);
    }

    /** Signs in by SMS code through the fast login screens. */
    public Store.Account signIn() throws Exception {
        FastLoginActivity_ login = open(FastLoginActivity_.class, null);
        ((ThemeInputView) login.findViewById(R.id.mThemeInputTelephone)).getEditTextView().setText(MOBILE);
        login.findViewById(R.id.mBtnNext).performClick();
        ValidateCodeActivity_ code = openNext(login, ValidateCodeActivity_.class);
        // The code screen opens before the SMS request has finished, so the test waits until the
        // server has recorded a code.
        assertTrue(waitFor(() -> mServer.lastSmsCode(MOBILE) != null));
        ((ThemeInputView) code.findViewById(R.id.mThemeInputValidateCode)).getEditTextView().setText(mServer.lastSmsCode(MOBILE));
        code.findViewById(R.id.mBtnNext).performClick();
        // Sign-in is confirmed through the app's own login state, not just the screen changing.
        assertTrue("signed in", waitFor(() -> UserUtility_.getInstance_(code).isLogin()));
        return mServer.store().accountByMobile(MOBILE);
    }

    /** The first visible view under root that shows the text, or null. */
    public static TextView findText(View root, String text) {
        // An invisible or gone view is skipped together with all its children, so hidden text is
        // never matched.
        if (root.getVisibility() != View.VISIBLE) return null;
        // `contentEquals` compares the characters only, so a styled `CharSequence` still matches a
        // plain `String`.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched depth first in order, so the first match in layout order
                // wins.
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static boolean shows(Activity screen, String text) {
        return findText(screen.getWindow().getDecorView(), text) != null;
    }

    /** The row of the list that shows the text. */
    public static View row(RecyclerView list, String text) {
        // Only the rows the `RecyclerView` has laid out are child views; text on a row scrolled
        // off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        // Fails the test at once, unlike `findText`, which returns null.
        throw new AssertionError("no row shows " + text);
    }

    public static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.mRecyclerView);
    }

    /** The list of the mall's visible category page. */
    public static RecyclerView visibleList(MallHomePageActivity_ mall) {
        // The mall's first fragment is taken as the home fragment, and its child fragments as the
        // pager's pages in page order.
        Fragment home = mall.getSupportFragmentManager().getFragments().get(0);
        int page = ((android.support.v4.view.ViewPager) mall.findViewById(R.id.mViewPager)).getCurrentItem();
        return list(home.getChildFragmentManager().getFragments().get(page).getView());
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static long cartCount(Store.Account me, long goodsId) {
        // The account is locked while its cart is read, since server threads change it while a
        // test is running.
        synchronized (me) {
            for (Map<String, Object> line : me.cart) {
                // The values are read through `Number` because JSON may store them as either
                // `Integer` or `Long`; the first line with the goods id wins.
                if (((Number) line.get("goodsId")).longValue() == goodsId) return ((Number) line.get("goodsNum")).longValue();
            }
        }
        // Zero means the goods have no line in the cart.
        return 0;
    }

}
