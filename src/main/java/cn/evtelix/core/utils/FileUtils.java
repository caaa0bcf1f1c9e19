/*
 * Gives the path of the stored account file, preferring the app's external files directory and
 * falling back to internal storage.
 */
package cn.evtelix.core.utils;

import android.content.Context;

import java.io.File;

/**
 * SDK 本地文件的位置
 */
public class FileUtils {

    private static final String USER_INFO_DIR = "evtelix";
    private static final String USER_INFO_FILE = "user_info";

    /** 已登录账号记录(加密)文件：应用外部私有目录下，外部存储不可用时在内部存储 */
    public static String getUserInfoFilePath(Context context) {
        File dir = context.getExternalFilesDir(USER_INFO_DIR);
        if (dir == null) {
            // Only a path is built here; this directory is not created.
            dir = new File(context.getFilesDir(), USER_INFO_DIR);
        }
        return new File(dir, USER_INFO_FILE).getAbsolutePath();
    }
}
