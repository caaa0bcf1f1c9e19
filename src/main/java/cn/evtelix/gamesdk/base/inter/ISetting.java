/*
 * Channel settings: a boolean isResumeLogin query and a hook called once the user agrees to the
 * privacy terms.
 */
package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;

/**
 * 渠道模块的设置与合规回调
 */
public interface ISetting {

    boolean isResumeLogin();

    /**
     * 用户同意隐私协议后调用
     */
    void onUserAgreedAgreement(Activity activity);
}
