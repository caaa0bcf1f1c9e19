/*
 * Writes messages to Android Log at info, debug, error or verbose level. Each method flattens its
 * arguments with format and tags the line with the calling class and method taken from the
 * thread's stack. Arguments are joined with no separator, and maps, lists and sets are expanded
 * element by element.
 */
package cn.evtelix.gamesdk.base.utils;

import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Logger {

    /**
     * This field is public and mutable, and none of the four log methods here read it.
     */
    public static boolean DEBUG = true;
    private static final String TAG = "evtelix_fuse";
    public static Handler handler = null;

    /**
     * Example: format("id ", map {k=1, m=2}, list [a, b], 7) yields "id k=1&m=2a|b7"; elements of
     * maps and sets come out in the collection's own iteration order.
     */
    private static String format(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (arg instanceof String) {
                sb.append(arg);
            } else if (arg instanceof Map) {
                Map map = (Map) arg;
                for (Object key : map.keySet()) {
                    sb.append(key).append("=").append(map.get(key)).append("&");
                }

                // Removes the trailing & left after the last entry; an empty map appended nothing,
                // so there is nothing to remove.
                if (!map.isEmpty()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else if (arg instanceof List) {
                List list = (List) arg;
                for (Object obj : list) {
                    sb.append(obj).append("|");
                }

                if (!list.isEmpty()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else if (arg instanceof Set) {
                Set set = (Set) arg;
                for (Object obj : set) {
                    sb.append(obj).append("|");
                }

                if (!set.isEmpty()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else {
                sb.append(arg);
            }
        }

        return sb.toString();
    }

    public static void i(Object... content) {
        Log.i(getCallerTag(TAG), format(content));
    }

    public static void d(Object... content) {
        Log.d(getCallerTag(TAG), format(content));
    }

    public static void e(Object... content) {
        Log.e(getCallerTag(TAG), format(content));
    }

    public static void v(Object... content) {
        Log.v(getCallerTag(TAG), format(content));
    }

    public static void logHandler(String addStr) {
        LogHandlerUtils.logHandler(handler, addStr);
    }

    /**
     * Index 4 assumes the frames run getStackTrace internals, getCallerTag, then i/d/e/v, then
     * the caller. Calling this directly shifts the frames and reports the wrong site.
     */
    public static String getCallerTag(String tag) {
        String logTag;
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String className = stackTraceElements[4].getClassName();
        String methodName = stackTraceElements[4].getMethodName();
        if (className != null) {
            // Strips a $ and the single digit after it, so "Foo$1" becomes "Foo" but "Foo$12"
            // becomes "Foo2"; a named inner class such as "Foo$Bar" stays unchanged.
            className = className.replaceAll("\\$\\d", "");
        }

        // Compares the unstripped name with Logger's own class, so calls made from inside Logger
        // get the plain tag; any other caller gets a tag such as "evtelix_fuse:[cn.x.Foo]
        // onCreate".
        if (!stackTraceElements[4].getClassName().equals("cn.evtelix.gamesdk.base.utils.Logger")) {
            logTag = String.format("%s:[%s] %s", tag, className, methodName);
        } else {
            logTag = String.format("%s", tag);
        }

        return logTag;
    }

}
