/*
 * Carousel built in code: a ViewPager fills the frame, a row of dot views sits over its bottom
 * edge, and a Handler on the main looper drives the automatic paging. setDataList replaces the
 * slides, rebuilds the dots and restarts the timer, and every page change recolors the dots.
 * schedule is the one place that cancels and reposts the timer. It posts only while playing,
 * attached to a window and holding two or more slides. onMeasure can derive the height from the
 * width through the aspect ratio.
 */
package com.norlano.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlano.network.JsonObject;
import com.norlano.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per slide ("image", "action", "action_url"), a dot indicator, and
 * automatic paging every update time (seconds) while play mode is on. A tap on a slide reports
 * its action to the item click listener.
 */
public class BannerView extends FrameLayout {

    /**
     * Receives the tapped page index, the slide's "action" and "action_url" strings, and the whole
     * slide object.
     */
    public interface onItemClickListener {
        void onItemClick(View v, int position, String action, String url, JsonObject extra);
    }

    private static final int DEFAULT_UPDATE_TIME = 5;

    private ViewPager pager;
    private LinearLayout indicator;
    /**
     * Read by the adapter, the timer and the dot builder. setDataList stores the caller's list
     * itself, so changing that list later bypasses the adapter notify.
     */
    private List<JsonObject> dataList = new ArrayList<JsonObject>();
    /**
     * Zero, the default, leaves the height to the layout params; see onMeasure.
     */
    private float aspectRatio;
    private int updateTime = DEFAULT_UPDATE_TIME;
    /**
     * On by default, but nothing is posted until the view is attached and has at least two slides.
     */
    private boolean playing = true;
    private onItemClickListener itemClickListener;
    /**
     * Bound to the main looper, so the timer runnable moves the pager on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            int count = dataList.size();
            // Wraps to the first page after the last: with 3 slides, page 2 goes to (2 + 1) % 3 =
            // 0.
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            // Reposting makes the timer repeat; schedule drops it if the conditions no longer
            // hold.
            schedule();
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // The pager is added first so that the FrameLayout draws the dot row over it.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = Utils.dpToPx(context, 6);
        addView(indicator, indicatorParams);
        // Keeps the dots in step with both swipes and timer moves.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        // The adapter reads dataList on each call, so later replacements of the list are seen
        // after a notify.
        pager.setAdapter(new BannerAdapter());
    }

    /** Width divided by height. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // The new layout pass runs onMeasure again with the new ratio.
        requestLayout();
    }

    /** Seconds between pages; zero or less keeps the default. */
    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime > 0 ? updateTime : DEFAULT_UPDATE_TIME;
        // Rescheduling cancels the pending tick, so the new interval applies to the very next
        // page.
        schedule();
    }

    public void setDataList(List<JsonObject> list) {
        dataList = list != null ? list : new ArrayList<JsonObject>();
        // The notify comes before setCurrentItem so that the pager knows the new count. Because
        // getItemPosition returns POSITION_NONE, every page is rebuilt.
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        indicator.removeAllViews();
        int size = Utils.dpToPx(getContext(), 6);
        // The size check in the condition leaves the dot row empty for zero or one slide, so
        // updateIndicator then has nothing to color.
        for (int i = 0; i < dataList.size() && dataList.size() > 1; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half the dot size on each side gives one dot width between neighbours: 6 dp dots sit
            // 6 dp apart.
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            indicator.addView(dot, params);
        }
        updateIndicator(0);
        schedule();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Starts (true) or stops (false) the automatic paging. */
    public void setPlayMode(boolean play) {
        playing = play;
        schedule();
    }

    private void schedule() {
        // Removing first keeps at most one tick pending, however often schedule runs.
        handler.removeCallbacks(playRunnable);
        // getWindowToken is null until the view is attached, and onAttachedToWindow calls schedule
        // again then.
        if (playing && dataList.size() > 1 && getWindowToken() != null) {
            // Seconds become milliseconds as a long, e.g. 5 gives 5000 ms.
            handler.postDelayed(playRunnable, updateTime * 1000L);
        }
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Each dot gets a fresh oval on every page change: white at position, the other color
            // elsewhere.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer, so no tick runs or stays queued while the view is off screen.
        handler.removeCallbacks(playRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 720 px and a ratio of 2.0 force an exact height of 360 px;
            // the cast drops any fraction.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so replaced slides always show.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The final item and position are kept by the click listener, so a tap reports the
            // slide this page was built from.
            final JsonObject item = dataList.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Utils.loadImage(item.getString("image"), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position, item.getString("action"),
                                item.getString("action_url"), item);
                    }
                }
            });
            // The same view is added and returned, which isViewFromObject relies on to match
            // pages.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
