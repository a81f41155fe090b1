/*
 * Runs an Alipay payment for an order string and reports the outcome to a JPayListener on the main
 * thread. payV2 is a blocking call, so it runs on a new thread, and a Handler on the main looper
 * posts the result back. getIntance builds a new instance on every call, so nothing is shared
 * between payments.
 */
package com.zalnotec.android.tcsdk.mpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/*
 * 支付宝支付：在子线程调起支付宝，结果回到主线程
 */
public class JPay {
    private Activity activity;

    private JPay(Activity activity) {
        this.activity = activity;
    }

    public static JPay getIntance(Activity activity) {
        return new JPay(activity);
    }

    public void toAliPay(final String orderString, final JPayListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // The second argument asks the Alipay SDK to show its loading UI while the call
                // blocks this worker thread.
                final Map<String, String> result = new PayTask(activity).payV2(orderString, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String status = result.get("resultStatus");
                        //9000 支付成功，6001 用户取消，其他为失败
                        if ("9000".equals(status)) {
                            listener.onPaySuccess();
                        } else if ("6001".equals(status)) {
                            listener.onPayCancel();
                        } else {
                            // Any other status goes to onPayError as an int code, with the memo
                            // text as the message.
                            listener.onPayError(Integer.parseInt(status), result.get("memo"));
                        }
                    }
                });
            }
        }.start();
    }

    public interface JPayListener {
        void onPaySuccess();

        void onPayError(int code, String message);

        void onPayCancel();
    }
}
