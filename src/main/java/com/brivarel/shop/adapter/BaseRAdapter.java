/*
 * Base for RecyclerArrayAdapter subclasses that adds one helper for opening an activity from a
 * row, passing String extras.
 */
package com.brivarel.shop.adapter;

import android.content.Context;
import android.content.Intent;

import aie.mobi.view.recyclerview.adapter.RecyclerArrayAdapter;

public abstract class BaseRAdapter<T> extends RecyclerArrayAdapter<T> {

    public BaseRAdapter(Context context) {
        super(context);
    }

    /**
     * Each kv entry is a {key, value} pair put as a String extra.
     */
    public void startAct(Class<?> c, String[]... kv) {
        Intent intent = new Intent(getContext(), c);
        // Each pair needs at least two entries. A later pair with the same key overwrites an
        // earlier one. For example, {"id","7"} puts id=7.
        for (String[] pair : kv) {
            intent.putExtra(pair[0], pair[1]);
        }
        getContext().startActivity(intent);
    }
}
