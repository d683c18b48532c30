package com.alnedex.pd.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Opens the screen an in-app link names: "alnedex://&lt;route&gt;/&lt;arguments&gt;" (banners, push
 * messages, web pages, stored links; "patientapp://" is the older spelling of the same).
 * <p>
 * This class opens the data layer's own routes (go2SpecPage): "articles/&lt;id&gt;" (an article) and
 * "login". The app registers a subclass (register) that opens its own routes, trying these first
 * (super.go2SpecPage); go2SpecActivity hands every link to the registered handler.
 * <p>
 * back2Home: leaving the opened screen by its back button goes to the main page (the screen's
 * isBackHome). pushMessage: opened from outside a screen (a push message), so in a new task.
 */
public class WebUtility {

    public static final String SCHEME     = "alnedex://";
    /** The older spelling of the scheme (stored splash links). */
    public static final String OLD_SCHEME = "patientapp://";

    /**
     * The registered handler (null until one is registered or getInstance() is first called).
     * Older screens reach go2SpecActivity through it: PatientUtility.WebUtility.go2SpecActivity(..).
     */
    public static WebUtility WebUtility;

    /** Makes handler the one go2SpecActivity hands links to (the app's subclass). */
    public static synchronized void register(WebUtility handler) {
        WebUtility = handler;
    }

    /** The registered handler; this class itself when none is registered. */
    public static synchronized WebUtility getInstance() {
        if (WebUtility == null) {
            WebUtility = new WebUtility();
        }
        return WebUtility;
    }

    /** Opens the screen of the link; false when it is no in-app link. */
    public static boolean go2SpecActivity(Context context, String url) {
        return go2SpecActivity(context, url, false);
    }

    public static boolean go2SpecActivity(Context context, String url, boolean back2Home) {
        return go2SpecActivity(context, url, null, back2Home, false);
    }

    /**
     * Opens the screen of the link through the registered handler, the bundle's extras added to
     * the screens this class opens; false when it is no in-app link.
     */
    public static boolean go2SpecActivity(Context context, String url, Bundle bundle, boolean back2Home, boolean pushMessage) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        url = url.trim();
        if (url.startsWith(OLD_SCHEME)) {
            url = SCHEME + url.substring(OLD_SCHEME.length());
        }
        return getInstance().go2SpecPage(context, url, bundle, back2Home, pushMessage);
    }

    /**
     * Opens the screen of one of the data layer's routes. url is the link with the scheme, or (from
     * a subclass) the route after it. Returns whether it was such a route.
     */
    public boolean go2SpecPage(Context context, String url, Bundle bundle, boolean back2Home, boolean pushMessage) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith(SCHEME)) {
            url = url.substring(SCHEME.length());
        } else if (url.contains("://") || url.startsWith("jsbridge")) {
            return false;
        }
        String[] data = url.split("/");
        if (data.length == 0) {
            return false;
        }
        String route = data[0].trim();
        if ("articles".equals(route)) {
            // articles/<id>: the article with that id
            if (data.length < 2 || TextUtils.isEmpty(data[1].trim())) {
                return false;
            }
            Intent intent = IntentUtility.getArticleIntent(context, data[1].trim());
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(context, intent, back2Home, pushMessage);
            return true;
        } else if ("login".equals(route)) {
            // login: sign in, then back to where the link was
            Intent intent = IntentUtility.getLoginIntent(context, true, false);
            if (pushMessage) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Starts the screen: with isBackHome when back2Home, in a new task when pushMessage or when
     * the context is no screen.
     */
    public void startActivity(ActivityIntentBuilder<?> intentBuilder, boolean back2Home, boolean pushMessage) {
        startActivity(intentBuilder.getContext(), intentBuilder.get(), back2Home, pushMessage);
    }

    void startActivity(Context context, Intent intent, boolean back2Home, boolean pushMessage) {
        if (back2Home) {
            intent.putExtra("isBackHome", true);
        }
        if (pushMessage || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
