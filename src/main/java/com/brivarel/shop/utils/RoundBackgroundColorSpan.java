/*
 * Replaces its text with a pill shape. getSize reserves the text width plus padding on both sides,
 * and draw paints the rounded background and then the text, inset by that padding, in the given
 * colours.
 */
package com.brivarel.shop.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in textColor on a rounded rectangle of bgColor.
 */
public class RoundBackgroundColorSpan extends ReplacementSpan {
    private final int bgColor;
    private final int textColor;
    private final float radius;
    private final float padding;

    public RoundBackgroundColorSpan(Context context, int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        // Radius and padding are both 3 dp converted to pixels: at density 2 each is 6 px.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        padding = 3 * density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Rounded up so layout never reserves less than draw uses: 40.2 px of text with 6 px
        // padding gives 52.2, reported as 53. fm is left untouched, so the line height does not
        // change.
        return (int) Math.ceil(paint.measureText(text, start, end) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int oldColor = paint.getColor();
        float width = paint.measureText(text, start, end) + 2 * padding;
        paint.setColor(bgColor);
        // The background spans from ascent to descent around the baseline y, not the full line
        // from top to bottom.
        canvas.drawRoundRect(new RectF(x, y + paint.ascent(), x + width, y + paint.descent()), radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
        // The paint is shared with the rest of the line, so its colour is put back.
        paint.setColor(oldColor);
    }
}
