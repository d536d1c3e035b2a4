/*
 * Common response fields; ReBackProcessingFrag reads error 0 as success and uses data only then.
 */
package com.brivarel.shop.bean.base;

public class Base {
    public int error;
    public String message;
}
