package com.alnedex.py.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.application.PDApplication;

import com.evdetec.patient.TestScreens;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** What the record job tests share beside TestScreens: settling, finding views, rows. */
public final class RecordJobs {

    private RecordJobs() {
    }

    /** Lets background work and the server's answers come back. */
    public static void settle() throws InterruptedException {
        TestScreens.settle();
    }

    /** Draws the screen once, as the display does after a change (views that work in onDraw). */
    public static void render(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root showing exactly this text. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text view under root whose text holds part. */
    public static View viewWithTextContaining(View root, String part) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithTextContaining(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts under root, joined by new lines. */
    public static String textsOf(View root) {
        StringBuilder texts = new StringBuilder();
        if (root instanceof TextView) {
            texts.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    public static View clickText(Activity activity, String text) {
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        return view;
    }

    public static RcdDao rcdDao() {
        return ((PDApplication) RuntimeEnvironment.getApplication()).getDaoSession().getRcdDao();
    }

    /** The local rows of a record type that are in use (deleted "1"). */
    public static List<Rcd> rows(int type) {
        return rcdDao().queryBuilder().where(RcdDao.Properties.Type.eq(String.valueOf(type)),
                RcdDao.Properties.Deleted.eq("1")).list();
    }

    /** The server's copy of a record, by uuid, or null. */
    public static Map<String, Object> serverRecord(BackendServer server, String mobile, String uuid) {
        synchronized (server.store()) {
            return server.store().accountByMobile(mobile).records.get(uuid);
        }
    }
}
