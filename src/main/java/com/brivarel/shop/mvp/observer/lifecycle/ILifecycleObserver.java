/*
 * Receives the six activity lifecycle steps from onCreate to onDestroy.
 */
package com.brivarel.shop.mvp.observer.lifecycle;

public interface ILifecycleObserver {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
