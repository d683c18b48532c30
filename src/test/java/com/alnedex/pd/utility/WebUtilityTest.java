/*
 * Routes in-app links through WebUtility.go2SpecActivity and checks, through Robolectric's shadow
 * application, which activity each link starts and with which extras. The article and login routes
 * are handled by the built-in routing. A handler passed to WebUtility.register gets the links the
 * built-in routing leaves. tearDown clears that handler after each test.
 */
package com.alnedex.pd.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.pd.PDTestApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * alnedex:// links: the data layer's routes open their screens, the others go to the handler the
 * app registered, and links of other schemes are no in-app links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PDTestApplication.class)
public class WebUtilityTest {

    private final Application mApplication = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Registering null removes any custom handler, so the next test starts with the built-in
        // routing alone.
        WebUtility.register(null);
    }

    @Test
    public void anArticleLinkOpensTheArticle() {
        // The path segment after "articles/" becomes the "mAid" extra; the third argument, true,
        // sets "isBackHome".
        assertTrue(WebUtility.go2SpecActivity(mApplication, "alnedex://articles/12", true));

        Intent intent = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(IntentUtility.ARTICLE_ACTIVITY, intent.getComponent().getClassName());
        assertEquals("12", intent.getStringExtra("mAid"));
        assertTrue(intent.getBooleanExtra("isBackHome", false));
    }

    @Test
    public void theOlderSchemeAndTheLoginRouteWork() {
        assertTrue(WebUtility.go2SpecActivity(mApplication, "patientapp://articles/7"));
        assertEquals("7", shadowOf(mApplication).getNextStartedActivity().getStringExtra("mAid"));

        assertTrue(WebUtility.go2SpecActivity(mApplication, "alnedex://login"));
        Intent login = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(IntentUtility.LOGIN_ACTIVITY, login.getComponent().getClassName());
        // The login route opens the login screen with "mIsBackPre" set true.
        assertTrue(login.getBooleanExtra("mIsBackPre", false));
    }

    @Test
    public void otherRoutesGoToTheRegisteredHandler() {
        final StringBuilder routed = new StringBuilder();
        WebUtility.register(new WebUtility() {
            @Override
            public boolean go2SpecPage(Context context, String url, Bundle bundle, boolean back2Home, boolean pushMessage) {
                // Removing SCHEME leaves only the route, such as "goods/235", for the calls below.
                url = url.replace(SCHEME, "");
                // The built-in routing is tried first; only links it leaves are recorded and
                // answered here, and only "goods/" ones count as handled.
                if (super.go2SpecPage(context, url, bundle, back2Home, pushMessage)) {
                    return true;
                }
                routed.append(url);
                return url.startsWith("goods/");
            }
        });

        assertTrue(WebUtility.go2SpecActivity(mApplication, "alnedex://goods/235"));
        assertEquals("goods/235", routed.toString());
        // The handler opened nothing itself, so no activity was started.
        assertNull(shadowOf(mApplication).getNextStartedActivity());

        assertTrue(WebUtility.go2SpecActivity(mApplication, "alnedex://articles/3"));
        assertEquals("3", shadowOf(mApplication).getNextStartedActivity().getStringExtra("mAid"));
        // The article link was handled by the built-in routing, so nothing new was recorded.
        assertEquals("goods/235", routed.toString());
    }

    @Test
    public void aWebAddressIsNoInAppLink() {
        assertFalse(WebUtility.go2SpecActivity(mApplication, "http://www.example.com/articles/12"));
        // An empty string is no in-app link either, and no activity starts for either call.
        assertFalse(WebUtility.go2SpecActivity(mApplication, ""));
        assertNull(shadowOf(mApplication).getNextStartedActivity());
    }
}
