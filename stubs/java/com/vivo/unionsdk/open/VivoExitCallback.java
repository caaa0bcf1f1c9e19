// Stand-in for the vivo union SDK (com.vivo.unionsdk.open), outside code not shipped here: exit dialog callback.
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
