/*
 * Turns one question's JSON into four span groups in parseContent, then passes them to the
 * fragment in showContent together with the JSON, the marked flag, the text size and the choice
 * size. The fragment gets its number label in the constructor, before anything is parsed, so the
 * page header is in place while the body waits for loadContent.
 */
package com.norlano.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.norlano.activity.QuestionShowActivity;
import com.norlano.fragment.QuestionContentFragment;
import com.norlano.network.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Page controller of a single question, shown by a QuestionContentFragment. The question JSON
 * gives "question", "choice" (the options joined by "||"), "answer" and "analysis" as HTML.
 * position is the question's "page||question" place, reported with each picked answer.
 */
public class ContentAdapter extends BaseComplexTextAdapter {
    private QuestionShowActivity.OnClickItemToNext itemNextListener;
    private JsonObject json;
    private int choiceSize;
    private String position;

    private List<Object> questionSpans, answerSpans, analysisSpans;
    private List<List<Object>> choices;

    /**
     * index is the 1-based question number and total the question count; a total of -1 shows the
     * number alone.
     */
    public ContentAdapter(Activity activity, QuestionShowActivity.OnClickItemToNext itemNextListener,
                          JsonObject json, int index, int total, int choiceSize, String position) {
        super(activity, new QuestionContentFragment());
        this.itemNextListener = itemNextListener;
        this.json = json;
        this.choiceSize = choiceSize;
        this.position = position;
        ((QuestionContentFragment) fragment).setQuestionInfoWithLabel(index, total,
                json.getString("uid"), "", "", String.valueOf(index));
    }

    @Override
    protected void parseContent() {
        questionSpans = toSpans(json.getString("question"));
        answerSpans = toSpans(json.getString("answer"));
        analysisSpans = toSpans(json.getString("analysis"));
        choices = new ArrayList<List<Object>>();
        String choice = json.getString("choice");
        // An empty or absent choice field leaves choices as an empty list rather than null, so
        // showContent always passes a list.
        if (!TextUtils.isEmpty(choice)) {
            // split takes a regex, so the pipes are escaped. "A||B||C" gives three options, and
            // trailing empty parts are dropped, so "A||B||" gives two.
            for (String option : choice.split("\\|\\|")) {
                choices.add(toSpans(option));
            }
        }
    }

    @Override
    protected void showContent() {
        ((QuestionContentFragment) fragment).showQuestion(itemNextListener, json, questionSpans, choices,
                answerSpans, analysisSpans, json.getFlag("is_marked"), textSize, choiceSize, false,
                position, 0, false);
    }
}
