/*
 * Looks up a resource id by name and type in the app's own package, returning 0 when none exists.
 */
package cn.evtelix.support;

import android.content.Context;

/**
 * 按名称查找资源(应用包名下)，找不到时为 0
 */
public class ResUtils {

    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
