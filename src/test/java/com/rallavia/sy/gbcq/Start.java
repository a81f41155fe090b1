package com.rallavia.sy.gbcq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): MainActivity in Robolectric on the Egret stand-in, the engine's load stages,
 * the game's sdkLogin call, then each screen the SDK starts, opened in turn and printed.
 */
public class Start extends HostTestBase {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        game("sdkLogin", "");
        String last = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = intent.getComponent().getClassName();
            System.out.println("[screen] " + last);
            Robolectric.buildActivity(Class.forName(last).asSubclass(Activity.class), intent).setup();
            settle();
        }
        System.out.println("[game received] " + main.launcher.sentToGame);
        assertTrue(String.valueOf(last), last.endsWith("LoginActivity"));
    }
}
