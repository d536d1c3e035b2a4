/*
 * Carries a single integer error type.
 */
package com.brivarel.shop.bean.order;

public class CancelOrderDetailBean {
    public int errorType;
}
