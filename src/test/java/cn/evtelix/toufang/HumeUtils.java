package cn.evtelix.toufang;

import android.content.Context;

/**
 * Test-only stand-in of the packaging tool's HumeUtils: the channel info "formId_aid_groupId_cid" a packaged game
 * carries. HumeInfo reads it by reflection; null or "" means none (the game's own properties count).
 */
public class HumeUtils {
    /** What getChannel answers; a test sets it before the game starts and clears it after. */
    public static String channel;

    public static String getChannel(Context context) {
        return channel;
    }
}
