/*
 * Adds page titles on top of the fragment adapter. Titles and fragments are matched by index, so
 * the titles list needs an entry for every page or getPageTitle throws.
 */
package com.norlano.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Fragment pager with one title per page, for TabLayout.setupWithViewPager.
 */
public class CustomViewPagerAdapter extends CustomFragmentAdapter
{
    private List<String> titles;

    public CustomViewPagerAdapter(FragmentManager fm, List<String> titles, List<? extends Fragment> fragments)
    {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles.get(position);
    }
}
