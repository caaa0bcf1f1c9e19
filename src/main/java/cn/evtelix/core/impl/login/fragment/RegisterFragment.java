/*
 * Runs the account registration screen. initView binds views by resource name, tags them, and may
 * prefill a server-generated account and password through autoRegister. Clicks are dispatched on
 * their tag in onClick. The register action validates both fields, reports a registration event,
 * then calls EvtelixSdkImplCallback.registerUserByAccount with the credentials and the savePhoto
 * flag. changeCheck toggles savePhoto together with its checkbox icon, and the flag's initial true
 * matches the checked icon set in initView.
 */
package cn.evtelix.core.impl.login.fragment;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.evtelix.core.entity.EventName;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.ui.TermsServiceView;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.PermissionUtils;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.gamesdk.base.utils.permission.FusePermissionCallBack;
import cn.evtelix.network.RequestFuse;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener {
  View view;
  private LoginActivity loginActivity;
  private static final int ACTION_RETURN = 1000;
  private static final int ACTION_CLOSE = 1001;
  private static final int ACTION_REGISTER = 1002;
  private static final int ACTION_SAVE_PHOTO = 1003;

  private ImageView ivReturn, ivClose, ivSavePhoto;
  private EventEditText etAccount, etPassWord;
  private Button btnRegister;
  /**
   * Passed unchanged to registerUserByAccount; it must stay in step with the icon shown in
   * ivSavePhoto.
   */
  private boolean savePhoto = true;
  private Drawable imageCheck, imageUnCheck;
  private TermsServiceView termsServiceView;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    loginActivity = (LoginActivity) getActivity();

    // Inflates and initialises once per instance; a later onCreateView returns the same view, so
    // autoRegister does not run again.
    if (view == null) {
      view = inflater.inflate(ResUtils.getResId(getActivity(), "hl_core_login_register", "layout"), container, false);
      initView(view);
    }
    return view;
  }

  private void initView(View view) {
    ivReturn = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_return", "id"));
    ivClose = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_close", "id"));
    ivSavePhoto = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_save_photo", "id"));
    etAccount = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_account", "id"));
    etPassWord = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_pwd", "id"));
    btnRegister = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_register", "id"));
    etAccount.getEditText().setHint("请输入账号");
    etPassWord.getEditText().setHint("请输入密码");
    // Both icons are loaded once here and reused by changeCheck.
    imageCheck = getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_icon_checked", "drawable"));
    imageUnCheck = getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_icon_uncheck", "drawable"));
    termsServiceView = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_terms_service_view", "id"));
    ivSavePhoto.setImageDrawable(imageCheck);
    initViewAction();
    initViewListener();
    // Runs last, after the inputs are bound, because its response writes into etAccount and
    // etPassWord.
    autoRegister();
  }

  private void initViewAction() {
    ivReturn.setTag(ACTION_RETURN);
    ivClose.setTag(ACTION_CLOSE);
    btnRegister.setTag(ACTION_REGISTER);
    ivSavePhoto.setTag(ACTION_SAVE_PHOTO);
  }

  private void initViewListener() {
    ivReturn.setOnClickListener(this);
    ivClose.setOnClickListener(this);
    btnRegister.setOnClickListener(this);
    ivSavePhoto.setOnClickListener(this);
  }

  /**
   * Asks the server only when the init config exists and auto_account is 1. On code 0 with
   * non-empty data, the JSON's "account" and "password" strings fill the inputs. If a key is
   * missing, getString throws JSONException, which is printed, and any field not yet written keeps
   * its text. Any other response shows its msg as a toast.
   */
  public void autoRegister() {
    if (EvtelixSdkImpl.initBean != null && EvtelixSdkImpl.initBean.initRegister != null
      && EvtelixSdkImpl.initBean.initRegister.auto_account == 1) {
      RequestFuse.getAccount(getActivity(), new IRequestCallback() {
        @Override
        public void onResponse(ResultInfo resultInfo) {
          Logcat.d(resultInfo.toString());
          if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
            try {
              JSONObject jsonObject = new JSONObject(resultInfo.data);
              etAccount.getEditText().setText(jsonObject.getString("account"));
              etPassWord.getEditText().setText(jsonObject.getString("password"));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          } else {
            Toast.toastInfo(getActivity(), resultInfo.msg);
          }
        }
      });
    }

  }

  @Override
  public void onClick(View v) {
    // Views without a tag are ignored; tags come from initViewAction.
    if (v.getTag() == null)
      return;

    int action = (int) v.getTag();
    switch (action) {
      case ACTION_RETURN:
        // Goes back by switching explicitly to PhoneFragment rather than through back navigation.
        loginActivity.switchFragment("PhoneFragment", false);
        break;
      case ACTION_CLOSE:
        // Closing finishes the host and reports code -1 with a cancel message to the SDK login
        // callback.
        requireActivity().finish();
        EvtelixSdkImplCallback.onLoginFinish(-1, "取消登录");
        break;
      case ACTION_SAVE_PHOTO:
        changeCheck();
        break;
      case ACTION_REGISTER:
        // Checks run in order and stop at the first failure: empty account, empty password,
        // account length, password length, special characters, then the terms checkbox. Lengths 6
        // to 20 inclusive pass, so 5 or 21 characters is rejected.
        String account = etAccount.getEditText().getText().toString();
        String pwd = etPassWord.getEditText().getText().toString();
        Logcat.d("account : " + account);
        if (TextUtils.isEmpty(account)) {
          Toast.toastInfo(getActivity(), "账号不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
          Toast.toastInfo(getActivity(), "密码不能为空");
        } else {
          if (account.length() < 6 || account.length() > 20) {
            Toast.toastInfo(getActivity(), "请输入6-20个字符的账号");
          } else if (pwd.length() < 6 || pwd.length() > 20) {
            Toast.toastInfo(getActivity(), "请输入6-20个字符的密码");
          } else {
            //校验字符串中是否含有特殊字符
            if (EditTextUtils.specialCharacters(account)) {
              Toast.toastInfo(getActivity(), "账号不能含有特殊字符哦！");
              return;
            }
            if (EditTextUtils.specialCharacters(pwd)) {
              Toast.toastInfo(getActivity(), "密码不能含有特殊字符哦！");
              return;
            }
            if (termsServiceView.getCheck()) {
              final HashMap<String, String> params = new HashMap<>();
              params.put("account", account);
              params.put("password", pwd);
              // The REGISTER_LOGIN event is reported with the account before registration starts
              // and without waiting for a result; its callback only logs success on code 0.
              RequestFuse.event(getContext(), EventName.REGISTER_LOGIN.getName(), params.get("account"), info -> {
                if (info.code == 0) {
                  Logger.i(EventName.REGISTER_LOGIN.getName() + ":" + "上报成功");
                }
              });
              // When getAppPermissionsDenyStatus returns true, registration starts at once.
              // Otherwise storage permission is requested, and both onOk and onDeny go on to
              // register, so the answer never blocks registration.
              if (Utils.getAppPermissionsDenyStatus(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                EvtelixSdkImplCallback.registerUserByAccount(getActivity(), params, savePhoto);
              } else {
                PermissionUtils.readWriteAndReadPermission(requireContext(), new FusePermissionCallBack() {
                  @Override
                  public void onOk() {
                    EvtelixSdkImplCallback.registerUserByAccount(getActivity(), params, savePhoto);
                  }

                  @Override
                  public void onDeny() {
                    EvtelixSdkImplCallback.registerUserByAccount(getActivity(), params, savePhoto);
                  }
                });
              }

            } else {
              Toast.toastInfo(requireActivity(), "请先勾选同意协议才能注册");
            }
          }
        }
        break;
    }
  }

  /**
   * Flips savePhoto and swaps the icon in the same step, so the picture always shows the flag's
   * current value.
   */
  private void changeCheck() {
    if (savePhoto) {
      savePhoto = false;
      ivSavePhoto.setImageDrawable(imageUnCheck);

    } else {
      savePhoto = true;
      ivSavePhoto.setImageDrawable(imageCheck);
    }
  }
}
