/*
 * Reads a gray flag from a content provider: getHlGray queries a fixed URI through
 * ContentResolver.getType and parses the returned type string, and the shared instance keeps the
 * resolver from the first context passed.
 */
package cn.evtelix.gamesdk.base;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class HlResolver {

    private static final String AUTHORITES = "cn.evtelix.inner.test.HlContentProvider";

    private ContentResolver mContentResolver;

    private static HlResolver instance;

    public static HlResolver getHlResolver(Context context) {
        if (instance == null) {
            instance = new HlResolver(context);
        }
        return instance;
    }

    public HlResolver(Context context) {
        mContentResolver = context.getContentResolver();
    }

    public boolean getHlGray() {
        Uri hlGrayUri = Uri.parse("content://" + AUTHORITES + "/getHlGray");
        if (mContentResolver != null) {
          // Boolean.parseBoolean gives true only for "true" in any letter case, so a null type or
          // any other text gives false.
          return Boolean.parseBoolean(mContentResolver.getType(hlGrayUri));
        }
        return false;

    }
}
