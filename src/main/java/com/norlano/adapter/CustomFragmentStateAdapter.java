/*
 * Serves pages from the given list through FragmentStatePagerAdapter. When the pager asks again
 * for a page it dropped, getItem returns the same fragment object from the list.
 */
package com.norlano.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * State-saving pager adapter over a fragment list, for pagers with many pages: pages far from the
 * current one are destroyed and only their state is kept.
 */
public class CustomFragmentStateAdapter extends FragmentStatePagerAdapter
{
    private List<? extends Fragment> fragments;

    public CustomFragmentStateAdapter(FragmentManager fm, List<? extends Fragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount()
    {
        // A null list gives an empty pager, so getItem is never reached.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }
}
