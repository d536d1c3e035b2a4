/*
 * Reports a tapped item's view and its adapter position.
 */
package com.brivarel.shop.interfaces;

import android.view.View;

public interface RvOnItemClickListener {
    void onItemClick(View view, int position);
}
