/*
 * Callback for delivering the oaid and vaid identifier pair.
 */
package cn.evtelix.gamesdk.fuse;

public interface MsaListener {
    void onComplete(String oaid, String vaid);
}
