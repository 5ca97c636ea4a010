/*
 * Drives a page in two steps that subclasses fill in: parseContent builds the spans once, and
 * showContent puts them into the page fragment. The parsed flag and shownView decide when
 * showContent runs. loadContent fills a view only if it is not the one filled last, the lifecycle
 * callback fills every newly created view once parsing is done, and setTextZoom always refills the
 * current view. textSize comes from the saved zoom preference at construction and from setTextZoom
 * afterwards. toSpans is the static helper that subclasses use to turn HTML into the pieces they
 * show.
 */
package com.norlano.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.common.CommonFragment;
import com.norlano.handler.LatexTagHandler;
import com.norlano.network.TagHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Controller of one page of QuestionShowActivity. The content is parsed once, on the first
 * loadContent, and put into the page fragment whenever the fragment has a view: at once if it has
 * one, otherwise when the pager creates it (the pager drops far pages and builds them again).
 * A plain instance stands for a description page, which shows itself and has nothing to load.
 */
public class BaseComplexTextAdapter {
    /**
     * Null only when the no-argument constructor is used, which makes loadContent and setTextZoom
     * return at once.
     */
    protected CommonFragment fragment;
    protected int textSize;
    private Activity host;
    /**
     * Set after parseContent has run and never cleared, so one instance parses at most once.
     */
    private boolean parsed = false;
    /**
     * The view filled last, compared by identity, so a view the pager rebuilds counts as new and
     * is filled again.
     */
    private View shownView;

    public BaseComplexTextAdapter() {
    }

    protected BaseComplexTextAdapter(Activity activity, CommonFragment pageFragment) {
        this.host = activity;
        this.fragment = pageFragment;
        // With no saved zoom level, level 0 is used, which gives the base text size.
        textSize = toTextSize(activity, PrefHelper.getInt("key_question_zoom_level", 0));
        ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                        // A view created before the first loadContent finds nothing parsed and
                        // stays empty until loadContent fills it.
                        if (f == fragment && parsed) {
                            show(v);
                        }
                    }
                }, true);
    }

    public CommonFragment getFragment() {
        return fragment;
    }

    /**
     * QuestionShowActivity also calls this from a Timer thread, so the work is moved to the UI
     * thread.
     */
    public void loadContent() {
        if (fragment == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing happens inside the runnable, so parseContent and showContent both run on
                // the UI thread.
                if (!parsed) {
                    parseContent();
                    parsed = true;
                }
                View view = fragment.getView();
                // A view already filled is left as it is, so paging back and forth keeps its state.
                if (view != null && view != shownView) {
                    show(view);
                }
            }
        });
    }

    /**
     * Same scale as the news text: each zoom level adds 5 px to text_size_normal.
     */
    public void setTextZoom(int level) {
        if (fragment == null) {
            return;
        }
        textSize = toTextSize(host, level);
        // Before parsing, only textSize changes; the first show picks up the new size.
        if (parsed && fragment.getView() != null) {
            show(fragment.getView());
        }
    }

    private void show(View view) {
        // Recording the view before showContent lets a later loadContent skip a view that is
        // already filled.
        shownView = view;
        showContent();
    }

    private static int toTextSize(Activity activity, int level) {
        // The pixel size of text_size_normal plus 5 px per level goes through
        // HSApplication.pxToDp; for example, a 30 px dimension at level 2 gives pxToDp(40).
        return HSApplication.pxToDp(activity.getResources().getDimensionPixelSize(R.dimen.text_size_normal)
                + level * 5);
    }

    /**
     * Turns the page JSON into span lists; runs once, before the first showContent.
     */
    protected void parseContent() {
    }

    /**
     * Puts the parsed content into the fragment's current view.
     */
    protected void showContent() {
    }

    /**
     * Splits question HTML into the pieces QuestionViewBuilder lays out: text blocks and, in place
     * of each inline image, video, code or LaTeX formula, its span. A formula becomes a picture of
     * its image file (shown from the unzipped "&lt;name&gt;.latex" file when the chapter cache has it).
     * Example: "ab" + picture + "cd" gives [text "ab", picture, text "cd"].
     */
    public static List<Object> toSpans(String html) {
        List<Object> pieces = new ArrayList<Object>();
        // Null or empty HTML gives an empty list.
        if (TextUtils.isEmpty(html)) {
            return pieces;
        }
        // content is final because the comparator below reads the span starts from it.
        final SpannableStringBuilder content = new SpannableStringBuilder(Html.fromHtml(
                Utils.convertImgTags(html), null, new LatexTagHandler()));
        List<Object> objects = new ArrayList<Object>();
        objects.addAll(Arrays.asList(content.getSpans(0, content.length(), TagHelper.PictureSpan.class)));
        objects.addAll(Arrays.asList(content.getSpans(0, content.length(), TagHelper.LatexSpan.class)));
        // Sorting by start merges the two span kinds into text order; without it, every picture
        // would come before every formula.
        Object[] sorted = objects.toArray();
        Arrays.sort(sorted, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return content.getSpanStart(a) - content.getSpanStart(b);
            }
        });
        int nextIndex = 0;
        for (Object span : sorted) {
            // Example: in "ab?cd?e" with a picture at offset 2 and a formula at offset 5, the
            // pieces are text 0–2, the picture, text 3–5, the formula's picture and text 6–7.
            int start = content.getSpanStart(span);
            // Adds the text between the previous object and this one; two objects side by side
            // give an empty range, which addText skips.
            addText(pieces, content, nextIndex, start);
            // Each object takes exactly one character.
            nextIndex = start + 1;
            if (span instanceof TagHelper.LatexSpan) {
                TagHelper.PictureSpan picture = new TagHelper.PictureSpan();
                // The formula string is stored as the picture's url, so the layout treats a
                // formula like any other picture.
                picture.url = ((TagHelper.LatexSpan) span).formula;
                pieces.add(picture);
            } else {
                pieces.add(span);
            }
        }
        // Adds whatever text follows the last object, or the whole text when there are no objects.
        addText(pieces, content, nextIndex, content.length());
        return pieces;
    }

    private static void addText(List<Object> pieces, SpannableStringBuilder content, int start, int end) {
        // Empty ranges are skipped, and so is text that is empty after Utils.trimControlChars, so
        // no blank text piece ever sits between two objects.
        if (end > start) {
            SpannableStringBuilder builder = new SpannableStringBuilder(content.subSequence(start, end));
            Utils.trimControlChars(builder);
            if (builder.length() > 0) {
                pieces.add(builder);
            }
        }
    }
}
