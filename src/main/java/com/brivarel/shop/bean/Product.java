/*
 * Gson-parsed product fields used by cartList and by the order rows; wshow decides whether
 * UserOrderDetailsAdapter shows the product block.
 */
package com.brivarel.shop.bean;

public class Product {
    public boolean wshow;
    public int is_gift;
    public String title;
    public String attributes;
    public String price;
    public String marketPrice;
    public int quantity;
    public String imgUrl;
    public boolean integralExchangeProduct;
    public String exchangePrice;
    public String exchangeIntegral;
    public int del;
    public String newUserFreeTip;
    public String titleTip;
}
