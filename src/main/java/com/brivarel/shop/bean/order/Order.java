/*
 * Holds a list of orders alongside the shared error and message fields. Each order carries its
 * products, quantity, total fee as text, a numeric status with its label, review and reorder
 * flags, and an optional group buy with an id and a needed-persons count.
 */
package com.brivarel.shop.bean.order;

import com.brivarel.shop.bean.Product;
import com.brivarel.shop.bean.base.Base;

import java.util.List;

public class Order extends Base {
    public List<OrderBean> data;

    public static class OrderBean {
        public int quantity;
        public String tradeId;
        public boolean isReview;
        public List<Product> product;
        public boolean isReOrder;
        public GroupBuy groupBuy;
        public int status;
        public boolean webTrade;
        public String totalFee;
        public String statusText;
        public int uploadStatus;
    }

    public static class GroupBuy {
        public int needPersons;
        public String id;
    }
}
