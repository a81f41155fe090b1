package com.zalnotec.android.tcsdk.call;

import com.zalnotec.android.tcsdk.callback.SdkCallbackListener;
import com.zalnotec.android.tcsdk.callback.SdkPayCallbackListener;

/**
 * The game's listeners, set by KSdkManager and called by the screens.
 */
public class Delegate {
    public static SdkCallbackListener listener;
    public static SdkPayCallbackListener payCallbackListener;
}
