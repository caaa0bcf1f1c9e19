/*
 * Draws an activity's window into a bitmap, writes it as a PNG to the shared Pictures collection
 * through MediaStore, toasts on success and then closes that activity.
 */
package cn.evtelix.core.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.OutputStream;

import cn.evtelix.support.jarvis.Toast;

/**
 * 截取界面保存到相册(Pictures 目录)
 */
public class ScreenshotUtil {

    /** 在主线程截取 activity 窗口，保存到相册后关闭该界面 */
    public static void saveScreenshotFromActivity(Activity activity) {
        // Drawing a view must happen on its UI thread, so callers on any thread can use this.
        activity.runOnUiThread(() -> {
            View view = activity.getWindow().getDecorView();
            // A window not yet laid out has zero size and is skipped, but the activity is still
            // finished.
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                if (saveToPictures(activity, bitmap)) {
                    Toast.toastInfo(activity, "账号信息已截图保存到相册");
                }
                // Freed right after saving, since the pixels were already compressed into the
                // file.
                bitmap.recycle();
            }
            activity.finish();
        });
    }

    @SuppressWarnings("deprecation")
    private static boolean saveToPictures(Activity activity, Bitmap bitmap) {
        // The millisecond timestamp keeps repeated saves from sharing a name.
        String name = "evtelix_account_" + System.currentTimeMillis() + ".png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // From API 29 MediaStore places the file by relative path; before that the full file path
        // under Pictures goes in DATA.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, name).getAbsolutePath());
        }
        ContentResolver resolver = activity.getContentResolver();
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // PNG is lossless, so quality 100 has no effect; a null stream or a failed
                // compress returns false.
                return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            Logcat.e("save screenshot failed: " + e);
            return false;
        }
    }
}
