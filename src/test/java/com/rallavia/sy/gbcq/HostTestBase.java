package com.rallavia.sy.gbcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.ui.KsdkFastGameActivity;
import com.zalnotec.android.tcsdk.ui.KsdkFirstLoginActivity;
import com.zalnotec.android.tcsdk.ui.KsdkInitActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Runs MainActivity on the Egret stand-in against the backend stand-in (stubs/backend), and opens
 * each screen the SDK starts, as Android would. Requests made on RxJava's io scheduler run at once,
 * so an answer is waiting on the main looper when the request returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected MainActivity main;

    @Before
    public void startHost() {
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @After
    public void resetHooks() {
        RxJavaHooks.reset();
        FloatingView.get().remove();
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
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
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

    /** The last SMS code the backend stand-in "sent" to this number (it prints them to its log). */
    protected static String smsCode(String mobile) throws IOException {
        String code = null;
        for (String line : Files.readAllLines(Paths.get("target/backend/server.log"))) {
            if (line.startsWith("SMS " + mobile + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        assertNotNull("no SMS to " + mobile, code);
        return code;
    }
}
