/*
 * paymentMethods reply: each method carries display text, a discount, a selected flag and its own
 * list of transfer channels.
 */
package com.brivarel.shop.bean;

import com.brivarel.shop.bean.base.Base;

import java.util.List;

public class PaymentData extends Base {
    public List<PaymentMethods> data;

    public static class PaymentMethods {
        public String imgUrl;
        public String title;
        public String method;
        public String discount;
        public String selectedTips;
        public boolean selected;
        public List<TransChannel> payments;
    }

    public static class TransChannel {
        public String name;
        public String icon;
        public boolean isChoose;

        /**
         * Returns the name, so a channel prints or displays as its name; a null name returns null.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
