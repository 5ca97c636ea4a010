/*
 * Builds the group page out of child ContentAdapters. The constructor creates one child per
 * question of the group and hands their fragments to the group fragment as pages. loadContent and
 * setTextZoom handle the group text first and then pass the call to every child. The group's own
 * parse step turns the group text into spans and rebinds each blank so that a tap reaches the
 * group fragment; showContent passes those spans and the current text size on.
 */
package com.norlano.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;

import com.norlano.activity.QuestionShowActivity;
import com.norlano.common.CommonFragment;
import com.norlano.fragment.QuestionComplexFragment;
import com.norlano.network.JsonObject;
import com.norlano.network.TagHelper;
import com.norlano.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Page controller of a question group: the group text (a passage that may hold numbered blanks)
 * above a pager with one ContentAdapter page per question of the group. Tapping blank n turns
 * the pager to the group's question n.
 */
public class ComplexContentAdapter extends BaseComplexTextAdapter {
    private String title;
    private List<Object> titleSpans;
    /**
     * Filled once in the constructor in question order, so index j is the group's question j.
     */
    private List<ContentAdapter> questionAdapters = new ArrayList<ContentAdapter>();

    /**
     * startIndex is the 1-based number of the group's first question, and questionInfos holds
     * every question of the paper in order, so question j of the group is
     * questionInfos[startIndex - 1 + j].
     */
    public ComplexContentAdapter(Activity activity, QuestionShowActivity.OnClickItemToNext itemNextListener,
                                 int choiceSize, String title, List<JsonObject> list, int startIndex,
                                 int total, String testName,
                                 List<QuestionShowActivity.QuestionInfo> questionInfos) {
        super(activity, QuestionComplexFragment.newInstance(testName));
        this.title = title;
        List<CommonFragment> pages = new ArrayList<CommonFragment>();
        for (int j = 0; j < list.size(); j++) {
            // Example: with startIndex 4, j 0 is shown as question 4 and takes
            // questionInfos[3].id, and j 1 is question 5 with questionInfos[4].id.
            ContentAdapter adapter = new ContentAdapter(activity, itemNextListener, list.get(j),
                    startIndex + j, total, choiceSize, questionInfos.get(startIndex - 1 + j).id);
            questionAdapters.add(adapter);
            pages.add(adapter.getFragment());
        }
        ((QuestionComplexFragment) fragment).setPages(pages);
    }

    @Override
    public void loadContent() {
        // The group's runnable is posted first and each child posts its own afterwards, so on the
        // UI thread the group text is filled before the questions.
        super.loadContent();
        for (ContentAdapter adapter : questionAdapters) {
            adapter.loadContent();
        }
    }

    @Override
    public void setTextZoom(int level) {
        super.setTextZoom(level);
        for (ContentAdapter adapter : questionAdapters) {
            adapter.setTextZoom(level);
        }
    }

    /**
     * The blanks come out of the tag handler without a page; each is replaced by one that reports
     * to this group's fragment, keeping its number (the last character of the blank's text).
     */
    @Override
    protected void parseContent() {
        titleSpans = toSpans(title);
        QuestionComplexFragment complexFragment = (QuestionComplexFragment) fragment;
        for (Object piece : titleSpans) {
            // Only text pieces can carry blanks; picture pieces are skipped.
            if (piece instanceof SpannableStringBuilder) {
                SpannableStringBuilder text = (SpannableStringBuilder) piece;
                // getSpans returns an array, so removing and setting spans inside this loop does
                // not disturb the iteration.
                for (TagHelper.QuestionBlankSpan blank : text.getSpans(0, text.length(),
                        TagHelper.QuestionBlankSpan.class)) {
                    int start = text.getSpanStart(blank);
                    int end = text.getSpanEnd(blank);
                    int flags = text.getSpanFlags(blank);
                    // A span with an empty range gets id 0 without any character being read.
                    int id = end > start ? Utils.toInt(text.charAt(end - 1)) : 0;
                    text.removeSpan(blank);
                    // The same start, end and flags are reused, so the new span covers exactly the
                    // text the old one did.
                    text.setSpan(new TagHelper.QuestionBlankSpan(id, complexFragment), start, end, flags);
                }
            }
        }
    }

    @Override
    protected void showContent() {
        ((QuestionComplexFragment) fragment).setTitleSpans(titleSpans, textSize);
    }
}
