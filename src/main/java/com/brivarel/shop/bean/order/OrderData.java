/*
 * Describes a checkout response: items grouped by shop, money totals kept as text, the buyer's
 * balance and whether it may be used, an order-merge choice, the best coupons and a cart count.
 * BalanceDialog reads BalanceInfo together with warehouse_type.
 */
package com.brivarel.shop.bean.order;

import com.brivarel.shop.bean.Product;
import com.brivarel.shop.bean.base.Base;

import java.util.List;

public class OrderData extends Base {
    public ListShop data;

    public static class ListShop {
        public List<Shop> shops;
        public Total total;
        public BalanceInfo balanceInfo;
        public Merge merge;
        public BestCoupon getBestCoupon;
        public String warehouse_type;
        public int cartNum;
    }

    public static class Shop {
        public String shop_name;
        public List<Product> products;
    }

    public static class Total {
        public String balance;
        public String discount;
        public String event;
        public String couponFee;
        public String shippingCost;
        public String originalShipping;
        public String total;
    }

    public static class BalanceInfo {
        public boolean balanceAble;
        public String balance;
    }

    public static class Merge {
        public String tips;
        public boolean saveTipsShow;
        public String saveTips;
        public boolean selected;
    }

    public static class BestCoupon {
        public List<Coupon> coupon;
    }

    public static class Coupon {
        public String id;
        public String title;

        /**
         * Returning the title lets an ArrayAdapter or string concatenation show a coupon by its
         * name; a null title prints as the text null when concatenated.
         */
        @Override
        public String toString() {
            return title;
        }
    }
}
