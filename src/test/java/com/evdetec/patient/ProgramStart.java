/*
 * Starts a server before the test and stops it after, then launches the launcher screen with a
 * main/launcher intent and polls its started intents until it routes somewhere. The routed screen
 * is built from that intent, its visible texts are gathered by collectTexts and printed, and its
 * decor view is drawn into a bitmap saved as PNG. Only the routing is asserted, so the output is
 * for reading.
 */
package com.evdetec.patient;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.manager.net.NetManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The host's part of starting the program: the backend stand-in on a free port of this machine,
 * the app's base request paths pointed at it (as the debug screen sets them), the launcher
 * started through the application the manifest names, then the screen it routes to: its visible
 * texts are printed and its picture is written to target/start/first-screen.png.
 * Run it with: mvn -B -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramStart {

    private BackendServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = TestScreens.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void start() throws Exception {
        // The launcher gets the main/launcher intent that the home screen sends.
        Activity launcher = Robolectric.buildActivity(StartPageActivity_.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = null;
        // Runs up to 50 rounds, each sleeping 100 ms of real time for background work and
        // advancing the looper clock 100 ms, so about 5 s pass before the assertion fails.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull("the launcher routes to a screen", next);
        // The class is loaded from the intent's component name so that whichever screen the
        // launcher chose can be built.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = first.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("First screen: " + screen.getName());
        System.out.println("Visible texts:" + texts);

        // Math.max keeps the bitmap at least 1 x 1, since a bitmap of zero width or height cannot
        // be created when the view has no size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start/first-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // An invisible or gone view ends the walk for its whole subtree, so only texts whose
        // ancestors are all visible are collected, in tree order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
