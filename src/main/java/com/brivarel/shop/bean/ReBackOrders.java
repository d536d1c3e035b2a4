/*
 * rebackOrders data: column titles, plus rows of trade id, amount, rebate and status text.
 */
package com.brivarel.shop.bean;

import java.util.List;

public class ReBackOrders {
    public List<String> titles;
    public List<Item> list;

    public static class Item {
        public String tradeId;
        public String amount;
        public String rebate;
        public String statusText;
    }
}
