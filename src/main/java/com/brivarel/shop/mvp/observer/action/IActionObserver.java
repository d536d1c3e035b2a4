/*
 * Receives an activity's back presses and activity results.
 */
package com.brivarel.shop.mvp.observer.action;

import android.content.Intent;

public interface IActionObserver {
    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
