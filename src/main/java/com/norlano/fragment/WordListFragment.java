/*
 * Lists dictionary words from the LitePal database, a page at a time, for the list type given at
 * creation, and lets the user kill or mark each row. onCreateView binds the views and wires the
 * listeners. onViewCreated then reads the type, and reloadData counts the matching rows and loads
 * the first page; scrolling to the end appends the next page. The adapter callbacks share words,
 * wordCount and listType: they save each change, then drop or redraw the row and top the page back
 * up.
 */
package com.norlano.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norlano.R;
import com.norlano.activity.RememberWordActivity;
import com.norlano.adapter.WordListAdapter;
import com.norlano.common.CommonFragment;
import com.norlano.common.EndlessRecyclerOnScrollListener;
import com.norlano.entity.H_Dict_Word;
import com.norlano.util.PrefHelper;
import com.norlano.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Shows one page-wise list of H_Dict_Word rows chosen by listType: 0 = not viewed and not killed,
 * 1 = killed, 2 = marked. Rows are loaded 20 at a time, in name order.
 */
public class WordListFragment extends CommonFragment {
    /**
     * Set in onCreateView; onDestroyView uses it to null the bound view fields, so the views below
     * exist only between those two calls.
     */
    Unbinder unbinder;
    @BindView(R.id.tv_word_count)
    TextView tvWordCount;
    @BindView(R.id.tv_study_days)
    TextView tvStudyDays;
    @BindView(R.id.tv_study_days_num)
    TextView tvStudyDaysNum;
    @BindView(R.id.tv_study_star_word)
    TextView tvStudyStarWord;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * For type 0 the initial load refills this list in place; for types 1 and 2 it replaces the list.
     */
    List<H_Dict_Word> words = new ArrayList<>();
    /**
     * Created empty in initViews; loadMoreWords and reloadData hand it the words list.
     */
    WordListAdapter adapter = null;
    /**
     * Matching-row count from updateWordCount, lowered by one each time a callback drops a row;
     * zero or less blocks the marked-words button.
     */
    int wordCount = 0;
    int listType = 0;
    /**
     * Set once views are bound, so reloadData does nothing when called earlier.
     */
    private boolean viewCreated;

    /**
     * onViewCreated reads key_type without a null check, so the fragment must be built here or
     * given the same argument.
     */
    public static WordListFragment newInstance(int type) {
        WordListFragment fragment = new WordListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews() {
        tvStudyStarWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadInitialWords shows this button only for type 2, where wordCount is the
                // marked-row count.
                if (wordCount <= 0) {
                    CustomToast.show("您还没有收藏的单词！");
                } else {
                    Intent intent = new Intent(getContext(), RememberWordActivity.class);
                    intent.putExtra("key_mode", 4);
                    startActivity(intent);
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                loadMoreWords();
            }
        });

        adapter = new WordListAdapter(getContext(), null);
        adapter.setItemClickListener(new WordListAdapter.OnWordItemClickListener() {
            @Override
            public void onKillClick(H_Dict_Word word, boolean isKilled, int position) {
                // Saved before any reload, so the queries that follow already see the new flag.
                word.setKilled(isKilled);
                word.save();
                // Killing leaves the marked flag alone, so the marked list only redraws the row;
                // in the other lists the kill flag decides membership, so the row is dropped.
                if (listType == 2) {
                    words.set(position, word);
                    adapter.updateWordAt(position, words);
                } else {
                    words.remove(word);
                    adapter.setWords(words);
                    --wordCount;
                    tvWordCount.setText("单词个数：" + wordCount);
                    // With 20 or fewer rows left, for example 19 after one removal from a first
                    // page of 20, the next 20 names after the last loaded one are appended so the
                    // list can still scroll.
                    if (words.size() <= 20) // 继续加载单词
                        loadMoreWords();
                    // The unviewed list then reloads its first page and recomputes remaining days
                    // from the already lowered wordCount.
                    if (listType == 0)
                        loadInitialWords();
                }
            }

            @Override
            public void onMarkClick(H_Dict_Word word, boolean isMarked, int position) {
                word.setMarked(isMarked);
                word.save();
                // Only unmarking removes a row here; in the other lists the mark flag does not
                // decide membership.
                if (listType == 2) { // 当前在收藏夹，点击收藏取消收藏后，更新列表
                    words.remove(word);
                    adapter.setWords(words);
                    --wordCount;
                    tvWordCount.setText("单词个数：" + wordCount);
                    if (words.size() <= 20) // 继续加载单词
                        loadMoreWords();
                } else {
                    words.set(position, word);
                    adapter.updateWordAt(position, words);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Counts the rows of a raw-query cursor, comparing flags with the strings '0' and '1'; any
     * other listType leaves wordCount unchanged.
     */
    private void updateWordCount() {
        switch (listType) {
            case 0:
                wordCount = DataSupport.findBySQL("SELECT * FROM H_Dict_Word WHERE viewed = '0' AND killed='0'").getCount();
                break;
            case 1:
                wordCount = DataSupport.findBySQL("SELECT * FROM H_Dict_Word WHERE killed = '1'").getCount();
                break;
            case 2:
                wordCount = DataSupport.findBySQL("SELECT * FROM H_Dict_Word WHERE marked = '1'").getCount();
                break;
        }
        tvWordCount.setText("单词个数：" + wordCount);
    }

    /**
     * Loads the first 20 rows by name and sets the header views; it needs wordCount from
     * updateWordCount and does not pass the list to the adapter.
     */
    private void loadInitialWords() {
        switch (listType) {
            case 0:
                words.clear();
                words.addAll(DataSupport.where("viewed = ? AND killed = ?",
                        "0", "0").order("name").limit(20).find(H_Dict_Word.class));
                tvStudyDays.setText("剩余天数：");
                // Remaining days is the count over the daily plan, rounded up: 45 words at a
                // plan_number of 20 gives ceil(2.25) = 3. A plan_number of 0 gives Infinity, cast
                // to Integer.MAX_VALUE.
                tvStudyDaysNum.setText((int)Math.ceil(wordCount*1.0/PrefHelper.getInt
                        ("plan_number")) + "");
                tvStudyDays.setVisibility(View.VISIBLE);
                break;
            case 1:
                words = DataSupport.where("killed = ?", "1").order("name").limit(20)
                        .find(H_Dict_Word.class);
                break;
            case 2:
                words = DataSupport.where("marked = ?", "1").order("name").limit(20)
                        .find(H_Dict_Word.class);
                tvStudyStarWord.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Pages by key, not offset: each query asks for the next 20 matching rows whose name sorts
     * after the last loaded name, so dropped rows don't shift the next page. An empty list gives
     * no key, so nothing loads.
     */
    public void loadMoreWords() {
        if (words.size() > 0) {
            switch (listType) {
                case 0:
                    words.addAll(DataSupport.where("viewed = ? AND killed = ? AND name > ?",
                            "0", "0", words.get(words.size()-1).getName()).order("name").limit(20)
                            .find(H_Dict_Word.class));
                    break;
                case 1:
                    words.addAll(DataSupport.where("killed = ? AND name > ?",
                            "1", words.get(words.size()-1).getName()).order("name").limit(20)
                            .find(H_Dict_Word.class));
                    break;
                case 2:
                    words.addAll(DataSupport.where("marked = ? AND name > ?",
                            "1", words.get(words.size()-1).getName()).order("name").limit(20)
                            .find(H_Dict_Word.class));
                    break;
            }
            adapter.setWords(words);
        }
    }

    /**
     * Counts first because loadInitialWords uses wordCount for the remaining days.
     */
    public void reloadData() {
        if (viewCreated) {
            updateWordCount();
            loadInitialWords();
            adapter.setWords(words);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_not_read_wordlist, container, false);
        // Views must be bound before initViews sets listeners on them.
        unbinder = ButterKnife.bind(this, view);
        initViews();
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // listType has to be set before reloadData, since every query branches on it.
        listType = bundle.getInt("key_type");
        reloadData();
    }
}
