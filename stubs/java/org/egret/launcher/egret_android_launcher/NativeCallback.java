/*
 * Stand-in for the Egret launcher's load-progress callback (a game engine that isn't rebuilt here).
 */
package org.egret.launcher.egret_android_launcher;

public interface NativeCallback {
    void onCallback(String name, int progress);
}
