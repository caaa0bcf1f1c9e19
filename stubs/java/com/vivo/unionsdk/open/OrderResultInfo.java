// Stand-in for the vivo union SDK (com.vivo.unionsdk.open), outside code not shipped here: a pay result.
package com.vivo.unionsdk.open;

/**
 * The order a pay result is about.
 */
public class OrderResultInfo {
    public final String cpOrderNo;

    public OrderResultInfo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }
}
