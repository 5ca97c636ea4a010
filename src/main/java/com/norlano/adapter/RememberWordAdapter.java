/*
 * Pages a ViewPager through a list of fragments that setFragments supplies after construction.
 */
package com.norlano.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class RememberWordAdapter extends FragmentPagerAdapter
{
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;

    public RememberWordAdapter(FragmentManager fm)
    {
        super(fm);
        this.fragmentManager = fm;
    }

    public void setFragments(List<Fragment> fragments)
    {
        this.fragments = fragments;
        // Tells the pager the page count may have changed, so it reads it again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // There are zero pages until setFragments gives a non-null list.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

}
