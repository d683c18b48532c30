/*
 * Helpers that seed the database for job tests and then drive a screen through its view tree.
 * Records go straight into the application's DAO session, and settle drains the main looper
 * between short sleeps so that work on other threads can post back to the views. The view walkers
 * read or tap only visible views and match texts by whole-string equality. List views are read
 * through their adapters, so tap reaches plain views, while tapRow reaches list rows and reports
 * the screen that the row starts.
 */
package com.alnedex.py;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordType;

import com.alnedex.pd.user.utility.UserUtility_;

import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;


/** What the job tests of the logs, analysis, alarms, plans, profile and data screens share: records stored, shown texts read, taps. */
public final class JobDriver {

    /** Stores a record of the signed-in user (or of nobody), as a record screen saves it. */
    public static Rcd store(RecordType type, String content, DateTime at) {
        Rcd rcd = new Rcd();
        rcd.setUuid(UUID.randomUUID().toString());
        // The user id comes from the user utility bound to the Robolectric application, so the
        // record belongs to whoever is signed in when this is called.
        rcd.setUser_id(UserUtility_.getInstance_(RuntimeEnvironment.getApplication()).getUserEntity().getUserIdStr());
        rcd.setType(String.valueOf(type.intVal()));
        rcd.setContent(content);
        // The action time and the creation time both hold the given time as epoch milliseconds in
        // a decimal string, so a test can place a record a chosen number of days back.
        rcd.setActionTime(String.valueOf(at.getMillis()));
        rcd.setCreateTime(String.valueOf(at.getMillis()));
        rcd.setDeleted("1");
        rcd.setState("2");
        ((PDApplication) RuntimeEnvironment.getApplication()).getDaoSession().getRcdDao().insert(rcd);
        return rcd;
    }

    /**
     * Runs eight rounds of idling the main looper and then sleeping 30 ms, about 240 ms in all. It
     * idles once more at the end so that tasks posted during the last sleep also run.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown texts under root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // An invisible view hides its whole subtree, so nothing under a gone or invisible parent
        // is reported.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        // A list view is read through its adapter rather than through its children, so every row
        // the adapter holds is listed, including rows that are not laid out on screen. Each row is
        // a fresh view from getView, with no recycled view passed in.
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                texts.addAll(texts(adapter.getView(i, null, list)));
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the shown view with the text (or its clickable parent). */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("shows " + text, view);
        // Climbs from the matched text to its nearest clickable ancestor. If none is clickable,
        // the climb stops at the topmost view, whose parent is not a View, and that view gets the
        // click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first search for the first visible text view whose whole text equals the given string;
     * it returns null when none matches.
     */
    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // List views are not searched here, so rows are never found by tap; tapRow handles them.
        if (root instanceof ViewGroup && !(root instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the shown list under root whose texts hold text; returns the screen it opens. */
    public static Intent tapRow(Activity activity, View root, String text) {
        ListView list = shownList(root, text);
        assertNotNull("a list shows " + text, list);
        ListAdapter adapter = list.getAdapter();
        // Rows are rebuilt from the adapter and matched on exact text. The first match is clicked
        // with its position and item id, so the list's item click handling runs.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                // Takes the next intent the activity started, removing it from the queue; this is
                // null if the click started nothing.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        return null;
    }

    private static ListView shownList(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof ListView) {
            // A list matches only when one of its rows holds the exact text, and a list that does
            // not match is not searched any deeper.
            return texts(root).contains(text) ? (ListView) root : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
