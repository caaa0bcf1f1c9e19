/*
 * Runs the code step of phone login: reads the number LoginActivity holds, sends it a code through
 * RequestFuse, and on submit passes number and code to verifyUserLogin as login type 1. The resend
 * button follows the process-wide TimeDownHelper countdown, whose ticks arrive through
 * timeCallback and are handed to mHandler, which updates the button on the main thread. The static
 * countdownPhone ties a running countdown to one number, so reopening the screen for the same
 * number sends nothing while a different number gets a new code.
 */
package cn.evtelix.core.impl.login.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.utils.TimeDownHelper;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.network.RequestFuse;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.HashMap;

/**
 * Verification code screen for the number PhoneFragment hands over through setCodePhone. The code
 * is sent when the screen opens (unless a countdown is still running for that number) and can be resent after it.
 */
public class CodeFragment extends Fragment implements View.OnClickListener {
  /**
   * Reused across onCreateView calls, so initView, and with it the opening send, runs once per
   * fragment instance.
   */
  View view;
  private LoginActivity loginActivity;
  private static final int ACTION_RETURN = 1000;
  private static final int ACTION_CLOSE = 1001;
  private static final int ACTION_SEND_CODE = 1003;
  private static final int ACTION_LOGIN = 1004;

  private ImageView ivReturn, ivClose;
  private TextView tvPhone, btnGetVerifyCode;
  private Button btnLogin;
  private EventEditText etCode;
  /**
   * Set once from LoginActivity in initView; both the sent code and the login use it.
   */
  private String phoneNumber = "";
  /** The number the running countdown was started for. */
  private static String countdownPhone = "";

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    loginActivity = (LoginActivity) getActivity();

    if (view == null) {
      view = inflater.inflate(ResUtils.getResId(getActivity(), "hl_core_login_code", "layout"), container, false);
      initView(view);
    }
    return view;
  }

  private void initView(View view) {
    ivReturn = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_return", "id"));
    ivClose = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_close", "id"));
    tvPhone = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_code_phone", "id"));
    btnGetVerifyCode = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_get_code", "id"));
    btnLogin = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_login", "id"));
    etCode = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_code", "id"));
    etCode.getEditText().setHint("请输入验证码");

    // Empty when PhoneFragment set no number, since LoginActivity starts codePhone as an empty
    // string.
    phoneNumber = loginActivity.getCodePhone();
    tvPhone.setText("验证码将发送至 " + PhoneFragment.dealPhoneNumber(phoneNumber));

    ivReturn.setTag(ACTION_RETURN);
    ivClose.setTag(ACTION_CLOSE);
    btnGetVerifyCode.setTag(ACTION_SEND_CODE);
    btnLogin.setTag(ACTION_LOGIN);
    ivReturn.setOnClickListener(this);
    ivClose.setOnClickListener(this);
    btnGetVerifyCode.setOnClickListener(this);
    btnLogin.setOnClickListener(this);

    // A countdown still running for this number (it was just sent a code) only goes on being shown here.
    if (TimeDownHelper.isRunning() && phoneNumber.equals(countdownPhone)) {
      // Only swaps in this screen's callback; the end time stays, so the button shows the seconds
      // left at once.
      TimeDownHelper.resetCallback(timeCallback);
    } else {
      getVerificationCode();
    }
  }

  private void getVerificationCode() {
    // Recorded and started before the request, so the button stays locked for 60 seconds whatever
    // the reply is.
    countdownPhone = phoneNumber;
    TimeDownHelper.start(timeCallback);
    RequestFuse.getVerifyCode(getActivity(), phoneNumber, 0, resultInfo -> {
      // Only code 2000 toasts that the code was sent; any other reply toasts its own message when
      // it has one.
      if (resultInfo.code == 2000) {
        Toast.toastInfo(getActivity(), "验证码已发送,请留意短信通知");
      } else if (!TextUtils.isEmpty(resultInfo.msg)) {
        Toast.toastInfo(getActivity(), resultInfo.msg);
      }
    });
  }

  /**
   * Field initialisers run before onCreateView, so timeCallback and mHandler exist when initView
   * starts or joins the countdown.
   */
  private final TimeDownHelper.TimeCallback timeCallback = new TimeDownHelper.TimeCallback() {
    @Override
    public void onTime(int count) {
      Message message = new Message();
      message.what = 101;
      // The count is boxed into obj and unboxed in handleMessage; what 101 marks countdown
      // messages.
      message.obj = count;
      mHandler.sendMessage(message);
    }
  };

  private final Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 101) {
        changeTimeView((int) msg.obj);
      }
    }
  };

  private void changeTimeView(int count) {
    // Zero or less means the countdown ended and resend is allowed again; a count of 42 shows
    // "42秒后重发" with the button disabled.
    if (count <= 0) {
      btnGetVerifyCode.setText("获取验证码");
      btnGetVerifyCode.setEnabled(true);
    } else {
      btnGetVerifyCode.setText(count + "秒后重发");
      btnGetVerifyCode.setEnabled(false);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getTag() == null)
      return;

    int action = (int) v.getTag();
    switch (action) {
      case ACTION_RETURN:
        // LoginActivity.onBackPressed pops the back stack when this screen was pushed onto it, and
        // otherwise finishes with a cancel.
        requireActivity().onBackPressed();
        break;
      case ACTION_CLOSE:
        requireActivity().finish();
        EvtelixSdkImplCallback.onLoginFinish(-1, "取消登录");
        break;
      case ACTION_SEND_CODE:
        getVerificationCode();
        break;
      case ACTION_LOGIN:
        String code = etCode.getText();
        // An empty code is refused locally; its format is not checked.
        if (TextUtils.isEmpty(code)) {
          Toast.toastInfo(getActivity(), "请输入验证码");
          return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("phoneNumber", phoneNumber);
        param.put("verifyCode", code);
        // Remembered for PhoneFragment, which shows the last number on its next opening.
        Utils.setPhoneLoginHistory(requireContext(), phoneNumber);
        // On success verifyUserLogin closes the screen itself.
        EvtelixSdkImplCallback.verifyUserLogin(requireActivity(), 1, param);
        break;
    }
  }
}
