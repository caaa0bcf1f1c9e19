// Stand-in for Android_CN_OAID (com.github.gzuliyujiang.oaid.DeviceID), outside code not served by the registries
// here. The real library asks the phone maker's OAID service; this stand-in knows no such service.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {

    /**
     * Answers at once on the caller's thread: no OAID provider is reachable, so the getter gets the error.
     */
    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("OAID provider not available on this device"));
    }
}
