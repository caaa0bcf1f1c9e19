// Stand-in for the vivo union SDK (com.vivo.unionsdk.open), outside code not shipped here: pay callback.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    /**
     * @param code 0 when paid, another code otherwise
     */
    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}
