/*
 * Installs a companion APK bundled in assets and checks whether it is already installed.
 * copyAssetsFile streams the asset into the app's private files directory and builds a URI for it,
 * using FileProvider from Android N and a file URI before that. It then passes the URI to openApk,
 * which starts the system package installer through ACTION_VIEW. isAppInstall answers from
 * PackageManager alone.
 */
package com.zalnotec.android.tcsdk.install;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InstallApkUtil {



    private static String S_TAG = "InstallApkLog";

    public static void copyAssetsFile(Context context) {
        // try-with-resources closes the asset stream even when copying or launching fails.
        try (InputStream open = context.getAssets().open("TCSDKWXPay.apk")) {

            //创建一个新文件，在本应用私有的目录中，别的应用改不了它
            String path = context.getFilesDir().toString();
            File filePath = new File(path);
            if (!filePath.exists()) {
                filePath.mkdir();
            }
            File file = new File(path + File.separator + "TCSDKWXPay.apk");
            if (!file.exists()) {
                // FileOutputStream truncates the file anyway, so each call overwrites any earlier
                // copy with the asset's current bytes.
                file.createNewFile();
            }
            LoggerUtils.e(S_TAG, "开始拷贝");
            //创建一个输出流
            try (FileOutputStream out = new FileOutputStream(file)) {
                //buff是临时储存从open中读到的字节的
                byte[] buff = new byte[1024];
                int len = 0;
                // read returns -1 at end of stream; a 3000-byte asset is written as 1024, 1024 and
                // 952 bytes.
                while ((len = open.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
            }

            Uri uri = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match a FileProvider declared in the manifest; otherwise
                    // getUriForFile throws IllegalArgumentException, which the outer Exception
                    // catch logs, and the installer is never opened.
                    uri = FileProvider.getUriForFile(context, CzUtils.getPackageName(context) + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
            } catch (ActivityNotFoundException e) {
                LoggerUtils.e(S_TAG, e.getMessage());

            }
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);

            LoggerUtils.e(S_TAG, "拷贝完毕：" + uri);
            openApk(uri, context);
        } catch (IOException e) {
            e.printStackTrace();
            LoggerUtils.e(S_TAG, e.getMessage());
        } catch (Exception e) {
            LoggerUtils.e(S_TAG, e.getMessage());

        }
    }

    public static void openApk(Uri apkPath, Context context) {

        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the installer read the content URI it receives.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkPath, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        //执行的数据类型
        intent.setDataAndType(apkPath, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, leaving packageInfo null
     * and the result false.
     */
    public static boolean isAppInstall(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager manager = context.getPackageManager();
            packageInfo = manager.getPackageInfo(
                    "com.zalnotec.pay.tcsdkwxpay", 0);
        } catch (Exception e) {
            LoggerUtils.e(S_TAG, "没有发现安装的包名");
        }
        return packageInfo != null;
    }
}
