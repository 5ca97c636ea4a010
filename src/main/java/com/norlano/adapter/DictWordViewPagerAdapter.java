/*
 * Gives RememberWordAdapter's pages fixed titles. The fragments are passed in through setFragments
 * after the super constructor, which takes only the FragmentManager.
 */
package com.norlano.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The word lists' pager: RememberWordAdapter's pages, titled in the order WordsListActivity adds
 * them: viewed, unlearned, killed and marked words.
 */
public class DictWordViewPagerAdapter extends RememberWordAdapter
{
    private static final String[] TITLES = {"已学单词", "未学单词", "已斩单词", "收藏的单词"};

    public DictWordViewPagerAdapter(FragmentManager fm, List<Fragment> fragments)
    {
        super(fm);
        setFragments(fragments);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // There are only four fixed titles, so a position of 4 or more throws
        // ArrayIndexOutOfBoundsException; the fragment list must not hold more than four pages.
        return TITLES[position];
    }
}
