/*
 * Fragment pager that keeps its own list of pages and resumes only the page on screen, as set by
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
 */
package com.brivarel.shop.adapter.homeadapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are replaced as a whole by setList; every old page is dropped (POSITION_NONE), so the
 * pager shows the new pages.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Owned by the adapter; setList copies the given fragments in instead of keeping the caller's
     * list.
     */
    private final List<Fragment> mList = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setList(List<Fragment> list) {
        mList.clear();
        mList.addAll(list);
        // The notification comes after the list is rebuilt, so getCount and getItem already see
        // the new pages.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Because every page reports POSITION_NONE, even a page that appears again in the new list
        // is removed and added back.
        return POSITION_NONE;
    }
}
