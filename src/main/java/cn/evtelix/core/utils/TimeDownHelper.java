/*
 * Keeps one 60-second countdown per process, with its end time and current callback in static
 * fields, and ticks it on the main thread once a second until zero.
 */
package cn.evtelix.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 验证码重发倒计时(60 秒)。进程内只有一个，界面重建后用 resetCallback 接上。
 */
public class TimeDownHelper {

    public interface TimeCallback {
        /** 每秒一次，count 为剩余秒数，0 表示结束 */
        void onTime(int count);
    }

    private static final long TOTAL_MS = 60 * 1000;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static TimeCallback sCallback;
    private static long sEndTime;

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            notifyTime();
            // Each tick reschedules itself only while time is left, so the last call reports 0 and
            // the chain stops.
            if (isRunning()) {
                HANDLER.postDelayed(this, 1000);
            }
        }
    };

    /** 剩余秒数(向上取整) */
    private static int remaining() {
        long left = sEndTime - SystemClock.uptimeMillis();
        // Rounded up: 59001 ms left gives 60 and 1 ms gives 1, so 0 only appears once the end time
        // has passed.
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    public static boolean isRunning() {
        return remaining() > 0;
    }

    public static void start(TimeCallback callback) {
        sCallback = callback;
        sEndTime = SystemClock.uptimeMillis() + TOTAL_MS;
        // Drops any pending tick so a restart never runs two chains.
        HANDLER.removeCallbacks(TICK);
        TICK.run();
    }

    /** 换成新的回调并立即告知剩余秒数 */
    public static void resetCallback(TimeCallback callback) {
        sCallback = callback;
        HANDLER.removeCallbacks(TICK);
        TICK.run();
    }

    private static void notifyTime() {
        if (sCallback != null) {
            sCallback.onTime(remaining());
        }
    }
}
