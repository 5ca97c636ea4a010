/*
 * Serves pages straight from the list given at construction, and getItem returns the list's
 * existing fragment rather than building a new one. A null list gives an empty pager.
 */
package com.norlano.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fragment list given at construction. The list is kept by reference, so
 * pages added to it show after notifyDataSetChanged.
 */
public class CustomFragmentAdapter extends FragmentPagerAdapter
{
    private List<? extends Fragment> fragments;

    public CustomFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount()
    {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        // With a null list getCount is 0, so the pager never calls this.
        return fragments.get(position);
    }
}
