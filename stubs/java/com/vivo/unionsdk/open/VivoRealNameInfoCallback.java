// Stand-in for the vivo union SDK (com.vivo.unionsdk.open), outside code not shipped here: real-name callback.
package com.vivo.unionsdk.open;

public interface VivoRealNameInfoCallback {
    void onGetRealNameInfoSucc(boolean isRealName, int age);

    void onGetRealNameInfoFailed();
}
