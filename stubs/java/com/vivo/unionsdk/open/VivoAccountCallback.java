// Stand-in for the vivo union SDK (com.vivo.unionsdk.open), outside code not shipped here: account callback.
package com.vivo.unionsdk.open;

/**
 * Answers of the vivo account: a login, a logout, a cancelled login.
 */
public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLogout(int code);

    void onVivoAccountLoginCancel();
}
