/*
 * Declares an empty class with no fields or methods.
 */
package com.brivarel.shop.bean.newcoupons;

public class NewCoupon {
}
