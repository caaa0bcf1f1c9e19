package cn.evtelix.core.nat;

/**
 * The "evtelix" JavaScript bridge of EvtelixWebActivity. The pages it opens (agreements, privacy
 * notice, juvenile reminder) call no native method, so the bridge exposes none and keeps nothing.
 */
public class EvtelixJavaScriptImpl {

    public EvtelixJavaScriptImpl(EvtelixWebActivity activity) {
    }
}
