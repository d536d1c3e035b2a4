/*
 * reOrder reply: the Base fields plus data holding the isForbidden flag.
 */
package com.brivarel.shop.bean;

import com.brivarel.shop.bean.base.Base;

public class OrderBeans extends Base {
    public Data data;

    public static class Data {
        public boolean isForbidden;
    }
}
