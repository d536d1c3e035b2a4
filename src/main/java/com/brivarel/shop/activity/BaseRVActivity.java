/*
 * Shared wiring for list screens built on EasyRecyclerView: initAdapter creates the adapter by
 * reflection from its class, routes taps, refresh and load-more back to this activity, and
 * attaches the adapter. By default, refresh does nothing and load-more stops paging, so subclasses
 * override whichever of these their list needs.
 */
package com.brivarel.shop.activity;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import aie.mobi.view.recyclerview.EasyRecyclerView;
import aie.mobi.view.recyclerview.adapter.OnLoadMoreListener;
import aie.mobi.view.recyclerview.adapter.RecyclerArrayAdapter;
import aie.mobi.view.recyclerview.swipe.OnRefreshListener;

import com.brivarel.shop.R;

import java.lang.reflect.Constructor;

/**
 * A screen whose layout holds an EasyRecyclerView with the id recyclerview. Subclasses call
 * initAdapter after setContentView and implement onItemClick.
 */
public abstract class BaseRVActivity<T> extends BaseActivity
        implements RecyclerArrayAdapter.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
    protected RecyclerArrayAdapter<T> mAdapter;
    protected EasyRecyclerView mRecyclerView;

    @SuppressWarnings("unchecked")
    protected void initAdapter(Class<? extends RecyclerArrayAdapter<T>> cls, boolean refresh, boolean more) {
        // The cast is unchecked because the instance comes from reflection; cls fixes its type.
        mAdapter = (RecyclerArrayAdapter<T>) createInstance(cls);
        // findViewById returns null unless setContentView has already run, which is why
        // initAdapter must be called after it.
        mRecyclerView = findViewById(R.id.recyclerview);
        mAdapter.setOnItemClickListener(this);
        if (more) {
            // setMore registers this activity's onLoadMore as the load-more handler.
            mAdapter.setMore(R.layout.common_more_view, this);
            mAdapter.setNoMore(R.layout.common_nomore_view);
        }
        if (refresh) {
            mRecyclerView.setRefreshListener(this);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapterWithProgress(mAdapter);
    }

    /**
     * Builds the adapter through its constructor taking one Context.
     */
    private Object createInstance(Class<?> clazz) {
        try {
            // getDeclaredConstructor also finds non-public constructors, and setAccessible lets a
            // private one be called; an adapter without a constructor taking a Context fails here.
            Constructor<?> c = clazz.getDeclaredConstructor(Context.class);
            c.setAccessible(true);
            return c.newInstance(this);
        } catch (Exception e) {
            // Reflection errors are rethrown unchecked, so a wrong adapter class fails as soon as
            // the screen is created.
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Lists without paging have no further page.
     */
    @Override
    public void onLoadMore() {
        mAdapter.stopMore();
    }
}
