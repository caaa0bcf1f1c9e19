/*
 * Sends non-null text to the given handler as a MSG_LOG message; a null handler or null text is
 * silently skipped.
 */
package cn.evtelix.gamesdk.base.utils;

import android.os.Handler;

/**
 * 把请求日志转给调试界面：Logger.handler 不为空时，以 what=MSG_LOG、obj=文本发给它
 */
public class LogHandlerUtils {

    public static final int MSG_LOG = 0x10;

    public static void logHandler(Handler handler, String addStr) {
        if (handler != null && addStr != null) {
            handler.obtainMessage(MSG_LOG, addStr).sendToTarget();
        }
    }
}
