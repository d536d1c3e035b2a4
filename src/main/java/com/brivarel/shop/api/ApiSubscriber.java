/*
 * An RxJava Subscriber base that adds nothing; subclasses supply every callback themselves.
 */
package com.brivarel.shop.api;

import rx.Subscriber;

public abstract class ApiSubscriber<T> extends Subscriber<T> {
}
