/*
 * Keeps an ordered list of observers without duplicates and calls each in turn from onBackPressed
 * and onActivityResult, which the owning activity must invoke itself.
 */
package com.brivarel.shop.mvp.observer.action;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes an activity's back presses and results on to its observers.
 */
public class ActionObserverCompat implements IActionObservable {
    private final List<IActionObserver> observers = new ArrayList<>();

    @Override
    public void addActionObserver(IActionObserver o) {
        // Duplicates are judged by equals, so adding the same observer twice keeps one entry.
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }

    @Override
    public boolean removeActionObserver(IActionObserver o) {
        return observers.remove(o);
    }

    public void onBackPressed() {
        // Iterating a copy lets an observer remove itself or others during the call without a
        // ConcurrentModificationException.
        for (IActionObserver o : new ArrayList<>(observers)) {
            o.onBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActionObserver o : new ArrayList<>(observers)) {
            o.onActivityResult(requestCode, resultCode, data);
        }
    }
}
