/*
 * One tab of the home screen: a list whose header shows a notice, an exam countdown, goal links, a
 * share button and a weekly calendar strip, all taken from the head object of each JSON load.
 * onJsonLoaded renders the header before letting the base class fill the list. The share button's
 * reply comes back through onSucceed under request code 123. ButterKnife binds the header views
 * into the @BindView fields, so those fields are valid only after the first renderHead.
 */
package com.norlano.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.adapter.CalendarAdapter;
import com.norlano.common.ParentListFragment;
import com.norlano.entity.CalendarEntity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class MainListFragment extends ParentListFragment {

    @BindView(R.id.tv_notice)
    TextView tvNotice;
    @BindView(R.id.bt_share)
    TextView btShare;
    @BindView(R.id.tv_exam_year)
    TextView tvExamYear;
    @BindView(R.id.tv_message)
    TextView tvMessage;
    @BindView(R.id.tv_count_title)
    TextView tvCountTitle;
    @BindView(R.id.tv_count_num)
    TextView tvCountNum;
    @BindView(R.id.tv_goal1)
    TextView tvGoal1;
    @BindView(R.id.tv_goal2)
    TextView tvGoal2;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.image)
    ImageView imageView;
    /**
     * Header inflated once and then reused; removed and re-added on every load.
     */
    private View headView;
    /**
     * Anchor view for the share popup, found in initView.
     */
    private View parentView;

    public static MainListFragment newInstance(String url) {
        MainListFragment mainListFragment = new MainListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mainListFragment.setArguments(bundle);
        return mainListFragment;
    }

    private void renderHead(final JsonObject json) {

        // The first load inflates and binds the header, so every @BindView id must exist in
        // main_head_view. Later loads detach the same header first, so the add at the end never
        // attaches it twice.
        if (headView == null) {

            headView = getInflater().inflate(R.layout.main_head_view, null);
            ButterKnife.bind(this, headView);
        } else {
            getListView().removeHeaderView(headView);
        }

        String image = json.getString("image");
        String notice = json.getString("notice");
        String examYear = json.getString("exam_year");
        String message = json.getString("message");
        String countTitle = json.getString("count_title");
        String countNum = json.getString("count_num");

        final JsonObject goal1 = json.getObject("goal1");
        final JsonObject goal2 = json.getObject("goal2");

        loadImage(image, imageView);
        tvNotice.setText(notice);
        tvExamYear.setText(examYear);
        tvMessage.setText(message);
        tvCountTitle.setText(countTitle);
        tvCountNum.setText(countNum);
        // A missing goal leaves that text view and its click handler as the previous load set
        // them.
        if (goal1 != null) {
            tvGoal1.setText(goal1.getString("title"));
            tvGoal1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click reads action and action_url from the goal object captured at
                    // render time.
                    Utils.openUrlDefault(getContext(),
                            goal1.getString("action"), goal1.getString("action_url"));
                }
            });
        }

        if (goal2 != null) {
            tvGoal2.setText(goal2.getString("title"));
            tvGoal2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openUrlDefault(getContext(),
                            goal2.getString("action"), goal2.getString("action_url"));
                }
            });
        }

        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlHelper urlHelper = new UrlHelper("share/shareInfo");
                // Request code 123 routes the reply to the share branch of onSucceed.
                HttpHelper httpHelper = new HttpHelper(123, getContext());
                httpHelper.postJson(urlHelper, MainListFragment.this);
            }
        });


        List<JsonObject> weekArray = json.getJsonList("weekarray");
        // One span in a horizontal grid gives a single scrolling row of day cells; with no
        // weekarray the previous adapter stays.
        if (weekArray != null && weekArray.size() > 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));

            List<CalendarEntity> calendarEntities = new ArrayList<>();

            for (JsonObject entity : weekArray) {
                String week = entity.getString("week");
                String day = entity.getString("day");
                String backgroundColor = entity.getString("color");
                calendarEntities.add(new CalendarEntity(week, day, backgroundColor));
            }


            recyclerView.setAdapter(new CalendarAdapter(calendarEntities));
        }

        getListView().addHeaderView(headView);
    }

    @Override
    public void onJsonLoaded(JsonObject json) {

        // Only a response carrying head reaches the base class, so a load without it leaves both
        // header and list untouched.
        final JsonObject head = json.getObject("head");
        if (head != null) {
            renderHead(head);
            super.onJsonLoaded(json);
        }
    }

    @Override
    public void onSucceed(JsonObject data, int what) {
        // Code 123 is the share request above and opens the popup with the returned uid; code
        // 123456 just shows the returned msg; any other code goes to the base handler.
        if (what == 123) {
            Utils.showSharePopup(getContext(), parentView, data, this, "app", data.getString("uid"));
        } else if (what == 123456) {
            CustomToast.show(data.getString("msg"));
        } else {
            super.onSucceed(data, what);
        }
    }

    @Override
    protected void initView(View view) {
        parentView = view.findViewById(R.id.parent);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainListFragment");
    }
}
