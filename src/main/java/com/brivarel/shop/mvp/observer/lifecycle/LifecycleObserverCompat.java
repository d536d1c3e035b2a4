/*
 * Keeps a duplicate-free list of observers and, for each lifecycle method the activity calls,
 * invokes the same method on every observer in registration order.
 */
package com.brivarel.shop.mvp.observer.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes an activity's lifecycle steps on to its observers; after onDestroy it holds none.
 */
public class LifecycleObserverCompat implements ILifecycleObservable {
    private final List<ILifecycleObserver> observers = new ArrayList<>();

    @Override
    public void addLifecycleObserver(ILifecycleObserver o) {
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }

    @Override
    public boolean removeLifecycleObserver(ILifecycleObserver o) {
        return observers.remove(o);
    }

    /**
     * Each dispatch walks a copy, so observers added or removed during a callback take effect from
     * the next step, not the current one.
     */
    private List<ILifecycleObserver> snapshot() {
        return new ArrayList<>(observers);
    }

    public void onCreate() {
        for (ILifecycleObserver o : snapshot()) {
            o.onCreate();
        }
    }

    public void onStart() {
        for (ILifecycleObserver o : snapshot()) {
            o.onStart();
        }
    }

    public void onResume() {
        for (ILifecycleObserver o : snapshot()) {
            o.onResume();
        }
    }

    public void onPause() {
        for (ILifecycleObserver o : snapshot()) {
            o.onPause();
        }
    }

    public void onStop() {
        for (ILifecycleObserver o : snapshot()) {
            o.onStop();
        }
    }

    public void onDestroy() {
        for (ILifecycleObserver o : snapshot()) {
            o.onDestroy();
        }
        // Clearing after the loop means every observer still gets onDestroy, and none is kept or
        // called again afterwards.
        observers.clear();
    }
}
