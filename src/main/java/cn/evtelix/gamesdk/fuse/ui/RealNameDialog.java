/*
 * Full-screen, non-cancelable dialog that collects a name and an ID-card number and submits them
 * for real-name registration. The confirm button runs doRealName, which validates the number
 * locally and uses the computed age and its pos argument to decide whether to submit directly or
 * first ask the server for a minor-age warning. The request goes through RequestFuse. Results come
 * back through mHandler, which restores the submit button; on success it also dismisses the dialog
 * and calls the registered RealNameDialogCallback. A successful registration writes antiStatus,
 * realNameTips and hasRealName into the shared FuseBackLoginInfo instance and clears
 * EvtelixSdkImpl.limitPeople.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.nat.EvtelixWebActivity;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.utils.IDCardInfoExtractor;
import cn.evtelix.gamesdk.fuse.utils.ResultNotify;
import cn.evtelix.network.RequestFuse;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:认证弹窗
 */
public class RealNameDialog extends Dialog {

    private Context mContext;
    private EventEditText etIdName,etIdNumber;
    private Button btnConfirm,btnCancel;
    private TextView tvTipsTop, tvAntiTips;
    private LinearLayout llContainer;
    private ImageView ivClose;
    private RelativeLayout rlContainer;
    /**
     * Message codes for mHandler: 500 resets the button, dismisses and notifies the callback; 501
     * only resets the button.
     */
    private static final int CODE_SUCCESS = 500;
    private static final int CODE_FAIL = 501;

    private Drawable imageCheck, imageUnCheck;
    /**
     * Checked last in checkInputText. A false value blocks submission with a toast asking the user
     * to accept the agreement.
     */
    private boolean agreementChecked = true;

    /**
     * The constructor value, sent with every request as its pos field. doRealName's own pos
     * parameter shadows it and only decides whether the age check is skipped.
     */
    private int pos;

    private String userId = "";

    private final String tips = "根据国家相关法规，游戏用户需要登记如下信息：";
    /**
     * Submission mode, read by the response callback when the response arrives: 0 registers now, 1
     * asks the server for a warning text and confirms with the user first.
     */
    private int confirm = 1;
    /**
     * Kept so its button listeners can dismiss it and clear the reference. Each confirm==1
     * response replaces it with a new dialog.
     */
    private TipsDialog confirmDialog;

    public void showClose() {
        ivClose.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the cancel button, so neither exit control remains visible.
     */
    public void hideClose(){
        ivClose.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
    }

    public void setTipsTop(String tips) {
        tvTipsTop.setText(tips);
    }

    /**
     * init runs from the constructor, so every view field is set before any public setter can be
     * called.
     */
    public RealNameDialog(Context context, int pos, String userId) {
        super(context);
        this.pos = pos;
        this.userId = userId;
        init(context);
    }


    private void init(Context context) {
        this.mContext = context;
        // The back key and outside touches cannot close the dialog; only listeners or code that
        // calls dismiss can.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A BitmapDrawable with no bitmap replaces the default window background, so only the
        // layout's own drawing shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // The layout and view ids are resolved by name at run time through ResUtils, not through R
        // constants.
        setContentView(ResUtils.getResId(context, "hl_real_name_dialog_tips", "layout"));
        tvTipsTop = findViewById(ResUtils.getResId(context, "hl_tv_tips_top", "id"));
        etIdName = findViewById(ResUtils.getResId(mContext, "hl_et_id_name", "id"));
        etIdNumber = findViewById(ResUtils.getResId(mContext, "hl_et_id_number", "id"));
        btnConfirm = findViewById(ResUtils.getResId(mContext, "hl_btn_confirm", "id"));
        btnCancel = findViewById(ResUtils.getResId(mContext, "hl_btn_cancel", "id"));
        ivClose = findViewById(ResUtils.getResId(mContext, "hl_iv_close", "id"));
        tvAntiTips = findViewById(ResUtils.getResId(mContext, "hl_core_tv_anti_tips", "id"));

        rlContainer = findViewById(ResUtils.getResId(mContext, "hl_real_name_dialog_tips_layout","id"));

        tvAntiTips.getPaint().setAntiAlias(true);
        // ORs the underline flag into the existing flags, so the anti-alias flag set just above is
        // kept.
        tvAntiTips.getPaint().setFlags(tvAntiTips.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvAntiTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens juvenileReminderUrl from the shared init data. The same page also opens
                // after a successful registration when anti_status is 1.
                EvtelixWebActivity.start(getContext(), EvtelixSdkImpl.initBean.juvenileReminderUrl, true,false);
            }
        });
        //默认隐藏关闭按钮和取消按钮
        ivClose.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);

        //显示页面提示信息
        tvTipsTop.setText(tips);

        //身份证输入框使用文本键盘（末位可能为X）
        etIdNumber.setInputType(InputType.TYPE_CLASS_TEXT);


        // Every callback of this listener is empty, so attaching it to the name field does not
        // filter or react to the input.
        etIdName.setEventEditTextListener(mEditTextListener);


        imageCheck = mContext.getResources().getDrawable(ResUtils.getResId(mContext, "hl_core_button_tick", "drawable"));
        imageUnCheck = mContext.getResources().getDrawable(ResUtils.getResId(mContext, "hl_core_button_untick", "drawable"));


        // Always passes -1, so a first tap never skips the age check. Only the confirm dialog's 确定
        // passes 0.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRealName(-1);
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window fills the screen. The inner container is inset 40 dp on each side, converted
        // to pixels for the device, which gives the card its side gaps.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = ResultNotify.dip2Px(context,40);
        lp.leftMargin= margin;
        lp.rightMargin=margin;
        rlContainer.setLayoutParams(lp);
    }

    /**
     * Runs for both the first tap (pos -1) and the confirmed resubmit (pos 0). A failed check in
     * checkInputText shows a toast and returns without a request or a handler message.
     */
    private void doRealName(int pos) {
        // getText on EventEditText yields a String here. checkInputText tests emptiness, a length
        // of 15 or 18, the regex and the agreement flag, in that order.
        if (checkInputText(etIdNumber.getText())) {
            String idNumber = etIdNumber.getText();
            String name = etIdName.getText();
            //若校验不合法则提示信息，不继续往下进行
            if (!EditTextUtils.filterIdNumber(idNumber)) {
                Toast.toastInfo(mContext, "您输入的身份证不合法");
                // The button has not been disabled yet at this point, so CODE_FAIL only restores
                // the 提交 label.
                mHandler.sendEmptyMessage(CODE_FAIL);
                return;
            }

            IDCardInfoExtractor idCardInfoExtractor = new IDCardInfoExtractor(idNumber);

            // Example: an adult number on a first tap gives confirm 0 and locks the button. A
            // number under 18 on a first tap gives confirm 1 and leaves the button enabled. After
            // the user presses 确定, pos 0 gives confirm 0 whatever the age.
            if (pos == 0 || idCardInfoExtractor.getAgeByPsptNo(idNumber) >= 18) {  //成年人或已确认时直接认证提交
                confirm = 0;
                btnConfirm.setText("正在实名登记..");
                // The button stays disabled until mHandler receives a result, which blocks a
                // second submission while this one is pending.
                btnConfirm.setEnabled(false);
            } else {
                confirm = 1;
            }
            // Sends this.pos, the constructor value, not the pos parameter; the parameter only
            // affected confirm above.
            RequestFuse.doRealName(mContext, userId, name, idNumber, this.pos, confirm, new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo resultInfo) {
                    // Success needs both code 0 and a non-empty data string. Anything else shows
                    // the server message and resets the button.
                    if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                        if (confirm == 1) {
                            try {
                                JSONObject json = new JSONObject(resultInfo.data);
                                // Without a tips key, the previous antiTips value stays and is
                                // shown instead.
                                if (JsonUtils.hasJsonKey(json, "tips")) {
                                    FuseBackLoginInfo.getInstance().antiTips = json.getString("tips");
                                }
                                // 确定 clears the dialog and calls doRealName(0), which revalidates
                                // the fields and resubmits with confirm 0. 重新填写 only closes the
                                // dialog so the user can edit.
                                confirmDialog = DialogHelper.confirmDialog(mContext, FuseBackLoginInfo.getInstance().antiTips, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (confirmDialog != null) {
                                            confirmDialog.dismiss();
                                            confirmDialog = null;
                                        }
                                        doRealName(0);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (confirmDialog != null) {
                                            confirmDialog.dismiss();
                                            confirmDialog = null;
                                        }
                                    }
                                });
                                confirmDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                JSONObject json = new JSONObject(resultInfo.data);
                                // A missing anti_status or tips key throws before hasRealName is
                                // set, so none of the following state changes happen and the
                                // button is reset for another try.
                                FuseBackLoginInfo.getInstance().antiStatus = json.getInt("anti_status");
                                FuseBackLoginInfo.getInstance().realNameTips = json.getString("tips");
                                FuseBackLoginInfo.getInstance().hasRealName = 1;
                                Toast.toastInfo(mContext, "绑定身份证成功");
                                //同时去掉防沉迷标识
                                EvtelixSdkImpl.limitPeople = false;

                                //隐藏"独立实名"窗口的关闭按钮
                                RealNameDialog.this.hideClose();

                                // Posted after hideClose and the field writes, so the callback
                                // sees the updated FuseBackLoginInfo when the handler runs.
                                mHandler.sendEmptyMessage(CODE_SUCCESS);

                                // A status of 1 also opens the reminder page; the dialog still
                                // closes through CODE_SUCCESS.
                                if (FuseBackLoginInfo.getInstance().antiStatus == 1) {
                                    EvtelixWebActivity.start(mContext, EvtelixSdkImpl.initBean.juvenileReminderUrl,true,false);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(CODE_FAIL);
                            }
                        }

                    } else {
                        Toast.toastInfo(mContext, resultInfo.msg);
                        mHandler.sendEmptyMessage(CODE_FAIL);
                    }
                }
            });
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the dialog. Button and dismiss changes run there, whichever thread delivers the
     * response.
     */
    private Handler mHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case CODE_SUCCESS:
                            btnConfirm.setText("提交");
                            btnConfirm.setEnabled(true);
                            // This is the overridden dismiss, which swallows exceptions, so the
                            // callback still runs if the window is already gone.
                            dismiss();
                            if(realNameDialogCallback != null) {
                                // Always reports code 0 with a null message; the dialog itself is
                                // not passed.
                                realNameDialogCallback.onDismiss(0,null);
                            }
                            break;
                        case CODE_FAIL:
                            btnConfirm.setText("提交");
                            btnConfirm.setEnabled(true);
                            break;
                    }
                }
            };

    /**
     * The order decides which toast the user sees. For example, a 17-character number stops at the
     * length check and never reaches the regex.
     */
    private boolean checkInputText(String number) {
        if (TextUtils.isEmpty(number)) {
            Toast.toastInfo(mContext, "身份证号不能为空");
            return false;
        }
        if (number.length() != 18 && number.length() != 15) {
            Toast.toastInfo(mContext, "身份证号长度不正确");
            return false;
        }
        if (!idCardValid(number)) {
            Toast.toastInfo(mContext, "身份证格式错误");
            return false;
        }
        if (!agreementChecked) {
            Toast.toastInfo(mContext, "请阅读并同意注册服务协议");
            return false;
        }
        return true;
    }



    private EventEditText.EventEditTextListener mEditTextListener = new EventEditText.EventEditTextListener() {
        @Override
        public void onViewClick(View view) {

        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

        }

        @Override
        public void beforeTextChanged(View view, CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(View view, CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(View view, Editable s) {

        }
    };

    /**
     * Accepts two shapes. The 18-character shape is a six-digit area code starting 1-9, a
     * four-digit year starting 18, 19, 2 or 3, month 01-12, day 01-31, three digits, and a final
     * digit or X/x. The 15-character shape is an area code, a two-digit year, month, day and three
     * digits. For example, a 15-digit string whose month digits are 13 fails.
     */
    private boolean idCardValid(String idStr) {

        String regex = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))" +
                "(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|" +
                "(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        if (idStr.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the cancel button with its own label and listener. Calling setCloseClickListener
     * afterwards replaces that listener.
     */
    public void setCancelBtn(String cancel, View.OnClickListener listener){
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(cancel);
        btnCancel.setOnClickListener(listener);
    }

    /**
     * One listener serves both exits. It does not make either control visible.
     */
    public void setCloseClickListener(View.OnClickListener listener) {
        ivClose.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
    }


    // 过滤表情等特殊符号
    public static String stringFilterName(String str) throws PatternSyntaxException {
        // Every character outside U+4E00–U+9FA5 is removed: "张三abc1" becomes "张三", and letters,
        // digits, spaces and the middle dot are all stripped.
        String regEx = "[^\u4E00-\u9FA5]";// 只保留汉字
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied on every start to hide the status and navigation bars. With
        // SYSTEM_UI_FLAG_IMMERSIVE a swipe clears the hide flags, and this code sets them again
        // only on the next onStart.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Notified only from CODE_SUCCESS; it may stay null.
     */
    private RealNameDialogCallback realNameDialogCallback;

    public void setRealNameDialogCallback(RealNameDialogCallback realNameDialogCallback) {
        this.realNameDialogCallback = realNameDialogCallback;
    }

    public interface RealNameDialogCallback {
        void onDismiss(int code, String message);
    }

    @Override
    public void show() {
        try{
            // Any exception from showing, such as a window token that is no longer valid, is
            // printed and swallowed so callers do not crash.
            super.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try{
            // Swallows failures the same way, which also covers the dismiss call made from
            // mHandler.
            super.dismiss();
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
