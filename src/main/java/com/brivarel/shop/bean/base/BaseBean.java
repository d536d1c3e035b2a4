/*
 * Adds a typed data payload to the shared error and message fields.
 */
package com.brivarel.shop.bean.base;

public class BaseBean<T> extends Base {
    public T data;
}
