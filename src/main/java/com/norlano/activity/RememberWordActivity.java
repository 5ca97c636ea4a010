/*
 * Shows a swipeable sequence of word pages, one WordDetailFragment per word, usually followed by a
 * TodayTaskCompleteFragment page. loadWords picks the words from the local H_Dict_Word table
 * according to the key_mode extra, builds the fragment list and hands it to the adapter that
 * initPager created, so initPager has to run first. Swiping to a page marks the word on the page
 * before as viewed today, except in review mode, and updates the title counter. When auto_play is
 * on, a background thread plays the newly shown word after a short delay.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norlano.R;
import com.norlano.adapter.RememberWordAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.entity.H_Dict_Word;
import com.norlano.fragment.TodayTaskCompleteFragment;
import com.norlano.fragment.WordDetailFragment;
import com.norlano.util.PrefHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class RememberWordActivity extends CommonActivity {

    @BindView(R.id.back_image)
    ImageView backImage;
    @BindView(R.id.menu_image)
    ImageView menuImage;
    @BindView(R.id.menu_more)
    ImageView menuMore;
    @BindView(R.id.menu_text)
    TextView menuText;
    @BindView(R.id.notice_del)
    TextView noticeDel;
    @BindView(R.id.notice_text)
    TextView noticeText;
    @BindView(R.id.notice_layout)
    LinearLayout noticeLayout;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.top_bar)
    LinearLayout topBar;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    RememberWordAdapter adapter = null;
    /**
     * Holds one page per entry of words in the same order, plus an optional trailing completion
     * page, so page p shows words[p].
     */
    List<Fragment> fragments = new ArrayList<>();
    List<H_Dict_Word> words = new ArrayList<>();
    /**
     * 1 by default; loadWords sets 2 for review, 3 for study-again, 4 for marked words and 5 for a
     * single word, and the paging callback and title depend on it.
     */
    private int mode = 1;
    /**
     * In the default mode, the number of words already viewed today; the pager opens at this index
     * so the first new word is shown first. Stays 0 in every other mode.
     */
    private int startIndex =0;


    private void initPager() {
        adapter = new RememberWordAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // When auto_play is on (it defaults to true), the thread below waits half a second
                // and then plays the word on the newly selected page.
                final Fragment fragment = fragments.get(position);
                if (fragment instanceof WordDetailFragment && PrefHelper.getBoolean("auto_play",true)) {

                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(500);//阻断500毫秒
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ((WordDetailFragment)fragment).playBroadcast();
                        }
                    };
                    t.start();
                }


                if (position + 1 < fragments.size()) {
                    // The counter leaves out the trailing completion page: with 20 words and 21
                    // pages, page 0 reads 1/20, page 19 reads 20/20, and page 20 gets the
                    // completion title.
                    setTitle("" + (position+1) + "/" +(fragments.size() - 1));
                } else {
                    setTitle("任务完成");
                }
                //单词标注为已听过
                if(position > 0 && mode != 2){
                    // Reaching page p saves word p-1, so a word counts as viewed once the user
                    // moves past it, and arriving on the completion page saves the last word;
                    // review mode (2) leaves viewed and view_Date unchanged.
                    H_Dict_Word w = words.get(position - 1);
                    w.setViewed(true);
                    w.setView_Date(new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString());
                    w.save();
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void loadWords() {
        // Every branch reads key_mode with default 1, so a missing extra or an unhandled value
        // falls through to the today branch.
        Intent intent = getIntent();

        if (intent != null && intent.getIntExtra("key_mode", 1) == 4) {
            mode = 4;
            // Marked words, whatever their viewed or killed state.
            words = DataSupport
                    .where("marked = ?", "1")
                    .find(H_Dict_Word.class);
        } else if(intent != null && intent.getIntExtra("key_mode",1)==2){
            //再看一遍

            mode = 2;
            words = DataSupport
                    .where("view_Date = ? AND killed = ?" , new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString(),"0")
                    .find(H_Dict_Word.class);
        }else if(intent != null && intent.getIntExtra("key_mode",1)==5){
            //查看某一个单词的详情

            mode = 5;
           // The single word comes from the key_word extra, and no completion page is added for
           // it, so the title shows the word's name instead of a counter.
           H_Dict_Word word = (H_Dict_Word)intent.getSerializableExtra("key_word");
            words.add(word);
        }else if(intent != null && intent.getIntExtra("key_mode",1)==3){
            mode = 3;
            // Up to plan_number words that are neither viewed nor killed, in the order the query
            // returns them.
            words = DataSupport
                    .where("viewed = ? AND killed = ?" ,  "0","0")
                    .limit(PrefHelper.getInt("plan_number"))
                    .find(H_Dict_Word.class);

        } else {//today
            words = DataSupport
                    .where("view_Date = ? AND killed = ?" , new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString(),"0")
                    .find(H_Dict_Word.class);
            //补足今天计划中剩余的新单词，从已看过的下一个开始
            startIndex = words.size();
            // Plan 20 with 7 words viewed today gives those 7 plus 13 new ones, and the pager
            // opens at index 7. With more viewed than planned, no new ones are added.
            List<H_Dict_Word> newWords = DataSupport
                    .where("viewed = ? AND killed = ?" ,  "0","0")
                    .limit(Math.max(0, PrefHelper.getInt("plan_number")-startIndex))
                    .find(H_Dict_Word.class);
           // With plan 20 and 25 already viewed today, the limit is 0, and the pager opens at
           // index 25, which is the completion page.
           words.addAll(newWords);
        }
        for (H_Dict_Word w:words
             ) {
            fragments.add(WordDetailFragment.newInstance(w));

        }
        // Review gets completion page argument 1, and every other mode except 5 gets 0.
        if (mode == 2) {
            fragments.add(TodayTaskCompleteFragment.newInstance(1));
        }else if(mode != 5){
            fragments.add(TodayTaskCompleteFragment.newInstance(0));
        }
        adapter.setFragments(fragments);
        // After one second it plays the first word, but only if the pager is still on page 0; when
        // startIndex moves the pager, the page-change callback plays that word instead.
        if(PrefHelper.getBoolean("auto_play",true)) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);//阻断1秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(viewPager.getCurrentItem()==0) {
                        final Fragment fragment = fragments.get(0);
                        if (fragment instanceof WordDetailFragment) {

                            ((WordDetailFragment) fragment).playBroadcast();

                        }
                    }
                }
            };
            t.start();

        }
        if(mode == 5){
            setTitle(words.get(0).getName());
        }else{
        // fragments.size() - 1 equals the word count because of the trailing completion page.
        setTitle("1/" + (fragments.size() - 1));
        }
        if(startIndex>0){
            // This fires onPageSelected, which saves word startIndex-1 again as viewed today and,
            // with auto_play on, plays the word at startIndex.
            viewPager.setCurrentItem(startIndex);
        }


    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_remember_word;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // initPager has to come first, because loadWords calls adapter.setFragments.
        initPager();
        loadWords();

    }
}
