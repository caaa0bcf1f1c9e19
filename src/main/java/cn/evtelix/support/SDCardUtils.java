/*
 * Resolves and creates app-private directories, reports free space under them, and checks whether
 * a downloaded package file exists and is non-empty.
 */
package cn.evtelix.support;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * 应用私有存储目录与空间
 */
public class SDCardUtils {

    /** 应用私有目录下的子目录(优先外部存储，不可用时用内部存储)，不存在时创建 */
    public static String getPrivatePath(Context context, String dirName) {
        File dir = context.getExternalFilesDir(dirName);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirName);
        }
        if (!dir.exists()) {
            // The mkdirs result is not checked; the path is returned either way.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** 该目录所在存储的可用字节数 */
    public static long getFreeSpace(Context context, String dirName) {
        try {
            return new StatFs(getPrivatePath(context, dirName)).getAvailableBytes();
        } catch (Exception e) {
            // Any failure while querying the storage reports 0 free bytes.
            return 0;
        }
    }

    /** 下载完成的安装包是否已存在(DownloadJob 完成后才写入目标文件) */
    public static boolean isApkFileExists(File apkFile) {
        return apkFile != null && apkFile.isFile() && apkFile.length() > 0;
    }
}
