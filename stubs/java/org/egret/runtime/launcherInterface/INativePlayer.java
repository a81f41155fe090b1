/*
 * Stand-in for the Egret runtime's player interface (a game engine that isn't rebuilt here):
 * only the nested INativeInterface that the host app registers for the game's JavaScript calls.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
