/*
 * Stand-in for the Egret launcher's activity (a game engine that isn't rebuilt here): it holds the
 * launcher and the progressCallback that the host app sets.
 */
package org.egret.launcher.egret_android_launcher;

import android.app.Activity;

public class NativeActivity extends Activity {

    public NativeLauncher launcher = new NativeLauncher(this);

    protected NativeCallback progressCallback;
}
