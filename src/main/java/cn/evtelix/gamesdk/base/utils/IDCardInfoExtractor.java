/*
 * Computes age in whole years from the birth date inside an id number.
 */
package cn.evtelix.gamesdk.base.utils;

import java.util.Calendar;

/**
 * 从身份证号读出生日期：18 位取第 7-14 位 yyyyMMdd，15 位取第 7-12 位 yyMMdd(19yy 年)
 */
public class IDCardInfoExtractor {

    private final String idNumber;

    public IDCardInfoExtractor(String idNumber) {
        this.idNumber = idNumber;
    }

    /** 按今天的日期计算的周岁；idNumber 为 null 时用构造时的号码 */
    public int getAgeByPsptNo(String idNumber) {
        String id = idNumber != null ? idNumber : this.idNumber;
        // A 15-digit id gets "19" put in front, so 900315 becomes 19900315; any other length uses
        // positions 7 to 14. Short or non-digit input throws.
        String birth = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        int nowMonth = today.get(Calendar.MONTH) + 1;
        // Subtracts one if this year's birthday has not come yet; born in month 6 on day 15 and
        // checked in month 6 on day 14, the year difference drops by one.
        if (nowMonth < month || (nowMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }
}
