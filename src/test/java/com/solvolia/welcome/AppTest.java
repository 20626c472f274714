package com.solvolia.welcome;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvolia.welcome.app.AppContext;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the stand-in school server that TestAppContext starts for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Runs the main loop, 100 ms of its clock at a time, until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("waited too long", i < 100);
            Thread.sleep(30);
            idle(100);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static AppContext app() {
        return AppContext.getInstance();
    }

    /** Logs in on LoginActivity as a user does. */
    static LoginActivity login(String card, String pwd) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_card)).setText(card);
        ((EditText) activity.findViewById(R.id.login_pwd)).setText(pwd);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }
}
