/*
 * Robolectric tests of the host game activity and the login entry flow. They cover engine and
 * ad-agent start-up, the result code sent to the game for each login outcome, the no-network retry
 * dialog, the first-login chooser, delayed auto-login, the floating ball and the role sync. Tests
 * drive the SDK through HostTestBase game calls and screen clicks. They check the messages
 * recorded in the launcher's sentToGame, started activities and toasts, and for role sync the
 * lines the backend wrote to its log.
 */
package com.rallavia.sy.gbcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ss.android.common.applog.TeaAgent;
import com.zalnotec.android.tcsdk.floatingview.EnFloatingView;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.ui.*;
import com.zalnotec.android.tcsdk.ui.dialog.KsdkNetMessageDialog;
import com.zalnotec.android.tcsdk.uifloatingwindow.FWHomePageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class HostAndLoginTest extends HostTestBase {

    /**
     * Pops the next started intent, so each call uses up one start; null when nothing was started.
     */
    private static String started() {
        android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void idle(long ms) {
        // Advances the main looper clock, running tasks posted with delays up to ms, such as the 3
        // s auto-login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Only direct children of the content view are searched; null means the ball is not attached.
     */
    private static EnFloatingView ball(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof EnFloatingView) return (EnFloatingView) content.getChildAt(i);
        }
        return null;
    }

    private static void touch(EnFloatingView v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Sends one event straight to the view, without going through the window.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private String userId() throws Exception {
        // Strips the "sdkLoginResult " prefix from the latest game message and reads userId from
        // the JSON that follows.
        return new JSONObject(toGame().substring("sdkLoginResult ".length())).getString("userId");
    }

    private static Dialog netDialog() throws InterruptedException {
        // Polls up to 200 times with 50 ms real sleeps, about 10 s in all, settling each time,
        // until a showing KsdkNetMessageDialog is the latest dialog.
        for (int i = 0; i < 200; i++) {
            settle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof KsdkNetMessageDialog && d.isShowing()) return d;
            Thread.sleep(50);
        }
        throw new AssertionError("no retry dialog");
    }

    // the engine starts, TeaAgent gets the ad config and the lifecycle; the ball follows onStart/onStop
    @Test
    public void appStartInitsAdsAndFollowsLifecycle() {
        // TeaAgent keeps its config and events in static fields, so both are cleared before the
        // activity is built.
        TeaAgent.config = null;
        TeaAgent.events.clear();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertTrue(c.get().launcher.runtimeStarted);
        assertEquals(678, TeaAgent.config.aid);
        assertEquals("gbcq", TeaAgent.config.appName);
        assertEquals("kuailaiwan595", TeaAgent.config.channel);
        // After setup only onResume is recorded; pausing adds onPause, and stopping adds nothing.
        assertEquals(Collections.singletonList("onResume"), TeaAgent.events);
        FloatingView.get().add();
        assertNotNull(ball(c.get()));
        c.pause().stop();
        settle();
        assertEquals(Arrays.asList("onResume", "onPause"), TeaAgent.events);
        // Stopping removes the ball from the content view and starting adds it back.
        assertNull(ball(c.get()));
        c.start();
        assertNotNull(ball(c.get()));
    }

    // sdkLogin saves the ids; 1001, 1004, 1002, 1003 reach the game; after 1004 one sdkLogin is skipped
    @Test
    public void sdkLoginReportsEachResultToGame() {
        String guest = loginNewGuest();
        assertEquals("YOUR_GAME_ID", KSDKMsgUtil.getGameId(main));
        assertEquals("1", KSDKMsgUtil.getPkgId(main));
        assertEquals("YOUR_APP_KEY", KSDKMsgUtil.getKey(main));
        assertFalse(KSDKMsgUtil.getDeviceId(main).isEmpty());
        next(KsdkUpEventsActivity.class);
        // Switch user on the floating-window page reports 1004 and opens the login screen
        // prefilled with the guest.
        click(Robolectric.buildActivity(FWHomePageActivity.class).setup().get(), "fw_page_switch_user");
        assertTrue(toGame(), toGame().startsWith("sdkLoginResult {\"code\":1004"));
        KsdkLoginActivity login = next(KsdkLoginActivity.class);
        assertEquals(guest, text(login, "login_edittext_Username"));
        type(login, "login_Userpsd", "wrong-password");
        click(login, "login_OK");
        assertTrue(toGame(), toGame().startsWith("sdkLoginResult {\"code\":1002"));
        click(login, "login_colsed");
        assertTrue(toGame(), toGame().startsWith("sdkLoginResult {\"code\":1003"));
        // Right after 1004 one sdkLogin starts nothing, and the next one runs the usual init and
        // auto-login screens.
        game("sdkLogin", "");
        assertNull(started());
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        next(KsdkAutoLoginActivity.class);
    }

    // without network the init screen offers exit (ends it) and retry (with network: the chooser)
    @Test
    public void noNetworkShowsRetryDialog() throws Exception {
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // A null active network makes the SDK see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        game("sdkLogin", "");
        KsdkInitActivity init = next(KsdkInitActivity.class);
        // Views 1003 and 1004 are the dialog's exit and retry buttons; exit finishes the init
        // screen.
        netDialog().findViewById(1003).performClick();
        assertTrue(init.isFinishing());
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        Dialog retry = netDialog();
        // Connectivity is restored before retry, so retry goes on to the chooser and nothing is
        // sent to the game.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.findViewById(1004).performClick();
        settle();
        next(KsdkFirstLoginActivity.class);
        assertTrue(main.launcher.sentToGame.isEmpty());
    }

    // the first-login chooser opens quick game, registration and account login, and closes
    @Test
    public void firstLoginChooserOpensEachWay() {
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        KsdkFirstLoginActivity first = next(KsdkFirstLoginActivity.class);
        click(first, "first_login_button1");
        assertEquals(KsdkFastGameActivity.class.getName(), started());
        click(first, "first_login_button2");
        assertEquals(KsdkFreeRegisterActivity.class.getName(), started());
        click(first, "first_login_button3");
        assertEquals(KsdkLoginActivity.class.getName(), started());
        // Opening a way leaves the chooser running; only its close button finishes it.
        assertFalse(first.isFinishing());
        click(first, "first_login_colsed");
        assertTrue(first.isFinishing());
    }

    // after a login, sdkLogin logs the saved account in again after 3 s
    @Test
    public void autoLoginWithSavedAccount() throws Exception {
        String guest = loginNewGuest();
        String userId = userId();
        next(KsdkUpEventsActivity.class);
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        KsdkAutoLoginActivity auto = next(KsdkAutoLoginActivity.class);
        assertTrue(text(auto, "auto_login_textView").endsWith(guest));
        // Before the 3 s delay passes, only the first login's result has reached the game.
        assertEquals(1, main.launcher.sentToGame.size());
        idle(3000);
        assertTrue(toGame(), toGame().startsWith("sdkLoginResult {\"code\":1001"));
        // Auto-login logs in the same account, so the userId matches the one from the first login.
        assertEquals(userId, userId());
        next(KsdkUpEventsActivity.class);
        assertTrue(auto.isFinishing());
    }

    // the switch button stops auto-login for the login screen; a refused saved password falls back to it
    @Test
    public void autoLoginSwitchAndRefusal() {
        String guest = loginNewGuest();
        next(KsdkUpEventsActivity.class);
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        click(next(KsdkAutoLoginActivity.class), "auto_login_button");
        assertEquals(guest, text(next(KsdkLoginActivity.class), "login_edittext_Username"));
        // 3.5 s is past the auto-login delay, so after the switch nothing may start and nothing
        // may reach the game.
        idle(3500);
        assertNull(started());
        assertEquals(1, main.launcher.sentToGame.size());
        // With the stored password changed, the auto-login is refused: a toast is shown, the login
        // screen opens and nothing is sent to the game.
        KSDKMsgUtil.savePassword(main, "changed-elsewhere");
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        next(KsdkAutoLoginActivity.class);
        idle(3000);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        next(KsdkLoginActivity.class);
        assertEquals(1, main.launcher.sentToGame.size());
    }

    // closing the notice shows the ball in the game's content; a drag snaps it to the edge, a tap opens the menu
    @Test
    public void noticeThenFloatingBall() {
        loginNewGuest();
        KsdkUpEventsActivity notice = next(KsdkUpEventsActivity.class);
        // The ball stays hidden while the notice is showing.
        assertNull(ball(main));
        click(notice, "upcoming_events_colsed");
        assertTrue(notice.isFinishing());
        EnFloatingView ball = ball(main);
        assertNotNull(ball);
        touch(ball, MotionEvent.ACTION_DOWN, 60, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 250, 360);
        // The pointer is held for 150 ms of real time, with the looper settled throughout, before
        // it is released, so the gesture is taken as a drag.
        long held = System.currentTimeMillis() + 150;
        while (System.currentTimeMillis() < held) settle();
        touch(ball, MotionEvent.ACTION_UP, 250, 360);
        idle(500);
        // Released at x 250, the ball must rest at the right edge, which is the screen width minus
        // its own width, within 1 px.
        float edge = main.getResources().getDisplayMetrics().widthPixels - ball.getWidth();
        assertEquals(edge, ball.getX(), 1);
        // The drag opens nothing, while the tap that follows opens the floating-window home page.
        assertNull(started());
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(FWHomePageActivity.class.getName(), started());
    }

    // notice 0 shows the ball right after login; suspend 0 keeps it hidden when the notice closes
    @Test
    public void noticeAndSuspendFlags() {
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        // Notice flag 0 is saved before the quick game, so login shows the ball at once and starts
        // no notice screen.
        KSDKMsgUtil.saveNotice(main, 0);
        click(next(KsdkFirstLoginActivity.class), "first_login_button1");
        click(next(KsdkFastGameActivity.class), "fast_login_OK");
        assertTrue(toGame(), toGame().startsWith("sdkLoginResult {\"code\":1001"));
        assertNull(started());
        assertNotNull(ball(main));
        FloatingView.get().remove();
        // With suspend 0, the notice button leaves the ball hidden.
        KSDKMsgUtil.saveSuspend(main, 0);
        click(Robolectric.buildActivity(KsdkUpEventsActivity.class).setup().get(), "upcoming_events_button");
        assertNull(ball(main));
    }

    // sdkRoleInfo sends the game's role to the role sync; a role missing a field sends nothing
    @Test
    public void roleInfoReachesRoleSync() throws Exception {
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        // Random role names stop lines left in the backend log by earlier runs from matching.
        String partial = "rp" + new Random().nextInt(1_000_000_000), full = "rf" + new Random().nextInt(1_000_000_000);
        // This role has no roleLevel, so no ROLE line may name it.
        game("sdkRoleInfo", "{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r1\",\"roleName\":\"" + partial
                + "\",\"roleCreateTime\":1700000000,\"roleLoginTime\":1700000100}");
        game("sdkRoleInfo", "{\"serverId\":\"s7\",\"serverName\":\"Seven\",\"roleId\":\"r7\",\"roleName\":\"" + full
                + "\",\"roleLevel\":\"12\",\"roleCreateTime\":1700000000,\"roleLoginTime\":1700000100}");
        List<String> roles = Files.readAllLines(Paths.get("target/backend/server.log")).stream()
                .filter(l -> l.startsWith("ROLE ")).collect(Collectors.toList());
        assertFalse(roles.stream().anyMatch(l -> l.contains("roleName=" + partial)));
        // The comma after the name stops a longer name with the same start from matching, such as
        // rf123 when looking for rf12.
        String line = roles.stream().filter(l -> l.contains("roleName=" + full + ",")).findFirst().orElse("no sync");
        // Each field of the synced line is checked as key=value, including the gameId and deviceId
        // that the game's JSON did not carry.
        for (String field : new String[]{"gameId=YOUR_GAME_ID", "serverId=s7", "serverName=Seven", "roleId=r7",
                "roleLevel=12", "roleCreateTime=1700000000", "roleLoginTime=1700000100",
                "deviceId=" + KSDKMsgUtil.getDeviceId(main)}) {
            assertTrue(line, line.contains(field));
        }
    }
}
