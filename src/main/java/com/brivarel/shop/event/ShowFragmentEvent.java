/*
 * Wraps one page index in a public field.
 */
package com.brivarel.shop.event;

/**
 * Asks MainActivity to show the page with this index.
 */
public class ShowFragmentEvent {
    public int index;

    public ShowFragmentEvent(int index) {
        this.index = index;
    }
}
