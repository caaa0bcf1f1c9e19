/*
 * Keeps two markers under the app's internal files directory. One is a device ID saved as the name
 * of a file in a PlatDeviceId folder; the other is an empty AllowServiceFlag file whose presence
 * alone is the flag. Reading the ID takes a file name, not file contents. Exceptions inside the
 * try blocks are printed and then swallowed.
 */
package cn.evtelix.gamesdk.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

public class CacheFileUtils {

    // 以文件名的形式保存设备ID
    public static void createPlatDeviceIdFile(Context context, String deviceId) {

        File filesDir = context.getFilesDir();

        try {
            String platDeviceIdDir = filesDir + File.separator + "PlatDeviceId";
            File deviceIdDir = new File(platDeviceIdDir);
            if(!deviceIdDir.exists()){
                deviceIdDir.mkdirs();
            }

            // The ID is both the file name and its content, and nothing here deletes older files,
            // so saving a different ID leaves a second file beside the first.
            String platDeviceIdFile = platDeviceIdDir + File.separator + deviceId;
            FileOutputStream fo = new FileOutputStream(platDeviceIdFile);
            Logger.i("setPlatDeviceIdFile===========>", platDeviceIdFile);
            fo.write(deviceId.getBytes());
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 获取上一次保存的设备ID
    public static String getPlatDeviceIdFile(Context context) {

        File filesDir = context.getFilesDir();

        File platDeviceIdDir = new File(filesDir + File.separator + "PlatDeviceId");
        String deviceId = null;
        try {
            // listFiles returns null when the folder does not exist, which leaves the result null.
            // With several files it takes files[0], and listFiles gives no ordering guarantee.
            File[] files = platDeviceIdDir.listFiles();
            if (files != null && files.length > 0) {
                File file = files[0];
                deviceId = file.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i("getPlatDeviceIdFile===========>", deviceId);
        return deviceId;

    }


    // 创建 AllowServiceFlag 标记文件
    public static void createAllowServiceFlag(Context context) {
        File filesDir = context.getFilesDir();
        try {
            File file = new File(filesDir + File.separator + "AllowServiceFlag");
            // Repeat calls leave the one existing file as it is, and the file stays empty.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // AllowServiceFlag 标记文件是否存在
    public static boolean getAllowServiceFlag(Context context) {
        File filesDir = context.getFilesDir();
        File flagFile = new File(filesDir + File.separator + "AllowServiceFlag");
        if (flagFile.exists()) {
            return true;
        }
        return false;
    }


}
