/*
 * Boots the app from its splash screen under Robolectric and prints a readable outline of each
 * screen it reaches. The launch method builds and resumes `SplashActivity` and lets its main loop
 * run. It then taps the go button if visible and follows whatever activity that started. `run`
 * interleaves real sleeping with simulated main-loop time, and `show` walks the view tree printing
 * only visible text and images.
 */
package com.solvolia.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, under Robolectric, runs its main loop for a while and
 * prints what the screen shows; then taps the go button and shows the main screen. Not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run(4);
        show(splash);
        View go = splash.findViewById(R.id.splash_gobtn);
        // If the button is hidden, nothing is started, the next intent is null, and only the
        // splash screen is printed.
        if (go.getVisibility() == View.VISIBLE) go.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            // The main screen is built from the exact intent the splash screen started, so any
            // extras it carried reach `MainActivity`.
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            run(3);
            show(main);
        }
    }

    private static void run(int seconds) throws InterruptedException {
        // Each step sleeps 100 ms of real time so background threads such as network calls can
        // finish. It then advances the main looper's clock by 100 ms to run posted and delayed
        // tasks. For example, `run(4)` takes 40 steps, covering 4 simulated seconds.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        show(activity.getWindow().getDecorView(), "");
    }

    private static void show(View view, String indent) {
        // Both `GONE` and `INVISIBLE` views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // This check also matches buttons and edit fields, since they are TextViews; empty text is
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            System.out.println(indent + view.getClass().getSimpleName() + " showing a picture");
        // Children are printed one space deeper than their parent, so the indent shows nesting
        // depth.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                show(((ViewGroup) view).getChildAt(i), indent + " ");
    }
}
