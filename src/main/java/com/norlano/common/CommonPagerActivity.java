/*
 * Shows a row of text tabs above a ViewPager in an activity. buildTabs turns a list of title and
 * url items into one tab view and one subclass-made fragment each, then installs the fragments in
 * a CustomFragmentAdapter. Tapping a tab jumps the pager to that page without animation, and moves
 * the underline image and highlight colour from the tab held in selectedIndex to the tapped one.
 * onCreate looks up the views, so buildTabs must be called after it.
 */
package com.norlano.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.adapter.CustomFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonPagerActivity extends CommonActivity {

    private ViewGroup tabContainer;
    private ViewPager viewPager;
    private View pagerView;
    /**
     * Index of the highlighted tab. Click handlers use it to clear the old tab before recording
     * the new one.
     */
    private int selectedIndex = 0;

    /**
     * Fixed pair of a tab title and a url. The url is handed to createFragment to build that page.
     */
    public static class PagerItem {
        private String title;
        private String url;

        public PagerItem(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    public abstract CommonFragment createFragment(String url);

    @SuppressLint("InflateParams")
    public void buildTabs(List<PagerItem> items) {
        // Old tab views are dropped so child indices line up with the item indices captured by the
        // new click handlers.
        tabContainer.removeAllViews();
        // The indicator starts on tab 0, matching the highlight given to index 0 below and the
        // new pager's first page.
        selectedIndex = 0;
        List fragments = new ArrayList<>();
        for (int index = 0; index < items.size(); index += 1) {
            final PagerItem item = items.get(index);
            final int curIndex = index;
            View itemView = LayoutInflater.from(getHostContext()).inflate(R.layout.top_tab_item, null);
            // Zero width with weight 1 shares the row equally, e.g. four tabs each take a quarter.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            itemView.setLayoutParams(params);
            TextView text = (TextView) itemView.findViewById(R.id.text);
            if (index == 0) {
                text.setTextColor(getResources().getColor(R.color.top_tab_select_line));
            }
            final ImageView image = (ImageView) itemView.findViewById(R.id.image);
            image.setVisibility(View.INVISIBLE);
            text.setText(item.getTitle());
            if (index == selectedIndex) {
                image.setVisibility(View.VISIBLE);
            }
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous tab, found through selectedIndex, is un-highlighted before
                    // selectedIndex is overwritten.
                    viewPager.setCurrentItem(curIndex, false);
                    tabContainer.getChildAt(selectedIndex).findViewById(R.id.image).setVisibility(View.INVISIBLE);
                    ((TextView) tabContainer.getChildAt(selectedIndex).findViewById(R.id.text))
                            .setTextColor(getResources().getColor(
                                    R.color.text_color_default));
                    tabContainer.getChildAt(curIndex).findViewById(R.id.image).setVisibility(View.VISIBLE);
                    ((TextView) tabContainer.getChildAt(curIndex).findViewById(R.id.text))
                            .setTextColor(getResources().getColor(
                                    R.color.top_tab_select_line));
                    selectedIndex = curIndex;
                }
            });
            tabContainer.addView(itemView);
            fragments.add(createFragment(item.getUrl()));
        }
        // With an empty list, the tab row is cleared but the pager keeps its previous adapter and
        // pagerView keeps its visibility.
        if (fragments.size() > 0) {
            viewPager.setAdapter(new CustomFragmentAdapter(getSupportFragmentManager(), fragments));
            pagerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerView = (ViewGroup) findViewById(R.id.tab_pager_view);
        tabContainer = (ViewGroup) findViewById(R.id.tab_container);
        viewPager = (ViewPager) findViewById(R.id.child_pager);
        // Keeps up to 4 pages on each side alive, so with 5 tabs every page fragment stays
        // created.
        viewPager.setOffscreenPageLimit(4);
    }
}
