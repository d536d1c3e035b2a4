/*
 * Builds spannable price text in which some parts are drawn at a smaller fixed size taken from
 * dimension resources. Each method finds the parts to shrink by searching for a space or a dot. If
 * the string lacks them, indexOf returns -1 and setSpan receives an invalid range, so inputs must
 * contain the expected separator.
 */
package com.brivarel.shop.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import com.brivarel.shop.R;

public class PriceUtils {

    public static SpannableStringBuilder formatUnitIndex(Context context, String price) {
        SpannableStringBuilder priceBuild = new SpannableStringBuilder(price);
        // For "$ 12.50", the prefix up to and including the space (0..2) and the fraction from the
        // dot (".50") are shrunk, leaving "12" at the view's own size.
        priceBuild.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(R.dimen.s10sp)), 0, price.indexOf(" ")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceBuild.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(R.dimen.s10sp)), price.indexOf("."), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceBuild;
    }

    public static SpannableStringBuilder formatPriceIndex(Context context, String price, String unit) {
        String str = price + " " + unit;
        SpannableStringBuilder priceBuild = new SpannableStringBuilder(str);
        // For price "9.99" and unit "pcs", the text is "9.99 pcs"; ".99" is shrunk, then the range
        // from price.length()+1 (5) to 8 shrinks "pcs", skipping the joining space.
        priceBuild.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(R.dimen.s10sp)), price.indexOf("."), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceBuild.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(R.dimen.s10sp)), price.length()+1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceBuild;
    }

    public static SpannableStringBuilder formatCouponUnitIndex(Context context, String price) {
        SpannableStringBuilder priceBuild = new SpannableStringBuilder(price);
        // Shrinks only the text before the first space, at the s12sp size.
        priceBuild.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(R.dimen.s12sp)), 0, price.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceBuild;
    }

    public static SpannableStringBuilder formatCouponPriceIndex(Context context, String price) {
        SpannableStringBuilder priceBuild = new SpannableStringBuilder(price);
        // Shrinks everything from the first space to the end, the space included.
        priceBuild.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(R.dimen.s12sp)), price.indexOf(" "), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceBuild;
    }
}
