// Stand-in for Android_CN_OAID (com.github.gzuliyujiang.oaid.DeviceIdentifier), outside code not served by the
// registries here.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public class DeviceIdentifier {

    /**
     * The real library binds the phone maker's OAID service here. This stand-in knows no such service
     * (DeviceID.getOAID answers an error), so there is nothing to bind.
     */
    public static void register(Application application) {
    }
}
