/*
 * Checks an ID number's shape, birth date and check character, and reads its gender digit; both
 * methods are static and keep no state.
 */
package com.zx.android.api.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rules of the 18-character resident ID number: 17 digits (6 of region, 8 of birth date, 3 of
 * sequence) and a check character by ISO 7064 MOD 11-2 ('0'-'9' or 'X').
 */
public class IdCardNumberUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static boolean isValid(String number) {
        // A lower-case x passes here and is upper-cased for the comparison below.
        if (number == null || !number.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects dates such as month 13 or February 30; a birth date after now
        // also fails.
        format.setLenient(false);
        try {
            Date birth = format.parse(number.substring(6, 14));
            if (birth.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each digit times its weight is summed, and the remainder mod 11 indexes CHECK_CHARS:
        // remainder 0 needs '1', 1 needs '0' and 2 needs 'X'.
        return CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }

    /**
     * "1" (male) when the 17th digit is odd, "0" (female) when even.
     */
    public static String getGenderCode(String number) {
        // Needs at least 17 characters; a 17th character of '3' gives 1, so "1".
        return (number.charAt(16) - '0') % 2 == 1 ? "1" : "0";
    }
}
