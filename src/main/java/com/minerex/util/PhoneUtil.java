/*
 * Validates mobile numbers, fixed-line numbers and email addresses with anchored regular
 * expressions. Input is trimmed first, and null is treated as invalid.
 */
package com.minerex.util;

import java.util.regex.Pattern;

/**
 * 号码与邮箱格式校验
 */
public class PhoneUtil {
    // 手机号：1 开头的 11 位
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    // 固定电话：可带区号（0 开头 3～4 位，可用 - 隔开），号码 7～8 位
    private static final Pattern FIXED = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * 是否手机号
     */
    public static boolean isMobile(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }

    /**
     * 是否电话号码（手机或固定电话）
     */
    public static boolean isPhoneNumber(String number) {
        // Either pattern is enough: 010-12345678 fails MOBILE but matches FIXED, with 010 as the
        // area code.
        return isMobile(number) || (number != null && FIXED.matcher(number.trim()).matches());
    }

    /**
     * 检查邮箱：格式不正确时返回 true
     */
    public static boolean checkEmail(String email) {
        // The result is inverted: true when email is null or fails the pattern, and false for a
        // well-formed address.
        return email == null || !EMAIL.matcher(email.trim()).matches();
    }
}
