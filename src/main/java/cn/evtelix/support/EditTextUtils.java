/*
 * Validates user input: one check flags any character outside letters, digits and underscore, the
 * other accepts 15-digit ID numbers or 18-character ones whose last character matches a weighted
 * check value.
 */
package cn.evtelix.support;

import java.util.regex.Pattern;

/**
 * 输入内容校验
 */
public class EditTextUtils {

    private static final Pattern SPECIAL = Pattern.compile("[^A-Za-z0-9_]");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";

    /** 是否含有字母、数字、下划线以外的字符 */
    public static boolean specialCharacters(String str) {
        return str != null && SPECIAL.matcher(str).find();
    }

    /**
     * 身份证号校验：18位按 GB 11643 校验码规则核对末位，15位(旧号，无校验码)须全为数字
     */
    public static boolean filterIdNumber(String idNumber) {
        if (idNumber == null) {
            return false;
        }
        if (idNumber.length() == 15) {
            return idNumber.matches("\\d{15}");
        }
        if (idNumber.length() != 18 || !idNumber.substring(0, 17).matches("\\d{17}")) {
            return false;
        }
        int sum = 0;
        // Weighted sum of the first 17 digits; sum % 11 indexes ID_CHECK_CHARS, e.g. remainder 0
        // selects '1' and remainder 2 selects 'X'.
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // toUpperCase lets a lowercase 'x' pass as the check character.
        return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CHARS.charAt(sum % 11);
    }
}
