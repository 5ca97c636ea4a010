/*
 * Wires RememberActivity's view fields to the inflated layout and its clickable views to
 * onViewClicked, then undoes both in unbind. The constructor looks each id up through the
 * ButterKnife Finder and casts the view to the field's type. For click targets it keeps the raw
 * view in a private field so unbind can detach the listener later. Each listener is a
 * DebouncingOnClickListener that forwards to target.onViewClicked, which switches on the view id.
 * unbind clears the fields, detaches the listeners and drops the target, so a second call throws.
 */
package com.norlano.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.norlano.R;

public class RememberActivity_ViewBinding<T extends RememberActivity> implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, which is how a repeat unbind is
   * detected.
   */
  protected T target;

  /**
   * Kept only so unbind can detach click listeners; there is one for each id handled in
   * onViewClicked.
   */
  private View changePlanView;
    private View wordListView;
  private View reviewView;
  private View studyAgainView;
    private View killView;
  private View studyView;

  /**
   * The description strings name the field, and the method for click targets, so a missing id or
   * wrong view type raises an error pointing at that member; the required lookups fail instead of
   * leaving a field null.
   */
  public RememberActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.backImage = finder.findRequiredViewAsType(source, R.id.back_image, "field 'backImage'", ImageView.class);
    target.pageTitle = finder.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.menuText = finder.findRequiredViewAsType(source, R.id.menu_text, "field 'menuText'", TextView.class);
    target.menuImage = finder.findRequiredViewAsType(source, R.id.menu_image, "field 'menuImage'", ImageView.class);
    target.menuMore = finder.findRequiredViewAsType(source, R.id.menu_more, "field 'menuMore'", ImageView.class);
    target.noticeText = finder.findRequiredViewAsType(source, R.id.notice_text, "field 'noticeText'", TextView.class);
    target.noticeDel = finder.findRequiredViewAsType(source, R.id.notice_del, "field 'noticeDel'", TextView.class);
    target.noticeLayout = finder.findRequiredViewAsType(source, R.id.notice_layout, "field 'noticeLayout'", LinearLayout.class);
    target.topBar = finder.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", LinearLayout.class);
    target.tvDaysLabel = finder.findRequiredViewAsType(source, R.id.textView1, "field 'tvDaysLabel'", TextView.class);
    target.tvDays = finder.findRequiredViewAsType(source, R.id.tv_days, "field 'tvDays'", TextView.class);
      // Click targets are first found as plain Views so the same view can be cast into the field
      // and also given the listener.
      View changePlan =
      finder.findRequiredView(source, R.id.tv_change_plan, "field 'tvChangePlan' and method 'onViewClicked'");
    target.tvChangePlan = finder.castView(changePlan, R.id.tv_change_plan, "field 'tvChangePlan'", TextView.class);
      changePlanView =changePlan;
      // DebouncingOnClickListener drops a click arriving while an earlier one is still pending, so
      // a quick double tap does not start the target screen twice; doClick then forwards to
      // onViewClicked.
      changePlan.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llWordCount = finder.findRequiredViewAsType(source, R.id.linearLayout, "field 'llWordCount'", LinearLayout.class);
    target.tvWordCountLabel = finder.findRequiredViewAsType(source, R.id.textView2, "field 'tvWordCountLabel'", TextView.class);
    target.tvWordCount = finder.findRequiredViewAsType(source, R.id.tv_word_count, "field 'tvWordCount'", TextView.class);
      View wordList =
      finder.findRequiredView(source, R.id.tv_word_list, "field 'tvWordList' and method 'onViewClicked'");
    target.tvWordList = finder.castView(wordList, R.id.tv_word_list, "field 'tvWordList'", TextView.class);
      wordListView =wordList;
      wordList.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // divider is a plain View field, so no type cast is needed.
    target.divider = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.tvProgress = finder.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.tvRemain = finder.findRequiredViewAsType(source, R.id.tv_remain, "field 'tvRemain'", TextView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
      View review =
      finder.findRequiredView(source, R.id.bt_review, "field 'btReview' and method 'onViewClicked'");
    target.btReview = finder.castView(review, R.id.bt_review, "field 'btReview'", Button.class);
      reviewView =review;
      review.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // RememberActivity writes this button's label from plan_number after binding, both in
    // initViews and after statistics load.
    View studyAgain =  finder.findRequiredView(source, R.id.bt_study_again, "field 'btStudyAgain' and method 'onViewClicked'");
    target.btStudyAgain = finder.castView(studyAgain, R.id.bt_study_again, "field 'btStudyAgain'", Button.class);
      studyAgainView =studyAgain;
      studyAgain.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llComplete = finder.findRequiredViewAsType(source, R.id.ll_complete, "field 'llComplete'", LinearLayout.class);
      // tvKill shows kill_text from the JSON and is also a click target that opens the word list.
      View kill =
      finder.findRequiredView(source, R.id.tv_kill, "field 'tvKill' and method 'onViewClicked'");
    target.tvKill = finder.castView(kill, R.id.tv_kill, "field 'tvKill'", TextView.class);
       killView =kill;
      kill.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
    }
    });
      View study =
      finder.findRequiredView(source, R.id.bt_study, "field 'btStudy' and method 'onViewClicked'");
    target.btStudy = finder.castView(study, R.id.bt_study, "field 'btStudy'", Button.class);
    studyView =study;
      study.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These views are only located here; onJsonLoaded sets their text and visibility later.
    target.llStart = finder.findRequiredViewAsType(source, R.id.ll_start, "field 'llStart'", LinearLayout.class);
    target.tvSuggest = finder.findRequiredViewAsType(source, R.id.tv_suggest, "field 'tvSuggest'", TextView.class);
    target.tvBackupTime = finder.findRequiredViewAsType(source, R.id.tv_backup_time, "field 'tvBackupTime'", TextView.class);
  }

  @Override
   public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's fields drops its references to the views it was bound to.
    target.backImage = null;
    target.pageTitle = null;
    target.menuText = null;
    target.menuImage = null;
    target.menuMore = null;
    target.noticeText = null;
    target.noticeDel = null;
    target.noticeLayout = null;
    target.topBar = null;
    target.tvDaysLabel = null;
    target.tvDays = null;
    target.tvChangePlan = null;
    target.llWordCount = null;
    target.tvWordCountLabel = null;
    target.tvWordCount = null;
    target.tvWordList = null;
    target.divider = null;
    target.tvProgress = null;
    target.tvRemain = null;
    target.progressBar = null;
    target.btReview = null;
    target.btStudyAgain = null;
    target.llComplete = null;
    target.tvKill = null;
    target.btStudy = null;
    target.llStart = null;
    target.tvSuggest = null;
    target.tvBackupTime = null;

      // The listeners are removed because each holds a reference to target through the final
      // parameter captured in the constructor.
      changePlanView.setOnClickListener(null);
      changePlanView = null;
 wordListView.setOnClickListener(null);
    wordListView = null;
      reviewView.setOnClickListener(null);
      reviewView = null;
      studyAgainView.setOnClickListener(null);
      studyAgainView = null;
    killView.setOnClickListener(null);
   killView= null;
     studyView.setOnClickListener(null);
   studyView = null;

    // Clearing target last is what makes a second unbind fail at the null check above.
    this.target = null;
  }
}
