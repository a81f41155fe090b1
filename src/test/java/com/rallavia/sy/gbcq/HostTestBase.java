package com.rallavia.sy.gbcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.zalnotec.android.tcsdk.floatingview.EnFloatingView;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.ui.KsdkFastGameActivity;
import com.zalnotec.android.tcsdk.ui.KsdkFirstLoginActivity;
import com.zalnotec.android.tcsdk.ui.KsdkInitActivity;
import com.zalnotec.android.tcsdk.ui.KsdkUpEventsActivity;
import com.zalnotec.android.tcsdk.uifloatingwindow.FWHomePageActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import rx.Observable;
import rx.Subscriber;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Runs MainActivity on the Egret stand-in against the backend stand-in (stubs/backend), and opens
 * each screen the SDK starts, as Android would. Requests made on RxJava's io scheduler run at once,
 * so an answer is waiting on the main looper when the request returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    protected MainActivity main;
    private int logLines;
    private final List<Throwable> crashes = new ArrayList<>();

    @Before
    public void startHost() throws IOException {
        logLines = serverLog().size();
        // what would end the app on a device: an exception that reaches the main thread's handler
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        main = build(MainActivity.class, null);
        settle();
    }

    @After
    public void resetHooks() {
        RxJavaHooks.reset();
        FloatingView.get().remove();
        // closes the windows, so the screens' countdown threads can't reach the next test's looper
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        screens.clear();
    }

    /** No crash, and every request of the test went over TLS: the backend stand-in logs each with its scheme. */
    @After
    public void noCrashNorCleartextRequest() throws IOException {
        assertTrue(String.valueOf(crashes), crashes.isEmpty());
        List<String> log = serverLog();
        for (String line : log.subList(logLines, log.size())) {
            assertFalse(line, line.matches("(GET|POST) http://.*"));
        }
    }

    /** The game's JavaScript calling the host. */
    protected void game(String name, String message) {
        main.launcher.callFromGame(name, message);
        settle();
    }

    /** Runs what the answers posted to the main looper. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the last step started. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = build(type, intent);
        settle();
        return activity;
    }

    /** Destroys a screen, as the system does when it is closed. */
    protected static void destroy(Activity activity) {
        for (ActivityController<?> screen : new ArrayList<>(screens)) {
            if (screen.get() == activity) {
                screen.destroy();
                screens.remove(screen);
            }
        }
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** From now on answers of this type arrive as an empty body (null), as Retrofit gives a 204; null ends it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static void emptyBodies(Class<?> type) {
        RxJavaHooks.setOnObservableStart(type == null ? null : (observable, start) -> (Observable.OnSubscribe) to -> {
            Subscriber child = (Subscriber) to;
            start.call(new Subscriber<Object>(child) {
                @Override public void onCompleted() { child.onCompleted(); }
                @Override public void onError(Throwable e) { child.onError(e); }
                @Override public void onNext(Object o) { child.onNext(o != null && o.getClass() == type ? null : o); }
            });
        });
    }

    /** The last call the host made to the game. */
    protected String toGame() {
        List<String> sent = main.launcher.sentToGame;
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    protected static <V extends View> V view(Activity activity, String id) {
        V view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        assertNotNull(id, view);
        return view;
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        settle();
    }

    protected static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static String newMobile() {
        return String.format("1%010d", ThreadLocalRandom.current().nextLong(10_000_000_000L));
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** sdkLogin from the game, then a quick game as a new guest; returns the guest's name. */
    protected String loginNewGuest() {
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        click(next(KsdkFirstLoginActivity.class), "first_login_button1");
        KsdkFastGameActivity fastGame = next(KsdkFastGameActivity.class);
        String name = ((TextView) view(fastGame, "fast_login_edittext_Username")).getText().toString();
        click(fastGame, "fast_login_OK");
        assertTrue(toGame(), toGame().startsWith("sdkLoginResult {\"code\":1001"));
        return name;
    }

    /** After loginNewGuest(): closes the notice, taps the floating ball, opens the floating home menu. */
    protected FWHomePageActivity openHome() {
        click(next(KsdkUpEventsActivity.class), "upcoming_events_colsed");
        ViewGroup content = main.findViewById(android.R.id.content);
        View ball = content.getChildAt(content.getChildCount() - 1);
        assertTrue(String.valueOf(ball), ball instanceof EnFloatingView);
        // a touch counts as a tap within 100 ms of real time, which a cold JVM may miss
        for (int i = 0; i < 3 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            settle();
        }
        return next(FWHomePageActivity.class);
    }

    /** The last SMS code the backend stand-in "sent" to this number (it prints them to its log). */
    protected static String smsCode(String mobile) throws IOException {
        String code = null;
        for (String line : serverLog()) {
            if (line.startsWith("SMS " + mobile + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        assertNotNull("no SMS to " + mobile, code);
        return code;
    }

    /** The backend stand-in's output: a line per request, and the SMS codes it "sent". */
    protected static List<String> serverLog() throws IOException {
        return Files.readAllLines(Paths.get("target/backend/server.log"));
    }
}
