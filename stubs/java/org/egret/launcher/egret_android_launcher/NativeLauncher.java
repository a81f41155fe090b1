/*
 * Stand-in for the Egret launcher (a game engine that isn't rebuilt here). It runs no game: it
 * reports the two load stages to the activity's progressCallback, lets the start and the tests make
 * the game's JavaScript calls to the registered interfaces, and prints and keeps what the host
 * sends back to the game.
 */
package org.egret.launcher.egret_android_launcher;

import android.widget.FrameLayout;
import android.widget.ImageView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeLauncher {

    public int closeLoadingViewAutomatically = 1;
    public int clearGameCache = 0;
    public int logLevel = 0;
    public boolean runtimeStarted;
    /** Each call the host made to the game, as "name message". */
    public final List<String> sentToGame = new ArrayList<>();

    private final NativeActivity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();

    NativeLauncher(NativeActivity activity) {
        this.activity = activity;
    }

    public void initViews(FrameLayout rootLayout, int loadingImage, int minLoadingTime) {
        ImageView loading = new ImageView(activity);
        loading.setImageResource(loadingImage);
        rootLayout.addView(loading);
    }

    public void loadRuntime(String token) {
        report("loadingRuntime");
        report("loadingGame");
    }

    private void report(String stage) {
        System.out.println("[egret] " + stage + " 100");
        if (activity.progressCallback != null) {
            activity.progressCallback.onCallback(stage, 100);
        }
    }

    public void startRuntime(boolean showFPS) {
        runtimeStarted = true;
        System.out.println("[egret] runtime started");
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** The game's JavaScript calling the host through a registered interface. */
    public void callFromGame(String name, String message) {
        System.out.println("[egret] game -> " + name + " " + message);
        interfaces.get(name).callback(message);
    }

    public void callExternalInterface(String name, String message) {
        System.out.println("[egret] -> game " + name + " " + message);
        sentToGame.add(name + " " + message);
    }
}
