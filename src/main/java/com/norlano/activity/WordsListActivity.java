/*
 * Shows four word lists as swipeable tabs: a ViewedWordListFragment first, then WordListFragment
 * instances created with 0, 1 and 2. onCreate must bind the views and then run initViews, which
 * creates the adapter and the page listener, before setupFragments fills the adapter. Swapping the
 * last two calls would leave pagerAdapter null. Selecting a WordListFragment page makes it reload
 * its data, and the launching intent can choose the starting tab through KEY_POSITION.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norlano.R;
import com.norlano.adapter.DictWordViewPagerAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.fragment.ViewedWordListFragment;
import com.norlano.fragment.WordListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词列表
 */
public class WordsListActivity extends CommonActivity {

    @BindView(R.id.back_image)
    ImageView backImage;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.menu_text)
    TextView menuText;
    @BindView(R.id.menu_image)
    ImageView menuImage;
    @BindView(R.id.menu_more)
    ImageView menuMore;
    @BindView(R.id.top_bar)
    LinearLayout topBar;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.notice_text)
    TextView noticeText;
    @BindView(R.id.notice_del)
    TextView noticeDel;
    @BindView(R.id.notice_layout)
    LinearLayout noticeLayout;

    /**
     * Created in initViews with no fragments and filled later by setupFragments.
     */
    DictWordViewPagerAdapter pagerAdapter = null;
    /**
     * Shared by the adapter and the page listener, which indexes it by page position, so its order
     * is the tab order.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_words_list;
    }

    private void setupFragments() {
        fragments.add(ViewedWordListFragment.newInstance());
        fragments.add(WordListFragment.newInstance(0));
        fragments.add(WordListFragment.newInstance(1));
        fragments.add(WordListFragment.newInstance(2));
        pagerAdapter.setFragments(fragments);

        // The limit equals the page count, 4, so every fragment stays alive while the user swipes
        // between tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter.notifyDataSetChanged();
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to the first tab, the ViewedWordListFragment page.
            int position = intent.getIntExtra("KEY_POSITION", 0);
            viewPager.setCurrentItem(position);
        }
    }

    private void initViews() {
        setTitle("单词列表");
        pagerAdapter = new DictWordViewPagerAdapter(getSupportFragmentManager(), null);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 holds the ViewedWordListFragment and is never reloaded here;
                // positions 1 to 3 call reloadData each time they are selected.
                if (fragments.get(position) instanceof WordListFragment) {
                    ((WordListFragment) fragments.get(position)).reloadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initViews();
        setupFragments();
    }
}
