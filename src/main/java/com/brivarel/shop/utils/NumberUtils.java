/*
 * Two number helpers: one tests whether text parses as a double, and the other abbreviates counts
 * above 999 in thousands with at most one decimal, e.g. 1500 becomes "1.5k" and 2000 becomes "2k".
 */
package com.brivarel.shop.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberUtils {

    public static boolean isFloat(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String formatWishNum(int num) {
        if (num > 999) {
            //english format
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            decimalFormat.applyPattern("0.#");
            return decimalFormat.format(num / 1000f) + "k";
        }
        return String.valueOf(num);
    }
}
