package cn.evtelix.gamesdk.fuse.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 实名认证弹窗管理：每个 Activity 同一时间只有一个实名弹窗。
 */
public class RealNameDialogManager {

    /**
     * Weak both ways, so a finished activity and a dismissed dialog are not kept alive here.
     */
    private static final Map<Activity, WeakReference<RealNameDialog>> DIALOGS = new WeakHashMap<>();

    /**
     * Returns the dialog already showing on this activity, whatever pos and userId it was made
     * with; otherwise a new one for pos and userId, not yet shown. Listeners set on a returned
     * showing dialog replace its earlier ones.
     */
    public static synchronized RealNameDialog getRealNameDialog(Activity activity, int pos, String userId) {
        WeakReference<RealNameDialog> ref = DIALOGS.get(activity);
        RealNameDialog dialog = ref == null ? null : ref.get();
        if (dialog == null || !dialog.isShowing()) {
            dialog = new RealNameDialog(activity, pos, userId);
            DIALOGS.put(activity, new WeakReference<>(dialog));
        }
        return dialog;
    }
}
