/*
 * Builds the SDK's prompt dialogs. Most factory methods configure a TipsDialog or NoticeDialog
 * with fixed button labels and the caller's listeners, then return it unshown. showConfirmTips,
 * showPrivacyPermissionsDialog and showCircleProgressLoadingDialog also show what they build.
 * Every method that takes a context returns null, or returns without showing, when that context is
 * null; the exceptions are newInitNoticeDialog, which checks content instead, and the progress
 * dialog, which checks nothing. The privacy dialog shares the static termsState and privacyState
 * flags with its link handler and with toastPrivacyState, which lets the agree callback run only
 * when both are true.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.evtelix.core.nat.EvtelixWebActivity;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.ui.circleprogress.CircleProgressLoadingDialog;

/**
 * 弹窗帮助类
 */
public class DialogHelper {

    /**
     * Static, so shared by every privacy dialog for the life of the process. Both start true, a
     * click on the matching link sets its flag to true, and toastPrivacyState reads both when 同意
     * is pressed.
     */
    private static boolean termsState = true;
    private static boolean privacyState = true;



    /**
     * 未成年人防沉迷系统
     */
    public static TipsDialog newRealNameTipsDialog(Context context, String content, View.OnClickListener listener) {
        if (context == null) {
            return null;
        }

        // The title is cleared with null and there is a single left button. The caller's listener
        // is its only handler, so the dialog stays open unless that listener dismisses it.
        TipsDialog tipsDialog = new TipsDialog(context, false, false);
        tipsDialog.setTitleText(null);
        tipsDialog.setContentText(content);
        tipsDialog.setLeftText("休息一下");
        tipsDialog.setLeftListener(listener);
        return tipsDialog;
    }
    /**
     * 重新登录弹窗
     */
    public static TipsDialog newReLoginDialog(Context context, String content, View.OnClickListener listener) {
        if (context == null) {
            return null;
        }

        TipsDialog tipsDialog = new TipsDialog(context, false, false);
        tipsDialog.setTitleText(null);
        tipsDialog.setContentText(content);
        tipsDialog.setLeftText("重新登录");
        tipsDialog.setLeftListener(listener);
        return tipsDialog;
    }

    /**
     * 带剩余内容的提示弹窗
     */
    public static TipsDialog residueTipsDialog(Context context, String content,String remainContent, View.OnClickListener listener) {
        if (context == null) {
            return null;
        }

        TipsDialog tipsDialog = new TipsDialog(context, false, false);
        // remainContent is passed through unchanged, so TipsDialog decides how a null or empty
        // value is shown.
        tipsDialog.setRemainContent(remainContent);
        tipsDialog.setTitleText(null);
        tipsDialog.setContentText(content);
        tipsDialog.setLeftText("好的");
        tipsDialog.setLeftListener(listener);
        return tipsDialog;
    }

    /**
     * 未成年人防沉迷系统
     */
    public static TipsDialog newDownTimeDialog(Context context, String content, View.OnClickListener listener) {
        if (context == null) {
            return null;
        }

        TipsDialog tipsDialog = new TipsDialog(context, false, false);
        tipsDialog.setTitleText(null);
        tipsDialog.setContentText(content);
        tipsDialog.setLeftText("我知道了");
        tipsDialog.setLeftListener(listener);
        return tipsDialog;
    }

    /**
     * InitNoticeDialog
     */
    public static NoticeDialog newInitNoticeDialog(Context mContext, String title, String content,String redirectUrl, View.OnClickListener clickListener) {
        // Only a null content aborts. The context is not checked here, so a null context goes
        // straight into the NoticeDialog constructor.
        if (content == null) {
            return null;
        }
        NoticeDialog noticeDialog = new NoticeDialog(mContext);
        noticeDialog.setDialogTitle(title);
        noticeDialog.setDialogContent(content);
        // redirectUrl only picks the button label: null or empty gives 我知道了, anything else gives
        // 查看详情. The URL itself is not handed to the dialog, so clickListener must perform any
        // redirect.
        if(TextUtils.isEmpty(redirectUrl)){
            noticeDialog.setLeftClickText("我知道了");
        }else {
            noticeDialog.setLeftClickText("查看详情");
        }
        noticeDialog.setLeftClickListener(clickListener);
        return noticeDialog;
    }

    public static TipsDialog newPhoneStorageDialog(Context context, View.OnClickListener listener) {
        if (context == null) {
            return null;
        }

        TipsDialog tipsDialog = new TipsDialog(context, false, false);
        // Takes no text from the caller; the title and message are fixed.
        tipsDialog.setTitleText("注意");
        tipsDialog.setContentText("手机内存不足，请及时清理内存更新到新版本");
        tipsDialog.setLeftText("我知道了");
        tipsDialog.setLeftListener(listener);
        return tipsDialog;
    }


    public static void showConfirmTips(Context context, String content, OnConfirmListener listener) {
        if (context == null) {
            return;
        }

        TipsDialog dialog = new TipsDialog(context, true, false);
        dialog.setTitleText("温馨提示");
        dialog.setContentText(content);
        dialog.setLeftText("去设置");
        // 去设置 hands the dialog to listener.onConfirm instead of dismissing it, so the listener
        // decides whether it closes. With a null listener the button does nothing.
        dialog.setLeftListener(v -> {
            if (listener != null) {
                listener.onConfirm(dialog);
            }
        });
        // The close control is the one path in this method that dismisses unconditionally.
        dialog.setOnCloseListener(v -> dialog.dismiss());

        // The dialog was just created, so isShowing is false here and show always runs.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    //显示协议和隐私条款
    public static void showPrivacyPermissionsDialog(Context context, String serviceUrl, String privacyUrl, OnPrivacyListener listener) {

        if (context == null) {
            return;
        }
        // The third constructor flag is true here, as in every call in this class that also sets a
        // right button.
        TipsDialog tipsDialog = new TipsDialog(context, false, true);
        tipsDialog.setTitleText("温馨提示");
        // The lambda reads the static flags when 同意 is pressed, not when the dialog is built, so
        // link clicks made after show still count.
        tipsDialog.setRightListener(view->{
            toastPrivacyState(termsState,privacyState,context,listener,tipsDialog);
        });

        // The two bracketed titles are the link targets. The click handler below treats position 1
        // as the terms and position 2 as the privacy text.
        String detail = "欢迎您使用我们提供的游戏！我们非常重视您的个人信息保护，在您进入游戏前，请您阅读并同意我们的[《服务条款》][《隐私协议》]，同意后才可进入游戏！";

        // Each link click marks that document as read before opening it, even when its URL is
        // empty and no page opens. Positions other than 1 and 2 are only logged.
        CharSequence msg = TextHelper.getLinkSpan(Color.BLUE, detail, (view, pos) -> {
            Logger.e(String.valueOf(pos));
            if (pos == 1) {
                termsState = true;
                Logger.e("点击了服务条款");
                if (!TextUtils.isEmpty(serviceUrl)) {
                    EvtelixWebActivity.start(context, serviceUrl, true);
                }else{
                    Logcat.e("跳转失败，游戏服务条款链接为空");
                }
            } else if (pos == 2) {
                privacyState = true;
                Logger.e("点击了隐私协议");
                if (!TextUtils.isEmpty(privacyUrl)) {
                    EvtelixWebActivity.start(context, privacyUrl, true);
                }else{
                    Logcat.e("跳转失败，游戏服务隐私链接为空");
                }
            }
        });

        tipsDialog.setContentText(msg);

        tipsDialog.setRightText("同意");
        tipsDialog.setLeftText("拒绝");
        // Refusing dismisses the dialog, warns with a long toast, then ends the whole process
        // after 3000 ms.
        tipsDialog.setLeftListener(view -> {
            tipsDialog.dismiss();

            Toast.makeText(context, "即将在3s后退游戏", Toast.LENGTH_LONG).show();
            // The Handler is bound to the context's main looper, so the exit is queued there and
            // still fires after the dialog is gone.
            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 3000);
        });


        if (!tipsDialog.isShowing()) {
            tipsDialog.show();
        }
    }

    /**
     * Checks the two flags in order. Both unread, terms unread and privacy unread each show their
     * own toast and stop. Only when both are true is listener.onAgree called with the dialog,
     * which stays open for the listener to dismiss; a null listener makes agreeing do nothing.
     */
    private static void toastPrivacyState(boolean termsRead,boolean privacyRead,Context context ,OnPrivacyListener listener,DialogInterface dialog){
        if(!termsRead && !privacyRead){
            Toast.makeText(context, "请先阅读《服务条款》《隐私协议》", Toast.LENGTH_SHORT).show();
        }else if(!termsRead){
            Toast.makeText(context, "请先阅读《服务条款》", Toast.LENGTH_SHORT).show();
        }else if(!privacyRead){
            Toast.makeText(context, "请先阅读《隐私协议》", Toast.LENGTH_SHORT).show();
        }else{
            if (listener != null) {
                listener.onAgree(dialog);
            }
        }
    }

    public static TipsDialog confirmDialog(Context context, String content, View.OnClickListener rightListener, View.OnClickListener leftListener) {
        if (context == null) {
            return null;
        }

        // RealNameDialog uses this for its minor-age confirmation. Its 确定 listener resubmits and
        // its 重新填写 listener only dismisses; neither button here closes the dialog by itself.
        TipsDialog dialog = new TipsDialog(context, false, true);
        dialog.setTitleText(null);
        dialog.setContentText(content);
        dialog.setLeftText("重新填写");
        dialog.setRightText("确定");
        dialog.setLeftListener(leftListener);
        dialog.setRightListener(rightListener);

        return dialog;
    }

    /**
     * 退出游戏弹窗。Neither button dismisses here; both listeners close the dialog themselves.
     */
    public static TipsDialog newExitDialog(Context context, View.OnClickListener confirmListener, View.OnClickListener continueListener) {
        if (context == null) {
            return null;
        }

        TipsDialog dialog = new TipsDialog(context, false, true);
        dialog.setTitleText("温馨提示");
        dialog.setContentText("确定要退出游戏吗？");
        dialog.setLeftText("退出游戏");
        dialog.setRightText("继续游戏");
        dialog.setLeftListener(confirmListener);
        dialog.setRightListener(continueListener);
        return dialog;
    }

    /**
     * 单按钮提示弹窗。The button does not dismiss; the listener decides.
     */
    public static TipsDialog newOneBtnTipsDialog(Context context, String content, String buttonText, View.OnClickListener listener) {
        if (context == null) {
            return null;
        }

        TipsDialog dialog = new TipsDialog(context, false, false);
        dialog.setTitleText("温馨提示");
        dialog.setContentText(content);
        // buttonText is used as-is as the only button label.
        dialog.setLeftText(buttonText);
        dialog.setLeftListener(listener);
        return dialog;
    }

    /**
     * No null check is made; the Builder receives the context directly. The dialog is shown before
     * it is returned, so the caller keeps it only to dismiss it later.
     */
    public static CircleProgressLoadingDialog showCircleProgressLoadingDialog(Context context,
                                                                              String message) {
        CircleProgressLoadingDialog.Builder builder = new CircleProgressLoadingDialog.Builder(context);
        builder.setMessage(message,15,new int[]{255,255,255,255});
        builder.hasMessage(true);
        CircleProgressLoadingDialog progressLoadingDialog = builder.build();
        progressLoadingDialog.show();
        return progressLoadingDialog;
    }

    /**
     * Receives the privacy dialog so the agree handler can dismiss it after accepting.
     */
    public interface OnPrivacyListener {
        void onAgree(DialogInterface dialog);
    }

    /**
     * Receives the dialog from showConfirmTips, whose confirm button does not dismiss on its own.
     */
    public interface OnConfirmListener {
        void onConfirm(DialogInterface dialog);
    }

}
