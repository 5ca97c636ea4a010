/*
 * Fills each bound view field of the fragment by looking up its id in the source, and sends clicks
 * on the share and back buttons to onViewClicked. The instance returned is the Unbinder that the
 * fragment keeps. Its unbind nulls every field, detaches both listeners and clears target, so
 * calling it a second time throws.
 */
package com.norlano.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.norlano.R;

public class TodayTaskCompleteFragment_ViewBinding<T extends TodayTaskCompleteFragment>
    implements Unbinder {
  protected T target;

  /**
   * The button views are kept here so that unbind can still remove their listeners after the
   * fragment's fields have been nulled.
   */
  private View viewBtShare;

  private View viewBtBack;

  public TodayTaskCompleteFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing from the inflated layout or the view has
    // another type.
    target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.word = finder.findRequiredViewAsType(source, R.id.word, "field 'word'", TextView.class);
    target.linearLayout = finder.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.bt_share, "field 'btShare' and method 'onViewClicked'");
    target.btShare = finder.castView(view, R.id.bt_share, "field 'btShare'", Button.class);
    viewBtShare = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvBack = finder.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    target.parent = finder.findRequiredViewAsType(source, R.id.parent, "field 'parent'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.bt_back, "field 'btBack' and method 'onViewClicked'");
    target.btBack = finder.castView(view, R.id.bt_back, "field 'btBack'", Button.class);
    viewBtBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target being null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;
    target.word = null;
    target.linearLayout = null;
    target.btShare = null;
    target.tvBack = null;
    target.parent = null;
    target.btBack = null;

    viewBtShare.setOnClickListener(null);
    viewBtShare = null;
    viewBtBack.setOnClickListener(null);
    viewBtBack = null;

    this.target = null;
  }
}
