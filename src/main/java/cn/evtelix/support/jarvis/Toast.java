/*
 * Shows a short Android toast from any thread: on the main thread it runs at once, and from other
 * threads it is posted to the main looper. The debug variant shows it only when OwnDebugUtils
 * reports the flag on.
 */
package cn.evtelix.support.jarvis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 短提示，可在任意线程调用(切到主线程显示)
 */
public class Toast {

    public static void toastInfo(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used where there is one, so the posted runnable holds no
        // reference to the passed context; a null application context falls back to the passed
        // one.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = () -> android.widget.Toast.makeText(app, msg, android.widget.Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** 只在打开调试开关(OwnDebugUtils)时显示 */
    public static void toastDebugInfo(Context context, String msg) {
        if (OwnDebugUtils.isOwnDebug(context)) {
            toastInfo(context, msg);
        }
    }
}
