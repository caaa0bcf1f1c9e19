package cn.evtelix.core.impl.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.evtelix.core.entity.api.init.InitBean;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.support.ResUtils;

/**
 * 悬浮按钮: a small button on the game activity's content view; a tap opens the user centre.
 * One instance for the process; the game activity is the one last passed to getInstance.
 */
public class FloatingCenterManager {

    private static final int SIZE_DP = 48;
    private static volatile FloatingCenterManager mInstance;
    private Activity mActivity;
    private ImageView floatView;

    private FloatingCenterManager() {
    }

    /** The user centre passes itself too (logout); the button stays with the game activity. */
    public static FloatingCenterManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FloatingCenterManager.class) {
                if (mInstance == null) {
                    mInstance = new FloatingCenterManager();
                }
            }
        }
        if (context instanceof Activity && !(context instanceof FloatingCenterActivity)) {
            mInstance.mActivity = (Activity) context;
        }
        return mInstance;
    }

    /** Prepares the button for the game activity. */
    public void init() {
        if (mActivity != null) {
            floatView = newFloatView(mActivity);
        }
    }

    /** Shows the button on resume while a user is logged in (and not held by a limited login). */
    public void attach() {
        if (EvtelixSdkImpl.isLoginSuccess && !EvtelixSdkImpl.limitPeople) {
            show();
        }
    }

    /** Shows the button right after a login, unless the init answer turned the float off. */
    public void onlyAttach() {
        InitBean initBean = EvtelixSdkImpl.initBean;
        if (initBean == null || initBean.initBuoy == null || initBean.initBuoy.is_show != 0) {
            show();
        }
    }

    public void detach() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
    }

    /** Drops the button and the activity with it. */
    public void destroy() {
        detach();
        floatView = null;
        mActivity = null;
    }

    private void show() {
        Activity activity = mActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (floatView == null || floatView.getContext() != activity) {
                detach();
                floatView = newFloatView(activity);
            }
            if (floatView.getParent() != null) {
                return;
            }
            int size = (int) (SIZE_DP * activity.getResources().getDisplayMetrics().density);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(floatView, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        });
    }

    private static ImageView newFloatView(Activity activity) {
        ImageView view = new ImageView(activity);
        view.setImageResource(ResUtils.getResId(activity, "hl_icon_float", "drawable"));
        view.setOnClickListener(v -> activity.startActivity(new Intent(activity, FloatingCenterActivity.class)));
        return view;
    }
}
