/*
 * Shows the account and password form, fills in the last stored account, and hands a filled form
 * to EvtelixSdkImplCallback.verifyUserLogin as login type 0. Each clickable view carries an action
 * constant as its tag, and one onClick reads that tag to choose between going back to the phone
 * screen, cancelling, opening registration or logging in. It only works hosted by LoginActivity,
 * whose switchFragment and finish decide the back stack and the result the caller gets.
 */
package cn.evtelix.core.impl.login.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.EvtelixLoginCallBack;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.ui.TermsServiceView;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.HashMap;

/**
 * Account and password login screen. The last stored account (for example the one whose password
 * was just reset) is filled in.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {
  /**
   * Kept across onCreateView calls, so when the fragment returns from the back stack the same
   * inflated view, with whatever was typed, is returned and initView runs only once.
   */
  View view;
  private LoginActivity loginActivity;
  /**
   * Tag values for the clickable views; they only need to differ from one another within this
   * screen.
   */
  private static final int ACTION_RETURN = 1000;
  private static final int ACTION_CLOSE = 1001;
  private static final int ACTION_LOGIN = 1002;
  private static final int ACTION_PHONE_LOGIN = 1003;
  private static final int ACTION_REGISTER = 1004;

  private ImageView ivReturn, ivClose;
  private EventEditText etAccount, etPassWord;
  private Button btnLogin;
  private LinearLayout llPhoneLogin, llRegister;
  private TermsServiceView termsServiceView;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Cast without a check: the fragment relies on LoginActivity's switchFragment and finish.
    loginActivity = (LoginActivity) getActivity();

    if (view == null) {
      view = inflater.inflate(ResUtils.getResId(getActivity(), "hl_core_login_account", "layout"), container, false);
      initView(view);
    }
    return view;
  }

  private void initView(View view) {
    ivReturn = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_return", "id"));
    ivClose = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_close", "id"));
    etAccount = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_account", "id"));
    etPassWord = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_pwd", "id"));
    btnLogin = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_login", "id"));
    llPhoneLogin = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_phone_login", "id"));
    llRegister = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_account_tv_register", "id"));
    termsServiceView = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_terms_service_view", "id"));
    etAccount.getEditText().setHint("请输入账号");
    etPassWord.getEditText().setHint("请输入密码");
    etPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    Session last = SessionUtils.getInstance().getLocalLastSession(requireContext());
    // Only a stored session with a non-empty username fills the field; otherwise the hint stays.
    if (last != null && !TextUtils.isEmpty(last.getUsername())) {
      etAccount.setText(last.getUsername());
    }

    ivReturn.setTag(ACTION_RETURN);
    ivClose.setTag(ACTION_CLOSE);
    btnLogin.setTag(ACTION_LOGIN);
    llPhoneLogin.setTag(ACTION_PHONE_LOGIN);
    llRegister.setTag(ACTION_REGISTER);
    ivReturn.setOnClickListener(this);
    ivClose.setOnClickListener(this);
    btnLogin.setOnClickListener(this);
    llPhoneLogin.setOnClickListener(this);
    llRegister.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Views without an action tag are ignored; tagged ones unbox the Integer set in initView.
    if (v.getTag() == null)
      return;

    int action = (int) v.getTag();
    switch (action) {
      // Both go to the phone screen with addToBackStack false, which clears the stacked screens,
      // so back from there closes the login screen instead of coming here again.
      case ACTION_RETURN:
      case ACTION_PHONE_LOGIN:
        loginActivity.switchFragment("PhoneFragment", false);
        break;
      case ACTION_CLOSE:
        // LoginActivity.finish still reports RESULT_OK if a login here stored a new token,
        // otherwise CANCEL; the SDK is then told of the cancel with code -1.
        requireActivity().finish();
        EvtelixSdkImplCallback.onLoginFinish(-1, "取消登录");
        break;
      case ACTION_REGISTER:
        // Pushed on the back stack, so back from registration returns to this form.
        loginActivity.switchFragment("RegisterFragment");
        break;
      case ACTION_LOGIN:
        login();
        break;
    }
  }

  private void login() {
    String account = etAccount.getText();
    String pwd = etPassWord.getText();
    // Checks run in the order account, password, agreement box; only the first failing one is
    // toasted and nothing is sent.
    if (TextUtils.isEmpty(account)) {
      Toast.toastInfo(getActivity(), "账号不能为空");
      return;
    }
    if (TextUtils.isEmpty(pwd)) {
      Toast.toastInfo(getActivity(), "密码不能为空");
      return;
    }
    if (!termsServiceView.getCheck()) {
      Toast.toastInfo(getActivity(), "请先勾选同意服务协议才能进行登录");
      return;
    }
    HashMap<String, String> param = new HashMap<>();
    param.put("account", account);
    param.put("password", pwd);
    // A refused login is toasted by the SDK callback (onLoginFinish -1); the screen stays open.
    EvtelixSdkImplCallback.verifyUserLogin(requireActivity(), 0, param, new EvtelixLoginCallBack() {
      @Override
      public void onLoginSuccess() {
        // LoginActivity.finish compares the stored token with the one held at opening to decide on
        // RESULT_OK.
        loginActivity.finish();
      }

      @Override
      public void onLoginCancel() {
      }

      @Override
      public void onLoginFailed(String msg) {
      }
    });
  }
}
