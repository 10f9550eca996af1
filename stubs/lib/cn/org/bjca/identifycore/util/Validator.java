/* Stand-in for the BJCA CTID identify SDK's cn.org.bjca.identifycore.util.Validator, which no registry serves: only the members this app calls. */
package cn.org.bjca.identifycore.util;

import java.util.regex.Pattern;

/**
 * Input checks of the CTID screens.
 */
public class Validator {

    /** Chinese characters, with the middle dot of minority names; or Latin letters with spaces and dots. */
    private static final Pattern NAME = Pattern.compile("^([\u4e00-\u9fa5]+([\u00b7\u2022][\u4e00-\u9fa5]+)*|[A-Za-z]+([ .\u00b7][A-Za-z]+)*)$");
    /** 17 digits and a digit or upper-case X. */
    private static final Pattern ID_NUMBER = Pattern.compile("^\\d{17}[\\dX]$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Pads text on the right with '0' to length characters; longer text is returned unchanged.
     */
    public static String padToLength(String text, int length) {
        StringBuilder builder = new StringBuilder(text == null ? "" : text);
        while (builder.length() < length) {
            builder.append('0');
        }
        return builder.toString();
    }

    /**
     * An 18-character resident ID number: digits, a valid birth date, and the GB 11643 check
     * character (digit or upper-case X).
     */
    public static boolean isValidIdCardNumber(String number) {
        if (number == null || !ID_NUMBER.matcher(number).matches()) {
            return false;
        }
        int month = Integer.parseInt(number.substring(10, 12));
        int day = Integer.parseInt(number.substring(12, 14));
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == number.charAt(17);
    }

    /**
     * A person's name of 2 to 30 characters: Chinese (minority names joined by "·") or Latin.
     */
    public static boolean isValidName(String name) {
        return name != null && name.length() >= 2 && name.length() <= 30 && NAME.matcher(name).matches();
    }
}
