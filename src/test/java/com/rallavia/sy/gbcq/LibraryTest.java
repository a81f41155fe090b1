/*
 * Tests the SDK's helper classes directly rather than through its screens: the request signature
 * and its rearranged Base64 body, values saved and read back, process lookup by pid, copying and
 * offering the pay plugin, and the init gate in front of login. Each test runs after HostTestBase
 * has started MainActivity, so main serves as the Context throughout. The last test also sends
 * sdkLogin from the game and follows the screen it starts.
 */
package com.rallavia.sy.gbcq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.zalnotec.android.applogtest.ProcessUtil;
import com.zalnotec.android.tcsdk.call.KSdkManager;
import com.zalnotec.android.tcsdk.install.InstallApkUtil;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.KSDKPsdMD5Utils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.ui.KsdkInitActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.TreeMap;

public class LibraryTest extends HostTestBase {

    /**
     * Gives the lowercase hex MD5 of the UTF-8 bytes; %032x pads with leading zeros, which
     * BigInteger drops, so a digest starting with 0x0a still gives 32 characters.
     */
    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    // the sign skips empty values and ends with the key; moveBase64 undoes as the stand-in decodes it
    @Test
    public void signAndMovedBase64() throws Exception {
        // A TreeMap keeps keys sorted, so the expected sign string has gameId before username; the
        // empty entry checks that empty values are left out of the sign.
        TreeMap<String, String> p = new TreeMap<>();
        p.put("gameId", "7");
        p.put("empty", "");
        p.put("username", "player_with_a_rather_long_name_to_make_the_base64_wrap_over_one_line");
        String sign = SignUtils.signForInspiry(p, "K3y");
        assertEquals(md5("gameId=7&username=" + p.get("username") + "&key=K3y").toUpperCase(), sign);
        // moveBase64 returns a URL-encoded string, so it is decoded before the moved characters
        // are put back.
        String s = URLDecoder.decode(SignUtils.moveBase64(p, sign), "UTF-8");
        // Undoes the move: the four characters that belong after the first two sit six from the
        // end, just before the last two. For example, a moved "ABGHCDEFIJ" (length 10, at = 4)
        // gives AB + CDEF + GH + IJ = "ABCDEFGHIJ".
        int at = s.length() - 6;
        String json = new String(Base64.getDecoder().decode(s.substring(0, 2) + s.substring(at, at + 4) + s.substring(2, at) + s.substring(at + 4)), StandardCharsets.UTF_8);
        // The decoded JSON holds only the non-empty params, in key order, followed by the sign.
        assertEquals("{\"gameId\":\"7\",\"username\":\"" + p.get("username") + "\",\"sign\":\"" + sign + "\"}", json);
        // getMd5Value appends KEY to the input before hashing and returns lowercase hex, unlike
        // the sign, which is compared in uppercase.
        assertEquals(md5("secret" + KSDKPsdMD5Utils.KEY), KSDKPsdMD5Utils.getMd5Value("secret"));
    }

    // the saved login state, account and flags read back under their names; unset ones give the defaults
    @Test
    public void savedValuesReadBack() {
        // Before anything is saved, the getters return their defaults. Suspend defaults to 1, so
        // saving 0 below is a real change.
        assertEquals("", KSDKMsgUtil.getLoginState(main));
        assertEquals(0, KSDKMsgUtil.getNotice(main));
        assertEquals(1, KSDKMsgUtil.getSuspend(main));
        KSDKMsgUtil.saveLoginState(main, "userlogin");
        KSDKMsgUtil.saveUserName(main, "yk123");
        KSDKMsgUtil.savePassword(main, "pw");
        KSDKMsgUtil.saveNotice(main, 2);
        KSDKMsgUtil.saveSuspend(main, 0);
        // Reading through the Application rather than the activity gives the same value, so the
        // saved state is not tied to one activity instance.
        assertEquals("userlogin", KSDKMsgUtil.getLoginState(RuntimeEnvironment.getApplication()));
        assertEquals("yk123", KSDKMsgUtil.getUserName(main));
        assertEquals("pw", KSDKMsgUtil.getPassword(main));
        assertEquals(2, KSDKMsgUtil.getNotice(main));
        assertEquals(0, KSDKMsgUtil.getSuspend(main));
    }

    // getProcessName finds this process by pid, or gives null
    @Test
    public void processName() {
        // The default process list holds this app under its own pid, so the lookup yields the
        // package name.
        assertEquals(main.getPackageName(), ProcessUtil.getProcessName(main));
        // Replacing the list with a single process whose pid is one higher leaves no match, so
        // null is returned rather than another process's name.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other", android.os.Process.myPid() + 1, null);
        shadowOf(main.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(other));
        assertNull(ProcessUtil.getProcessName(main));
    }

    // the pay plugin is copied from the assets to the app's own storage, which no other app can write, and
    // offered for install; installed is checked by package
    @Test
    public void payPluginInstall() throws Exception {
        // Points public storage at the external directory, so a file written there would show up
        // in the exists() check below.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        InstallApkUtil.copyAssetsFile(main);
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(""), "TCSDKWXPay.apk").exists());
        File copy = new File(main.getFilesDir(), "TCSDKWXPay.apk");
        byte[] asset = new byte[4096];
        // n is the number of bytes this single read returned; Arrays.copyOf trims the buffer to
        // that count before it is compared with the copied file.
        int n = main.getAssets().open("TCSDKWXPay.apk").read(asset);
        assertArrayEquals(java.util.Arrays.copyOf(asset, n), Files.readAllBytes(copy.toPath()));
        // copyAssetsFile itself starts the install screen: a view intent of APK type whose URI
        // comes through the app's FileProvider authority.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertEquals("com.rallavia.sy.gbcq.fileprovider", open.getData().getAuthority());
        // isAppInstall looks for the plugin's package name, so it turns true only once a
        // PackageInfo with that name is installed in the shadow PackageManager.
        assertFalse(InstallApkUtil.isAppInstall(main));
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.zalnotec.pay.tcsdkwxpay";
        shadowOf(main.getPackageManager()).installPackage(plugin);
        assertTrue(InstallApkUtil.isAppInstall(main));
    }

    // sdkLogin opens the init screen only once AdSdkInit has let it
    @Test
    public void adSdkInitGatesLogin() throws Exception {
        // checkInit is private, so reflection sets it to false to put the manager back into its
        // uninitialised state.
        java.lang.reflect.Field gate = KSdkManager.class.getDeclaredField("checkInit");
        gate.setAccessible(true);
        gate.set(KSdkManager.getInstance(), false);
        game("sdkLogin", "");
        // With the gate closed, sdkLogin starts no screen, and the game id still reads its
        // default.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("YOUR_GAME_ID", KSDKMsgUtil.getGameId(main));
        // AdSdkInit with null arguments is enough to open the gate; after it, the same sdkLogin
        // starts KsdkInitActivity.
        KSdkManager.getInstance().AdSdkInit(main, null, null);
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
    }
}
