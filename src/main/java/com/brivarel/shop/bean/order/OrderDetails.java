/*
 * Describes one order's detail response: the trade with its money amounts as strings, status,
 * timing and contact data, the product list, a group buy with its joined persons, and the cancel
 * reasons that CancelOrderDialog lists by reason text and returns by id.
 */
package com.brivarel.shop.bean.order;

import com.brivarel.shop.bean.Product;
import com.brivarel.shop.bean.base.Base;

import java.util.List;

public class OrderDetails extends Base {
    public Data data;

    public static class Data {
        public String illustration;
        public boolean webTrade;
        public boolean isCancel;
        /**
         * CancelOrderDialog shows each reason text and hands back the id of the picked one by
         * position, so this list's order is the order the buyer sees.
         */
        public List<CancelReasonBean> cancelReasons;
        public Trade trade;
        public GroupBuy groupBuy;
        public int uploadStatus;
        public List<Product> product;
        public String springFestivalTips;
    }

    public static class Trade {
        public String deliveryTime;
        public int balanceType;
        public String balance;
        public String awardTip;
        public String memberDiscount;
        public String exchangeIntegral;
        public String integralDeductionFee;
        public String endTime;
        public String savedTotal;
        public String saved;
        public String changeOffer;
        public String takeTheirFee;
        public String discount;
        public String couponFee;
        public String saveExtra;
        public String serviceFee;
        public int status;
        public boolean isReview;
        /**
         * Held as a long count of seconds, unlike the string times around it.
         */
        public long autoClosedSecond;
        public boolean isReOrder;
        public String mergeTip;
        public String mergeTradeId;
        public String payTimeFormat;
        public String payType;
        public String estimatedTime;
        public int confirm;
        public String tradeId;
        public String productTotal;
        public FirstDiscount firstDiscount;
        public String sellerDiscount;
        public String expressFee;
        public String originalShipping;
        public String totalFee;
        public String stockoutFee;
        public String statusText;
        public String contact;
        public String address;
        public String mobile;
        public String totalUSD;
    }

    public static class FirstDiscount {
        public String tips;
        public String firstFee;
    }

    /**
     * Separate from Order.GroupBuy; this one also carries status, result tip, end time and the
     * joined persons.
     */
    public static class GroupBuy {
        public String resultTip;
        public int status;
        public String id;
        public List<Persons> persons;
        public int needPersons;
        public String endTime;
    }

    public static class Persons {
        public String avatar;
        public String username;
    }

    /**
     * The id is what the cancel callback receives; the reason is only shown.
     */
    public static class CancelReasonBean {
        public String id;
        public String reason;
    }
}
