/*
 * Reports the full physical display size of an activity's screen as "widthxheight" text.
 */
package cn.evtelix.support;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DensityUtils {

    /** 含状态栏、导航栏在内的整屏分辨率，形如 1080x2400 */
    @SuppressWarnings("deprecation")
    public static String getResolutionByFullScreen(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts the system bar areas too, so the result is the whole panel, not
        // the usable window.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
