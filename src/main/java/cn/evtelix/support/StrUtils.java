/*
 * Builds random strings of a given length, drawing each character uniformly from the 62 letters
 * and digits with a SecureRandom.
 */
package cn.evtelix.support;

import java.security.SecureRandom;

/**
 * 字符串辅助
 */
public class StrUtils {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 由字母和数字组成的随机串(用作一次性 AES 密钥) */
    public static String getRandomString(int length) {
        // Length 0 gives ""; a negative length throws from the StringBuilder constructor.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
