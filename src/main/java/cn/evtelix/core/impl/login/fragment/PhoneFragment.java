/*
 * Runs the phone-number login screen inside LoginActivity. It inflates a layout looked up by
 * resource name, tags each clickable view with an action constant, and routes every click through
 * onClick's switch on that tag. The login button checks the number and the terms checkbox, then
 * hands the number to the activity and switches to CodeFragment. The get-code button requests an
 * SMS code and drives a countdown held in the static TimeDownHelper, whose ticks reach
 * changeTimeView as message 101 through mHandler. The phoneNumber field is shared state: onClick
 * writes it before getVerificationCode reads it.
 */
package cn.evtelix.core.impl.login.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.ui.TermsServiceView;
import cn.evtelix.core.utils.TimeDownHelper;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.network.RequestFuse;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

/**
 * Implements View.OnClickListener itself, so every tagged view shares one onClick that dispatches
 * on the Integer tag set in initViewAction.
 */
public class PhoneFragment extends Fragment implements View.OnClickListener {

  private LoginActivity loginActivity;
  /**
   * Action codes stored as view tags; they only need to differ from one another, since onClick and
   * beforeTextChanged switch on them.
   */
  private static final int ACTION_RETURN = 1000;
  private static final int ACTION_CLOSE = 1001;
  private static final int ACTION_SWITCH_OTHER = 1002;
  private static final int ACTION_SEND_CODE = 1003;
  private static final int ACTION_LOGIN = 1004;
  private static final int ACTION_PHONE_INPUT = 1005;
  private static final int ACTION_REGISTER = 1009; //注册
  private static final int ACTION_ACCOUNT_LOGIN = 1010; //账号登录
  private ImageView ivReturn, ivClose, icon;
  private TextView btnGetVerifyCode, title;
  private Button btnLogin;
  private EventEditText etPhone;
  private LinearLayout llAccountRegister, llAccountLogin;
  private EventEditText mVerifyCodeView;
  private TermsServiceView termsServiceView;
  View view;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // The host must be a LoginActivity, or this cast throws ClassCastException; the reference is
    // used later for switchFragment and setCodePhone.
    loginActivity = (LoginActivity) getActivity();

    // On a later call for the same instance the earlier view is returned as is, keeping its text
    // and listeners, and initView runs only on the first inflation.
    if (view == null) {
      view = inflater.inflate(ResUtils.getResId(getActivity(), "hl_core_login_phone", "layout"), container, false);
      initView(view);

    }
    return view;
  }

  private void initView(View view) {
    ivReturn = view.findViewById(ResUtils.getResId(requireContext(), "hl_core_iv_return", "id"));
    title = view.findViewById(ResUtils.getResId(requireContext(), "hl_core_phone_login_title", "id"));
    ivClose = view.findViewById(ResUtils.getResId(requireContext(), "hl_core_iv_close", "id"));
    btnGetVerifyCode = view.findViewById(ResUtils.getResId(requireContext(), "hl_core_btn_get_code", "id"));
    btnLogin = view.findViewById(ResUtils.getResId(requireContext(), "hl_core_btn_login", "id"));
    etPhone = view.findViewById(ResUtils.getResId(requireContext(), "hl_core_et_phone", "id"));
    llAccountRegister = view.findViewById(ResUtils.getResId(requireContext(), "hl_core_account_tv_register", "id"));
    llAccountLogin = view.findViewById(ResUtils.getResId(requireContext(), "hl_core_tv_account_login", "id"));
    termsServiceView = view.findViewById(ResUtils.getResId(requireContext(), "hl_core_terms_service_view", "id"));
    mVerifyCodeView = view.findViewById(ResUtils.getResId(requireContext(), "hl_core_phone_code", "id"));
    etPhone.setHint("请输入手机号码");

    // Tags are set before listeners are attached, because onClick ignores views without a tag.
    initViewAction();
    initViewListener();

    //设置登录历史账号,初始默认显示
    String phone = Utils.getPhoneLoginHistory(requireContext());
    if (!TextUtils.isEmpty(phone)) {
      etPhone.setText(phone);
    }
    // Hide the title when the logo icon is not a 16x16 placeholder
    int iconResId = ResUtils.getResId(requireContext(), "hl_icon_logo", "drawable");
    Drawable icon = requireContext().getDrawable(iconResId);
    // The check returns true unless a dimension equals 16, so a 48x48 logo hides the title while a
    // 16x16 one keeps it.
    if (doesDrawableHavePixels(icon)) {
      title.setVisibility(View.GONE);
    }
  }

  /**
   * Gets a bitmap either straight from a BitmapDrawable or by drawing the drawable into a new
   * ARGB_8888 bitmap of its intrinsic size, and returns true only when neither width nor height is
   * 16. For example, 16x16 and 16x64 both give false, 64x64 gives true, and null gives false.
   */
  public boolean doesDrawableHavePixels(Drawable drawable) {
    if (drawable == null) {
      return false;
    }

    BitmapDrawable bitmapDrawable = drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : null;
    int width;
    int height;

    Bitmap bitmap = null;
    if (bitmapDrawable != null) {
      bitmap = bitmapDrawable.getBitmap();
    } else {
      // Create a bitmap and render to it
      bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // Bounds cover the whole canvas so draw() renders at the intrinsic size chosen for the
      // bitmap.
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
    }
    width = bitmap.getWidth();
    height = bitmap.getHeight();
    Logger.i("icon size ", width, " ", height);
    return width != 16 && height != 16;
  }

  private void initViewAction() {
    ivReturn.setTag(ACTION_RETURN);
    ivClose.setTag(ACTION_CLOSE);
    btnGetVerifyCode.setTag(ACTION_SEND_CODE);
    btnLogin.setTag(ACTION_LOGIN);
    // The tag goes on the inner EditText rather than the wrapper; beforeTextChanged acts only when
    // its v carries this tag.
    etPhone.getEditText().setTag(ACTION_PHONE_INPUT);
    llAccountRegister.setTag(ACTION_REGISTER);
    llAccountLogin.setTag(ACTION_ACCOUNT_LOGIN);
  }

  private void initViewListener() {
    ivReturn.setOnClickListener(this);
    ivClose.setOnClickListener(this);
    btnGetVerifyCode.setOnClickListener(this);
    etPhone.setEventEditTextListener(mEventEditTextListener);
    btnLogin.setOnClickListener(this);
    llAccountRegister.setOnClickListener(this);
    llAccountLogin.setOnClickListener(this);
  }

  /**
   * Runs for every countdown tick on mHandler's looper. A count of 0 or less restores the label
   * and re-enables the button; a positive count shows it and disables the button, e.g. 30 gives
   * "30秒后重发". A null button means the views are not bound yet, so the tick is ignored.
   */
  private void changeTimeView(int count) {

    if (btnGetVerifyCode == null)
      return;

    if (count <= 0) {
      btnGetVerifyCode.setText("获取验证码");
      btnGetVerifyCode.setEnabled(true);
    } else {
      btnGetVerifyCode.setText(count + "秒后重发");
      btnGetVerifyCode.setEnabled(false);
    }
  }

  /**
   * Starts the shared countdown, or, if one is already running, only swaps in a callback tied to
   * this fragment's handler, so ticks reach this button without a second count starting. The SMS
   * request goes out either way with the current phoneNumber; a toast appears only for result code
   * 2000, and other codes produce nothing.
   */
  private void getVerificationCode() {
    if (!TimeDownHelper.isRunning()) {
      TimeDownHelper.start(new TimeDownHelper.TimeCallback() {
        @Override
        public void onTime(int count) {
          // Ticks are posted as message 101 instead of touching views here, so changeTimeView runs
          // on mHandler's looper.
          Message message = new Message();
          message.what = 101;
          message.obj = count;
          mHandler.sendMessage(message);
        }
      });
    } else {
      TimeDownHelper.resetCallback(new TimeDownHelper.TimeCallback() {
        @Override
        public void onTime(int count) {
          Message message = new Message();
          message.what = 101;
          message.obj = count;
          mHandler.sendMessage(message);
        }
      });
    }

    RequestFuse.getVerifyCode(getActivity(), phoneNumber, 0, new IRequestCallback() {
      @Override
      public void onResponse(ResultInfo resultInfo) {
        if (resultInfo.code == 2000) {
          Toast.toastInfo(getActivity(), "验证码已发送,请留意短信通知");
        }
      }
    });
  }

  /**
   * Built with the no-argument constructor, so it handles messages on the looper of the thread
   * that constructs the fragment; it acts only on message 101, whose obj carries the tick count as
   * an Integer.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 101) {
        int count = (int) msg.obj;
        changeTimeView(count);
      }
    }
  };

  @Override
  public void onClick(View v) {
    if (v.getTag() == null)
      return;
    int action = (int) v.getTag();
    switch (action) {
      case ACTION_RETURN:
        getActivity().onBackPressed();
        break;
      // Closing finishes the host and reports code -1 with a cancel message to the SDK login
      // callback.
      case ACTION_CLOSE:
        getActivity().finish();
        EvtelixSdkImplCallback.onLoginFinish(-1, "取消登录");
        break;
      case ACTION_SWITCH_OTHER:
        loginActivity.switchFragment("ChooseFragment");
        break;
      case ACTION_LOGIN:

        // Only the length is checked: exactly 11 characters passes, while 10 or 12 shows a toast
        // and stops before the checkbox is checked.
        phoneNumber = etPhone.getEditText().getText().toString();
        if (phoneNumber.length() != 11) {
          Toast.toastInfo(getActivity(), "请输入11位手机号哦！");
          return;
        }
        if (!termsServiceView.getCheck()) {
          Toast.toastInfo(getActivity(), "请先勾选同意服务协议才能进行登录");
          return;
        }

        // The number is handed to the activity before the switch to CodeFragment; no code request
        // is made on this path.
        loginActivity.setCodePhone(phoneNumber);
        loginActivity.switchFragment("CodeFragment");
        break;
      case ACTION_SEND_CODE:
        // phoneNumber is refreshed from the input just before getVerificationCode, which reads the
        // field instead of taking a parameter.
        phoneNumber = etPhone.getEditText().getText().toString();
        getVerificationCode();
        break;
      case ACTION_REGISTER:
        loginActivity.switchFragment("RegisterFragment");
        break;
      case ACTION_ACCOUNT_LOGIN:
        loginActivity.switchFragment("AccountFragment");
        break;
    }
  }

  /**
   * Holds the last number read in onClick; empty until the first login or send-code click.
   */
  private String phoneNumber = "";

  /**
   * Masks the middle four digits of each run of 11 digits, so "12345678901" becomes "123****8901";
   * text without 11 consecutive digits comes back unchanged.
   */
  public static String dealPhoneNumber(String phoneNumber) {
    return phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
  }

  /**
   * Only beforeTextChanged has behaviour; the other callbacks are empty.
   */
  private EventEditText.EventEditTextListener mEventEditTextListener = new EventEditText.EventEditTextListener() {
    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {
      if (v.getTag() == null)
        return;

      int action = (int) v.getTag();
      switch (action) {
        case ACTION_PHONE_INPUT:
          // Warns when the text in s is longer than 11 characters; the input itself is not cut.
          if (s.toString().length() > 11) {
            Toast.toastInfo(getActivity(), "请输入限11位手机号哦！");
          }
          break;
        default:
          return;
      }
    }

    @Override
    public void onTextChanged(View v, CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(View v, Editable s) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
  };
}
