package cn.evtelix.core.impl.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.fragment.AccountFragment;
import cn.evtelix.core.impl.login.fragment.CodeFragment;
import cn.evtelix.core.impl.login.fragment.PhoneFragment;
import cn.evtelix.core.impl.login.fragment.RegisterFragment;
import cn.evtelix.core.inter.EvtelixLoginCallBack;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.support.ResUtils;

import java.util.HashMap;

/**
 * 登录界面: hosts the login fragments, switched by class name.
 * The type picks the first screen: TYPE_TOKEN logs in with the stored token and shows nothing,
 * TYPE_ACCOUNT opens the account screen (after a password reset), anything else the phone screen.
 */
public class LoginActivity extends FragmentActivity {

    public static final int TYPE_TOKEN = 1000;
    public static final int TYPE_ACCOUNT = 1001;
    public static final int TYPE_PHONE = 2222;

    private int containerId;
    private String codePhone = "";
    /** Set when the stored token logged in (the answer may carry the same token again). */
    private boolean tokenLoggedIn;
    /** Token held when this screen opened: a login made here stores a new one. */
    private String tokenAtOpen;

    public static void start(Activity activity, boolean autoLogin) {
        start(activity, autoLogin, TYPE_PHONE);
    }

    /**
     * @param autoLogin whether a stored token may log in at once (type 1000)
     * @param type      1000 stored token, 1001 account screen, 2222 phone screen
     */
    public static void start(Activity activity, boolean autoLogin, int type) {
        Intent intent = newIntent(activity, autoLogin, type);
        // Opened from a login screen started for a result (a refused token): this one answers instead.
        if (activity instanceof LoginActivity && activity.getCallingActivity() != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        activity.startActivity(intent);
    }

    /** Answers EvtelixSdkImpl.CANCEL to requestCode when closed without a login. */
    public static void startForResult(Activity activity, boolean autoLogin, int type, int requestCode) {
        activity.startActivityForResult(newIntent(activity, autoLogin, type), requestCode);
    }

    private static Intent newIntent(Activity activity, boolean autoLogin, int type) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("autoLogin", autoLogin);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        tokenAtOpen = BackLoginInfo.getInstance().token;
        setContentView(ResUtils.getResId(this, "hl_core_activity_login", "layout"));
        containerId = ResUtils.getResId(this, "hl_core_login_container", "id");
        if (savedInstanceState != null) {
            return;
        }
        boolean autoLogin = getIntent().getBooleanExtra("autoLogin", false);
        int type = getIntent().getIntExtra("type", TYPE_PHONE);
        Session last = SessionUtils.getInstance().getLocalLastSession(this);
        if (autoLogin && type == TYPE_TOKEN && last != null && !TextUtils.isEmpty(last.getToken())) {
            loginByToken(last);
        } else {
            switchFragment(type == TYPE_ACCOUNT ? "AccountFragment" : "PhoneFragment", false);
        }
    }

    /**
     * Logs in with the stored session's token. A refused token reopens the phone screen (done by
     * verifyUserLogin), so this screen just closes.
     */
    private void loginByToken(Session last) {
        // The stored session is resumed, so it keeps its account name.
        EvtelixSdkImpl.session = last;
        HashMap<String, String> param = new HashMap<>();
        param.put("token", last.getToken());
        EvtelixSdkImplCallback.verifyUserLogin(this, 2, param, new EvtelixLoginCallBack() {
            @Override
            public void onLoginSuccess() {
                tokenLoggedIn = true;
                finish();
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginFailed(String msg) {
                // Closed once verifyUserLogin has opened the login screen, which answers for this one.
                getWindow().getDecorView().post(LoginActivity.this::finish);
            }
        });
    }

    public void setCodePhone(String phone) {
        codePhone = phone;
    }

    public String getCodePhone() {
        return codePhone;
    }

    public void switchFragment(String name) {
        switchFragment(name, true);
    }

    /**
     * Shows the named screen. With addToBackStack false the stacked screens are dropped first, and
     * a screen already at the bottom is shown again as it was. An unknown name does nothing.
     */
    public void switchFragment(String name, boolean addToBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        if (!addToBackStack) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Fragment current = manager.findFragmentById(containerId);
            if (current != null && name.equals(current.getTag())) {
                return;
            }
        }
        Fragment fragment = newFragment(name);
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction().replace(containerId, fragment, name);
        if (addToBackStack) {
            transaction.addToBackStack(name);
        }
        transaction.commitAllowingStateLoss();
    }

    private static Fragment newFragment(String name) {
        switch (name) {
            case "PhoneFragment":
                return new PhoneFragment();
            case "RegisterFragment":
                return new RegisterFragment();
            case "CodeFragment":
                return new CodeFragment();
            case "AccountFragment":
                return new AccountFragment();
            default:
                return null;
        }
    }

    /** Back on the first screen closes it like the close button. */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        finish();
        EvtelixSdkImplCallback.onLoginFinish(-1, "取消登录");
    }

    @Override
    public void finish() {
        String token = BackLoginInfo.getInstance().token;
        boolean loggedIn = tokenLoggedIn
                || (EvtelixSdkImpl.isLoginSuccess && !TextUtils.isEmpty(token) && !token.equals(tokenAtOpen));
        setResult(loggedIn ? RESULT_OK : EvtelixSdkImpl.CANCEL);
        super.finish();
    }
}
