// Stand-in for Android_CN_OAID (com.github.gzuliyujiang.oaid.IGetter), outside code not served by the registries here.
package com.github.gzuliyujiang.oaid;

/**
 * Answer of an OAID lookup: the id, or why there is none.
 */
public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
