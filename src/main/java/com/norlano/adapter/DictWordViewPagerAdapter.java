package com.norlano.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter of the word lists, titled in the order WordsListActivity adds them: viewed,
 * unlearned, killed and marked words.
 */
public class DictWordViewPagerAdapter extends FragmentPagerAdapter
{
    private static final String[] TITLES = {"已学单词", "未学单词", "已斩单词", "收藏的单词"};

    private List<Fragment> fragments;

    public DictWordViewPagerAdapter(FragmentManager fm, List<Fragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
    }

    public void setFragments(List<Fragment> fragments)
    {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return TITLES[position];
    }
}
