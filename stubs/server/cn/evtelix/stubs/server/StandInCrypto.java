// The stand-in of the SDK's server (test side, not SDK code): the p/ts wrapping of its requests and answers.
package cn.evtelix.stubs.server;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server half of the protocol. A request is {"p": urlencode(AES(k, body)), "ts": urlencode(RSA_pub(k))};
 * an answer's data is wrapped the same way with a fresh key k2 RSA-encrypted with the private key.
 */
final class StandInCrypto {

    /** PKCS#8 private half of the key pair whose public half the SDK's RsaUtils holds. */
    private static final String PRIVATE_KEY = ""
            + "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAMuYhMnnrMxWy5wUop8G6INzNtu4"
            + "PRtd4oHVm8kepq+rNzPDPjCwtlIMpvrtpB85aM5Vv+iQRvpclnRe+nHz3FDKed43v79l5uWoNTia"
            + "ZBMNgb3b+yeD3iKo+tub2oJyxtsWidvwuGY1nBi29kv1zh7ImZQ4mloBbWI7txBtEmF3AgMBAAEC"
            + "gYBAoRXmEgkkhJj13wcQfFzq/XP4o6+iNFdm56wgV/6J3UwUvnHLew0lVqbbGPz0fIDsnwPgi4w8"
            + "hY+tOUk/Sy4wVkTvSWwyg1r3B0b54nvYrvXaQi9NfW2QCOH+tuwyyWCAiZSvl0ZwO+8/4QvVMhkt"
            + "xFZ+fRSQRnasQUcySL5zIQJBAO3fsQYpWeu8NHKWq7Bfqyi0uSrPL107c6Xjzu+kqbSmizUSnQAY"
            + "zGz61HSyXyEpejixN0jGNwnqKNL/NJyDM7sCQQDbHCaeRkPQupYC/sOIJNpZFF/M3TghLv7eP13g"
            + "ZfbMKb0s9MuENpGI2HItvlwx1s0Nd87wSIc+G+ASr6Tiaud1AkEAw01V2uk4mwP7S9nJPRZPQSyg"
            + "mzVgffvCCAHydW+MpnXW9cxCe0HhFdkbdnS9Bk03vDREX8vehJVsz1AZsidG4QJBAK4rV2tS0U9X"
            + "Mi2ZU9ah7MsIjgpsAtUl5UTHPBlHFAJAX3cf87LaKZ+M5l4ERob7hy3ggaexD4hIYjqYUkoEzo0C"
            + "QQCenIu2B0oc5vDB3V9/CljrTSBA11g5hMqlRJcJEqpQ97qmM5dh7c5pcnf6yODOiNAuRlJY3+kh"
            + "PVr348Apy7L1";

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static PrivateKey privateKey;

    private StandInCrypto() {
    }

    /** The plain text of a p/ts pair whose values are still URL-encoded. */
    static String unwrap(String p, String ts) throws Exception {
        String key = new String(rsa(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(urlDecode(ts))), StandardCharsets.UTF_8);
        return new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(urlDecode(p))), StandardCharsets.UTF_8);
    }

    /** {"p", "ts"} of a json text, under a fresh 16-character key. */
    static JSONObject wrap(String json) throws Exception {
        String key = randomString(16);
        String p = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, json.getBytes(StandardCharsets.UTF_8)));
        String ts = Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, key.getBytes(StandardCharsets.UTF_8)));
        return new JSONObject().put("p", URLEncoder.encode(p, "UTF-8")).put("ts", URLEncoder.encode(ts, "UTF-8"));
    }

    static String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    static String urlDecode(String s) throws Exception {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    /** RSA/ECB/PKCS1Padding with the private key (the JDK's provider: encrypting with a private key is a JDK feature). */
    private static synchronized byte[] rsa(int mode, byte[] data) throws Exception {
        if (privateKey == null) {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        cipher.init(mode, privateKey);
        return cipher.doFinal(data);
    }
}
