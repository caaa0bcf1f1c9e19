/*
 * Shows the user centre screen. It displays the current session's username and offers a close
 * button and a switch-account button; the switch button is hidden when the core SDK's
 * hideCenterSwitchAccount flag is set. Switching calls EvtelixSdkImplCallback.logout with this
 * screen.
 */
package cn.evtelix.core.impl.floating;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.support.ResUtils;

/**
 * 用户中心: the logged-in account and a switch-account button (logout closes this screen).
 */
public class FloatingCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getResId(this, "hl_core_float_center", "layout"));

        TextView tvAccount = findViewById(ResUtils.getResId(this, "hl_core_tv_center_account", "id"));
        Button btnSwitch = findViewById(ResUtils.getResId(this, "hl_core_btn_switch_account", "id"));
        ImageView ivClose = findViewById(ResUtils.getResId(this, "hl_core_iv_close", "id"));

        // With no session or an empty username, the label reads just "当前账号：".
        String account = EvtelixSdkImpl.session != null ? EvtelixSdkImpl.session.getUsername() : null;
        tvAccount.setText("当前账号：" + (TextUtils.isEmpty(account) ? "" : account));

        if (EvtelixCoreSdk.getInstance().hideCenterSwitchAccount) {
            btnSwitch.setVisibility(View.GONE);
        }
        // FloatingCenterManager.getInstance ignores this activity type, so passing this screen to
        // logout leaves the float button tied to the game activity.
        btnSwitch.setOnClickListener(v -> EvtelixSdkImplCallback.logout(this));
        ivClose.setOnClickListener(v -> finish());
    }
}
