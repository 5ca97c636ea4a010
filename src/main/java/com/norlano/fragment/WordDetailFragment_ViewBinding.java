/*
 * Binds the 26 view fields of a WordDetailFragment and attaches click listeners to seven of them,
 * and undoes both on unbind. Every lookup is required, so a layout missing any id fails during
 * binding instead of leaving a null field. The seven clickable views are also kept in private
 * fields, because unbind must detach their listeners after the fragment's own references have been
 * cleared.
 */
package com.norlano.fragment;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.norlano.R;
import com.norlano.widget.ExpandableTextView;

public class WordDetailFragment_ViewBinding<T extends WordDetailFragment> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as cleared.
   */
  protected T target;

  /**
   * Holds iv_mark so unbind can remove its listener; the six fields below do the same for the
   * other clickable views.
   */
  private View viewMark;

  private View viewBroadcast;

  private View viewAd;

  private View viewIntroduceExpand;

  private View viewStoryExpand;

  private View viewExtraExpand;

  private View viewDictionaryExpand;

  public WordDetailFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Reused for each clickable view: found once, cast into the fragment field, stored for unbind
    // and given a listener.
    View view;
    target.tvWord = finder.findRequiredViewAsType(source, R.id.tv_word, "field 'tvWord'", TextView.class);
    // The description string only feeds the error message when the id is missing, naming both the
    // field and the method bound to it.
    view = finder.findRequiredView(source, R.id.iv_mark, "field 'ivMark' and method 'onViewClicked'");
    // castView checks that the found view is an ImageView and fails with the field name if it is
    // not.
    target.ivMark = finder.castView(view, R.id.iv_mark, "field 'ivMark'", ImageView.class);
    viewMark = view;
    // The debouncing listener drops a second click that arrives before it re-enables itself on the
    // main thread, so a quick double tap produces one onViewClicked call. All seven listeners
    // forward to that same method, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvSymbol = finder.findRequiredViewAsType(source, R.id.tv_symbol, "field 'tvSymbol'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_broadcast, "field 'ivBroadcast' and method 'onViewClicked'");
    target.ivBroadcast = finder.castView(view, R.id.iv_broadcast, "field 'ivBroadcast'", ImageView.class);
    viewBroadcast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llMean = finder.findRequiredViewAsType(source, R.id.ll, "field 'llMean'", LinearLayout.class);
    target.tvMean = finder.findRequiredViewAsType(source, R.id.tv_mean, "field 'tvMean'", TextView.class);
    target.ivImage = finder.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    // divider needs no cast because the field is declared as a plain View.
    target.divider = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.tvAd = finder.findRequiredViewAsType(source, R.id.tv_ad, "field 'tvAd'", TextView.class);
    view = finder.findRequiredView(source, R.id.ll_ad, "field 'llAd' and method 'onViewClicked'");
    target.llAd = finder.castView(view, R.id.ll_ad, "field 'llAd'", LinearLayout.class);
    viewAd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvIntroduceLabel = finder.findRequiredViewAsType(source, R.id.tv1, "field 'tvIntroduceLabel'", TextView.class);
    // These fields use the project's ExpandableTextView type, which onViewClicked relies on for
    // setExpanded and isExpanded.
    target.tvIntroduce = finder.findRequiredViewAsType(source, R.id.tv_introduce, "field 'tvIntroduce'", ExpandableTextView.class);
    view = finder.findRequiredView(source, R.id.iv_introduce_expand, "field 'ivIntroduceExpand' and method 'onViewClicked'");
    target.ivIntroduceExpand = finder.castView(view, R.id.iv_introduce_expand, "field 'ivIntroduceExpand'", ImageView.class);
    viewIntroduceExpand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.cardIntroduce = finder.findRequiredViewAsType(source, R.id.card_introduce, "field 'cardIntroduce'", CardView.class);
    target.tvStoryLabel = finder.findRequiredViewAsType(source, R.id.tv2, "field 'tvStoryLabel'", TextView.class);
    target.tvStory = finder.findRequiredViewAsType(source, R.id.tv_story, "field 'tvStory'", ExpandableTextView.class);
    view = finder.findRequiredView(source, R.id.iv_story_expand, "field 'ivStoryExpand' and method 'onViewClicked'");
    target.ivStoryExpand = finder.castView(view, R.id.iv_story_expand, "field 'ivStoryExpand'", ImageView.class);
    viewStoryExpand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.cardStory = finder.findRequiredViewAsType(source, R.id.card_story, "field 'cardStory'", CardView.class);
    target.tvExtraLabel = finder.findRequiredViewAsType(source, R.id.tv3, "field 'tvExtraLabel'", TextView.class);
    target.tvExtra = finder.findRequiredViewAsType(source, R.id.tv_extra, "field 'tvExtra'", ExpandableTextView.class);
    view = finder.findRequiredView(source, R.id.iv_extra_expand, "field 'ivExtraExpand' and method 'onViewClicked'");
    target.ivExtraExpand = finder.castView(view, R.id.iv_extra_expand, "field 'ivExtraExpand'", ImageView.class);
    viewExtraExpand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.cardExtra = finder.findRequiredViewAsType(source, R.id.card_extra, "field 'cardExtra'", CardView.class);
    target.tvDictionaryLabel = finder.findRequiredViewAsType(source, R.id.tv4, "field 'tvDictionaryLabel'", TextView.class);
    target.tvDictionary = finder.findRequiredViewAsType(source, R.id.tv_dictionary, "field 'tvDictionary'", ExpandableTextView.class);
    view = finder.findRequiredView(source, R.id.iv_dictionary_expand, "field 'ivDictionaryExpand' and method 'onViewClicked'");
    target.ivDictionaryExpand = finder.castView(view, R.id.iv_dictionary_expand, "field 'ivDictionaryExpand'", ImageView.class);
    viewDictionaryExpand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.cardDictionary = finder.findRequiredViewAsType(source, R.id.card_dictionary, "field 'cardDictionary'", CardView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this block, any fragment code still running that reads a view field sees null, as the
    // mark callback in WordDetailFragment expects.
    target.tvWord = null;
    target.ivMark = null;
    target.tvSymbol = null;
    target.ivBroadcast = null;
    target.llMean = null;
    target.tvMean = null;
    target.ivImage = null;
    target.divider = null;
    target.tvAd = null;
    target.llAd = null;
    target.tvIntroduceLabel = null;
    target.tvIntroduce = null;
    target.ivIntroduceExpand = null;
    target.cardIntroduce = null;
    target.tvStoryLabel = null;
    target.tvStory = null;
    target.ivStoryExpand = null;
    target.cardStory = null;
    target.tvExtraLabel = null;
    target.tvExtra = null;
    target.ivExtraExpand = null;
    target.cardExtra = null;
    target.tvDictionaryLabel = null;
    target.tvDictionary = null;
    target.ivDictionaryExpand = null;
    target.cardDictionary = null;

    // The fragment fields are already null, so the listeners are removed through the references
    // kept here; this also drops their hold on target.
    viewMark.setOnClickListener(null);
    viewMark = null;
    viewBroadcast.setOnClickListener(null);
    viewBroadcast = null;
    viewAd.setOnClickListener(null);
    viewAd = null;
    viewIntroduceExpand.setOnClickListener(null);
    viewIntroduceExpand = null;
    viewStoryExpand.setOnClickListener(null);
    viewStoryExpand = null;
    viewExtraExpand.setOnClickListener(null);
    viewExtraExpand = null;
    viewDictionaryExpand.setOnClickListener(null);
    viewDictionaryExpand = null;

    this.target = null;
  }
}
