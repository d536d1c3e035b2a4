/*
 * Adds and removes action observers; removal returns a boolean.
 */
package com.brivarel.shop.mvp.observer.action;

public interface IActionObservable {
    void addActionObserver(IActionObserver o);

    boolean removeActionObserver(IActionObserver o);
}
