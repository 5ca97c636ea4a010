/*
 * Shows every viewed, non-killed dictionary word grouped by the date it was viewed, along with a
 * word count and a count of distinct view dates. onCreateView binds the views and creates the
 * adapter. onViewCreated then runs loadViewedWords, which queries the database through LitePal,
 * rebuilds H_Dict_Word objects from the cursor, groups them into a map keyed by view date and
 * hands that map to the adapter. The adapter must exist before the load runs, so the two lifecycle
 * callbacks must keep that order.
 */
package com.norlano.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norlano.R;
import com.norlano.adapter.ViewedWordListAdapter;
import com.norlano.common.CommonFragment;
import com.norlano.entity.H_Dict_Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ViewedWordListFragment extends CommonFragment {
    /**
     * Set in onCreateView and used in onDestroyView, after which the bound view fields are null.
     */
    Unbinder unbinder;
    @BindView(R.id.tv_word_count)
    TextView tvWordCount;
    @BindView(R.id.tv_study_days)
    TextView tvStudyDays;
    @BindView(R.id.tv_study_days_num)
    TextView tvStudyDaysNum;
    @BindView(R.id.listView)
    ExpandableListView listView;

    /**
     * Created by setupAdapter; loadViewedWords calls setWordGroups on it, so it must be set before
     * that method runs.
     */
    ViewedWordListAdapter adapter = null;

    public ViewedWordListFragment() {
    }

    public static ViewedWordListFragment newInstance() {
        return new ViewedWordListFragment();
    }

    /**
     * Fills the two counters and then walks one cursor to build date-to-words groups; both cursors
     * are closed before the map goes to the adapter.
     */
    private void loadViewedWords() {
        // Rows with a NULL view_date also drop out, because comparing NULL with <> is not true.
        // The descending date order is what lets the loop below treat each run of equal dates as
        // one group.
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM H_Dict_Word WHERE view_date <> 'null' AND view_date <> '' AND killed = '0' ORDER BY view_date desc");
        int wordCount = cursor.getCount();
        tvWordCount.setText("单词个数：" + wordCount);
        // This counts distinct non-empty view dates across all rows, with no filter on killed; the
        // result becomes the study-days number.
        Cursor dates = DataSupport.findBySQL("SELECT DISTINCT view_Date FROM H_Dict_Word WHERE view_Date<> '' ");
        tvStudyDaysNum.setText("" + dates.getCount());
        dates.close();
        boolean hasNext = cursor.moveToFirst();
        HashMap<String, List<H_Dict_Word>> result = new HashMap<>();
        List<H_Dict_Word> list = new ArrayList<>();
        // Counts the rows read so far; reaching wordCount marks the last row.
        int i = 0;
        String lastDate = "";
        while (hasNext) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String symbol = cursor.getString(cursor.getColumnIndex("symbol"));
            String mean = cursor.getString(cursor.getColumnIndex("mean"));
            String source = cursor.getString(cursor.getColumnIndex("source"));
            String story = cursor.getString(cursor.getColumnIndex("story"));
            String dictionary = cursor.getString(cursor.getColumnIndex("dictionary"));
            String remember = cursor.getString(cursor.getColumnIndex("remember"));
            String date = cursor.getString(cursor.getColumnIndex("view_date"));
            int killed = cursor.getInt(cursor.getColumnIndex("killed"));
            int marked = cursor.getInt(cursor.getColumnIndex("marked"));

            H_Dict_Word word = new H_Dict_Word();
            word.setId(id);
            word.setName(name);
            word.setSymbol(symbol);
            word.setMean(mean);
            word.setSource(source);
            word.setStory(story);
            word.setDictionary(dictionary);
            word.setRemember(remember);
            word.setKilled(killed > 0);
            word.setMarked(marked > 0);
            word.setSchedual("");
            word.setView_Date(date);
            i ++;
            // Seeds lastDate from the first row so the first comparison matches instead of
            // flushing an empty group.
            if(TextUtils.isEmpty(lastDate)) {
                lastDate = date;
            }

            // Example: dates A, A, B (wordCount 3). Rows 1 and 2 join the list. Row 3 differs, so
            // A maps to [w1, w2] and a new list [w3] starts. Because i is now 3, B maps to [w3].
            if(TextUtils.equals(date, lastDate)) {
                list.add(word);
            } else {
                result.put(lastDate, list);
                list = new ArrayList<>();
                list.add(word);
            }

            // The final group has no later date change to flush it, so it is stored once the last
            // row is read.
            if(i >= wordCount) {
                result.put(date, list);
            }
            lastDate = date;
            hasNext = cursor.moveToNext();
        }
        cursor.close();
        // With no matching rows the loop never runs and the adapter gets an empty map.
        adapter.setWordGroups(result);
    }

    private void setupAdapter() {
        adapter = new ViewedWordListAdapter();
        listView.setAdapter(adapter);
        listView.expandGroup(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewed_word_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupAdapter();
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
        // Runs after onCreateView, so the bound views and the adapter are ready here.
        loadViewedWords();
    }
}
