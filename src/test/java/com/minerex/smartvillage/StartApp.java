/*
 * Walks the app from StartActivity through each activity it starts, one after another, under
 * Robolectric. It then prints the texts of the last screen and of any dialog still showing. Each
 * step advances the main looper's clock and also sleeps in real time, so work on background
 * threads can post its results.
 */
package com.minerex.smartvillage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.minerex.smartvillage.home.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as README's start command runs it (not part of the test run): starts the stand-in servers,
 * launches StartActivity in Robolectric, follows the screens it opens and prints the one it reaches and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The server starts before StartActivity is built, so the app reads its addresses.
        System.out.println("stand-in servers at " + TestSupport.startServer());
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("started " + screen.getClass().getSimpleName());
        // Runs main-looper tasks posted with delays of up to three seconds, so a delayed activity
        // start is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next;
        // The loop ends when the latest screen has started no other activity. Each screen is built
        // from the Intent that was recorded, extras included.
        while ((next = TestSupport.nextStarted()) != null) {
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            System.out.println("opened " + screen.getClass().getSimpleName());
            // Thirty rounds of 100 ms looper time plus a 100 ms sleep give each screen about three
            // seconds of both.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                sleep();
            }
        }
        List<String> texts = new ArrayList<>();
        TestSupport.collectTexts(TestSupport.root(screen), texts);
        System.out.println("reached " + screen.getClass().getSimpleName() + ", showing:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.clear();
            TestSupport.collectTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("and a dialog: " + texts);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // An interruption becomes a test failure rather than a shortened wait.
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // This works only for Intents that name a component; the class is loaded by that name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
