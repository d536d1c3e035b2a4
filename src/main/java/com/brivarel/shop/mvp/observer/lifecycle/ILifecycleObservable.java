/*
 * Adds and removes lifecycle observers; removal returns a boolean.
 */
package com.brivarel.shop.mvp.observer.lifecycle;

public interface ILifecycleObservable {
    void addLifecycleObserver(ILifecycleObserver o);

    boolean removeLifecycleObserver(ILifecycleObserver o);
}
