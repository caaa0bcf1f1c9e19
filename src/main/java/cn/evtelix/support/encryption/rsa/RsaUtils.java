/*
 * RSA with PKCS#1 v1.5 padding using only the embedded public key: text is UTF-8 encoded,
 * processed in one doFinal and carried as single-line Base64. Every call parses the key and builds
 * a new Cipher, so no Cipher state is shared between threads.
 */
package cn.evtelix.support.encryption.rsa;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding，使用服务端密钥对的公钥(私钥只在服务端)：
 * encryptByPublicKey 加密发给服务端的内容，decryptByPublicKey 解开服务端用私钥加密的内容。
 */
public class RsaUtils {

    /** 公钥，X.509 DER 的 Base64 */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDLmITJ56zMVsucFKKfBuiDczbbuD0bXeKB1ZvJHqavqzczwz4wsLZSDKb67aQfOWjOVb/okEb6XJZ0Xvpx89xQynneN7+/ZeblqDU4mmQTDYG92/sng94iqPrbm9qCcsbbFonb8LhmNZwYtvZL9c4eyJmUOJpaAW1iO7cQbRJhdwIDAQAB";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static Cipher cipher(int mode) throws Exception {
        // KeyFactory turns the Base64-decoded X.509 SubjectPublicKeyInfo bytes into a PublicKey.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher;
    }

    public static String encryptByPublicKey(String text) throws Exception {
        // One block is encrypted per call, so the UTF-8 input may be at most the key length in
        // bytes minus 11 padding bytes; longer text throws.
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decryptByPublicKey(String base64) throws Exception {
        // A padding mismatch or malformed Base64 throws, and the exception reaches the caller.
        byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(base64, Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
