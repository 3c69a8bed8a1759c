package com.tordezo.apublic.utils;

import java.util.regex.Pattern;

/**
 * String checks and the digits of version strings and names ("V1.2.7" -> "127").
 */
public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Keeps only the digits, in order.
     */
    public static String extractDigits(String str) {
        return str.replaceAll("[^0-9]", "");
    }

    public static String normalize(String version) {
        return extractDigits(version);
    }

    public static String toVersionDigits(String version) {
        return extractDigits(version);
    }

    public static String getVersionNumber(String version) {
        return extractDigits(version);
    }

    public static String extractDate(String version) {
        return extractDigits(version);
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /**
     * A mainland mobile number: 11 digits starting with 13..19.
     */
    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE.matcher(str).matches();
    }
}
