/*
 * Fetches a tab list as JSON in a lazily loaded fragment, builds a tab row and a ViewPager of
 * child fragments from it, and switches between the progress, content and reload views.
 * onCreateView binds the views, creates urlHelper from getUrl and calls onLazyLoad, which loads
 * only when the view exists, a load is needed and the fragment is visible. The reply is handled in
 * onJsonLoaded, which onSucceed forwards to. It turns each entry's title and url into a PagerItem,
 * builds the tabs, marks the fragment loaded and taps the tab at selectedPosition. The reload view
 * and setLoading post the same urlHelper again, and onFinish then hides the progress view.
 */
package com.norlano.common;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.adapter.CustomFragmentStateAdapter;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonPagerFragment extends CommonLazyLoadFragment
        implements HttpHelper.HttpListener {

    private ViewGroup tabContainer;
    private ViewPager viewPager;
    private ImageView actionImage;
    private HorizontalScrollView tabScrollView;
    private View tabsView;
    private View mainTopBar;
    private View progressView;
    /**
     * Built in onCreateView and shared by the lazy load and setLoading. setLoading(true) resets
     * its data_ver param to 0.
     */
    protected UrlHelper urlHelper;
    private View fragmentView;
    private View reloadView;
    private BroadcastReceiver receiver;
    private TextTabListener tabListener;
    private int selectedIndex = 0;
    /**
     * Set once a reply with at least one tab arrives. It decides whether showLoading(false)
     * reveals the content or the reload view.
     */
    private boolean loaded = false;
    /**
     * Updated on each tab click and by setSelectedUrl. buildTabs selects the item whose url equals
     * it.
     */
    private String selectedUrl = "";
    /**
     * Index tapped by clickSelectedTab. It only changes when an item url matches selectedUrl, and
     * otherwise keeps its previous value, initially 0.
     */
    private int selectedPosition = 0;
    private List<Integer> pendingTabs = new ArrayList<>();

    public void setActionListener(View.OnClickListener listener) {
        // A null listener changes nothing, leaving the action image as it was.
        if (listener != null) {
            actionImage.setOnClickListener(listener);
            actionImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        mainTopBar = view.findViewById(R.id.main_top_bar);
        fragmentView = view.findViewById(R.id.fragment_view);
        progressView = view.findViewById(R.id.progress_view);
        reloadView = view.findViewById(R.id.reload_view);
        // Tapping reload calls setLoading(true), which shows progress if nothing has loaded yet
        // and posts the request with data_ver 0.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(true);
            }
        });
        tabScrollView = (HorizontalScrollView) view.findViewById(R.id.scrollview);
        tabScrollView.setSmoothScrollingEnabled(true);
        tabsView = view.findViewById(R.id.top_pager_tabs);
        tabContainer = (ViewGroup) view.findViewById(R.id.activity_tab_container);
        viewPager = (ViewPager) view.findViewById(R.id.child_pager);
        actionImage = (ImageView) view.findViewById(R.id.image_action);
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    public void onJsonLoaded(JsonObject json) {
        if (json == null || json.getLength() == 0) {
            return;
        }
        List<CommonPagerActivity.PagerItem> items = new ArrayList<>();
        List<JsonObject> list = json.getList();
        for (JsonObject obj : list) {
            String title = obj.getString("title");
            String url = obj.getString("url");
            CommonPagerActivity.PagerItem item = new CommonPagerActivity.PagerItem(
                    title, url);
            items.add(item);
        }
        buildTabs(items);
        // Only a non-empty tab list marks the fragment loaded. After an empty reply,
        // showLoading(false) shows the reload view.
        if (list.size() > 0) {
            setLoaded(true);
        }
        showLoading(false);
        // Runs after the tabs exist so the child at selectedPosition can be tapped. The tap also
        // notifies tabListener and scrolls the tab row.
        clickSelectedTab();
        boolean hide_tabs = json.getFlag("hide_tabs");
        boolean hide_head = json.getFlag("hide_head");
        if (hide_tabs) {
            hideTabs();
        }
        if (hide_head) {
            hideTopBar();
        }
    }

    @Override
    public void onSucceed(JsonObject json, int requestId) {
        onJsonLoaded(json);
    }

    public void setSelectedUrl(String url) {
        // Null or empty urls are ignored, so the previous selection is kept.
        if (!TextUtils.isEmpty(url)) {
            selectedUrl = url;
        }
    }

    @SuppressLint("InflateParams")
    public void buildTabs(List<CommonPagerActivity.PagerItem> items) {
        tabContainer.removeAllViews();
        // A rebuild resets the highlight to tab 0 and scrolls the tab row back to its start.
        selectedIndex = 0;
        tabScrollView.scrollTo(0, 0);
        List fragments = new ArrayList<>();
        pendingTabs.clear();
        final int len = items.size();
        for (int index = 0; index < items.size(); index += 1) {
            final CommonPagerActivity.PagerItem item = items.get(index);
            // If several items share the url, the last matching index wins.
            if (selectedUrl.equals(item.getUrl())) {
                selectedPosition = index;
            }
            final int curIndex = index;
            View itemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.top_tab_item, null);
            TextView text = (TextView) itemView.findViewById(R.id.text);
            if (index == 0) {
                text.setTextColor(getResources().getColor(
                        R.color.top_tab_select_line));
            }
            final ImageView image = (ImageView) itemView
                    .findViewById(R.id.image);
            image.setVisibility(View.INVISIBLE);
            text.setText(item.getTitle());
            if (index == selectedIndex) {
                image.setVisibility(View.VISIBLE);
            }
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabListener != null) {
                        tabListener.onTabSelected(curIndex);
                    }
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int leftPosition = 0;
                    // Sums the widths of the tabs before the tapped one to get its left offset,
                    // e.g. tabs 120 and 90 px wide put tab 2 at 210, so the row scrolls to 100.
                    for (int index = 0; index < curIndex; index++) {
                        leftPosition += tabContainer.getChildAt(index).getWidth();
                    }
                    tabScrollView.scrollTo(leftPosition - 110, location[1]);
                    selectedUrl = item.getUrl();
                    viewPager.setCurrentItem(curIndex, false);
                    if (len > selectedIndex) {
                        tabContainer.getChildAt(selectedIndex)
                                .findViewById(R.id.image).setVisibility(View.INVISIBLE);
                    }
                    ((TextView) tabContainer.getChildAt(selectedIndex).findViewById(R.id.text))
                            .setTextColor(getResources().getColor(R.color.text_color_default));
                    ((TextView) tabContainer.getChildAt(curIndex).findViewById(R.id.text))
                            .setTextColor(getResources().getColor(
                                    R.color.top_tab_select_line));
                    tabContainer.getChildAt(curIndex).findViewById(R.id.image).setVisibility(View.VISIBLE);
                    selectedIndex = curIndex;
                }
            });
            tabContainer.addView(itemView);
            fragments.add(createFragment(item.getUrl()));
        }
        if (fragments.size() > 0) {
            // Uses the child fragment manager because the pages are nested inside this fragment.
            viewPager.setAdapter(new CustomFragmentStateAdapter(getChildFragmentManager(), fragments));
            tabsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the request whatever the argument. Only true resets data_ver to 0 and may show the
     * progress view.
     */
    @Override
    public void setLoading(boolean isLoading) {
        showLoading(isLoading);
        if (isLoading) {
            urlHelper.putIntParam("data_ver", 0);
        }
        new HttpHelper(getActivity()).postJson(urlHelper, this);
    }

    @Override
    public boolean onFinish(int requestId) {
        // Hides progress after any request ends, showing the content if loaded or the reload view
        // if not.
        showLoading(false);
        return false;
    }

    @Override
    public boolean onFailed(JsonObject json, int requestId, boolean hasCache) {
        return false;
    }

    protected abstract CommonFragment createFragment(String url);

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void showLoading(boolean isLoading) {
        // Progress shows only while loading before anything has loaded. Once loaded, a reload
        // keeps the content visible instead of the spinner.
        if (isLoading && !loaded) {
            progressView.setVisibility(View.VISIBLE);
            fragmentView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            if (loaded) {
                fragmentView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
            } else {
                fragmentView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        // All three flags are required. loaded is cleared first so the progress view shows, and
        // needLoad is cleared afterwards so later visibility changes do not reload.
        if (viewCreated && needLoad && visibleToUser) {
            setLoaded(false);
            showLoading(true);
            loadJson(urlHelper);
            needLoad = false;
        }
    }

    protected abstract String getDefaultTitle();

    protected abstract void initViews();

    protected abstract String getUrl();

    protected abstract BroadcastReceiver createReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_pager_fragment_view,
                container, false);
        bindViews(view);
        Bundle bundle = getArguments();
        // With arguments, the title comes from the "title" entry, or an empty title if it is
        // absent. getDefaultTitle is used only when there are no arguments.
        setPageTitle(bundle != null ? bundle.getString("title", "")
                : getDefaultTitle());
        initViews();
        // Created before viewCreated is set and onLazyLoad runs, since the lazy load posts this
        // helper.
        urlHelper = new UrlHelper(getUrl(), 300);
        viewCreated = true;
        onLazyLoad();
        receiver = createReceiver();
        if (receiver != null) {
            // Registered here and unregistered in onDestroyView, only when createReceiver
            // returned one.
            getContext().registerReceiver(receiver, createIntentFilter());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    protected abstract IntentFilter createIntentFilter();

    protected void hideTopBar() {
        mainTopBar.setVisibility(View.GONE);
    }

    protected void hideTabs() {
        tabsView.setVisibility(View.GONE);
    }

    /**
     * Taps the selected tab's text so the normal click path switches the page, scrolls the row and
     * notifies tabListener. Nothing happens when no tab exists at selectedPosition.
     */
    public void clickSelectedTab() {
        if (tabContainer != null) {
            View view = tabContainer.getChildAt(selectedPosition);
            if (view != null) {
                TextView text = (TextView) view.findViewById(R.id.text);
                if (view != null) {
                    text.performClick();
                }
            }
        }
    }

    public interface TextTabListener {
        public void onTabSelected(int position);
    }
}
