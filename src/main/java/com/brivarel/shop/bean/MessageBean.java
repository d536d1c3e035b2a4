/*
 * messageNum reply: the Base fields plus a single count, num.
 */
package com.brivarel.shop.bean;

import com.brivarel.shop.bean.base.Base;

public class MessageBean extends Base {
    public int num;
}
