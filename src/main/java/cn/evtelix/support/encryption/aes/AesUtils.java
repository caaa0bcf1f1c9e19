/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode and PKCS5 padding, carrying ciphertext as
 * single-line Base64; each call builds a fresh Cipher from the raw key bytes.
 */
package cn.evtelix.support.encryption.aes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密钥为 16 个字符(UTF-8)，密文以 Base64(不换行)表示
 */
public class AesUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key's UTF-8 bytes are the AES key itself, so they must be 16, 24 or 32 bytes or init
        // throws; a 16-character letter-and-digit string from getRandomString(16) gives 16 bytes.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    public static String encrypt(String key, String plain) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String base64) throws Exception {
        // A wrong key usually ends in a padding exception, which is passed to the caller like
        // every other failure here.
        byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(base64, Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
