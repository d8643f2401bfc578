/*
 * Robolectric base class for the app's tests. Before each test it starts FmServer and WeChatServer
 * and clears SPUtils; each activity built through start is recorded and destroyed after the test.
 * Helpers drive the main looper, wait for server answers, read the latest toast and find views by
 * their text.
 */
package com.peldevo.fm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FmServer;
import standin.WeChatServer;

/** Starts the stand-ins and the activities as Android would, and ends every activity it started. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        FmServer.start();
        WeChatServer.start();
        // Without the clear, a user_id or isLogin saved by one test would make the next one start
        // logged in.
        SPUtils.getInstance().clear();
    }

    @After
    public void endActivities() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, then idle runs what those
        // steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the activity that the app asked for last. */
    protected Activity startNext() throws Exception {
        // The request is consumed, so a later call sees a different one or none; with none pending
        // the intent is null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, 10 ms at a time, until the condition holds, as answers from the stand-ins arrive. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall time; each pass advances the looper clock 10 ms and
        // also sleeps 10 ms so answers from HTTP threads can arrive.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The text of the last toast, "" before any. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the message TextView inside the toast's view.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the view that shows this text. */
    protected static void click(View root, String text) {
        // Walks the whole tree depth first and clicks every TextView whose text matches exactly,
        // not just the first; Buttons count, since they extend TextView.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
        idle();
    }

    /** The texts that the screen shows, top to bottom. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view drops its whole subtree; empty texts are left out.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
