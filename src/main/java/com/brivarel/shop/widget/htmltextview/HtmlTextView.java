/*
 * A plain TextView subclass with only the Context constructor, so it can be created from code but
 * not inflated from XML.
 */
package com.brivarel.shop.widget.htmltextview;

import android.content.Context;
import android.widget.TextView;

/**
 * The text part of MyHtmlView.
 */
public class HtmlTextView extends TextView {
    public HtmlTextView(Context context) {
        super(context);
    }
}
