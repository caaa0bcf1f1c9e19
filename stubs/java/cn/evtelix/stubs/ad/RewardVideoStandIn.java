// Stand-in for the rewarded-video ad network SDK behind ad id 15, an ad service not shipped here. A plain stand-in
// that lets the ad module run: it "loads" a video for any non-empty slot and shows a plain dialog naming the slot.
package cn.evtelix.stubs.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public final class RewardVideoStandIn {
    /** Load error code for an empty slot id. */
    public static final int ERROR_NO_SLOT = 40001;

    public interface Listener {
        void onError(int code, String message);

        void onClick();

        void onReward(int code, int amount);

        void onVideoComplete();

        void onClose();
    }

    private RewardVideoStandIn() {
    }

    /** Loads a video for the slot and shows it. A tap on it is a click; closing it gives the reward, the end and the close. */
    public static void loadAndShow(Activity activity, String slotId, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId == null || slotId.isEmpty()) {
                listener.onError(ERROR_NO_SLOT, "广告位id为空");
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("激励视频")
                    .setMessage("广告位 " + slotId)
                    .setCancelable(false)
                    .setNegativeButton("关闭", (d, which) -> {
                        listener.onReward(0, 1);
                        listener.onVideoComplete();
                        listener.onClose();
                    })
                    .show();
            dialog.findViewById(android.R.id.message).setOnClickListener(v -> listener.onClick());
        });
    }
}
