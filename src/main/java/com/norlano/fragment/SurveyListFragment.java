/*
 * Lists surveys of one type from "survey_list.php" and opens SurveyViewActivity for the tapped
 * survey's uid. onCreateView turns the type string from newInstanceWithType into an int, builds
 * listUrl and starts the first load. setLoading reposts that same listUrl through HttpHelper with
 * this fragment as listener, and createUrlHelper builds a separate url for the same path and type.
 */
package com.norlano.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.activity.SurveyViewActivity;
import com.norlano.common.CommonListFragment;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;

/**
 * 调查列表
 */
public class SurveyListFragment extends CommonListFragment {

    private int surveyType;
    private UrlHelper listUrl;

    public static SurveyListFragment newInstanceWithType(String type) {

        SurveyListFragment fragment = new SurveyListFragment();

        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, JsonObject item) {
        // A recycled row without R.id.title comes from another layout, so it is replaced by a
        // fresh survey row.
        if (convertView == null || convertView.findViewById(R.id.title) == null) {
            convertView = getInflater().inflate(R.layout.list_line_survey_list, parent, false);
        }

        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        TextView editTime = (TextView) convertView.findViewById(R.id.edit_time);
        titleView.setText(item.getString("title"));
        editTime.setText(item.getDate("edit_time"));

        return convertView;
    }

    @Override
    public void onListItemClick(View v, int position, long id, JsonObject object) {
        Intent intent = new Intent(getContext(), SurveyViewActivity.class);
        // Only the uid is passed. After the view screen starts, the adapter is redrawn through
        // onFirstPageData, which ignores its argument.
        intent.putExtra("uid", object.getInt("uid"));
        startActivity(intent);
        // 刷新列表
        onFirstPageData(object);
    }

    @Override
    public void setLoading(boolean visible) {
        super.setLoading(visible);
        if (visible) {
            // listUrl is shared, so a visible reload leaves data_ver at 0 for every later request
            // on it; a silent reload posts it unchanged.
            listUrl.putIntParam("data_ver", 0);
        }
        HttpHelper httpHelper = new HttpHelper(getActivity());
        httpHelper.postJson(listUrl, this);
    }

    @Override
    public void onFirstPageData(JsonObject data) {
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.common_swipe_fragment, container, false);

        // Requires the arguments bundle set by newInstanceWithType, and the int must be known
        // before listUrl and createUrlHelper use it.
        surveyType = Utils.toInt(getArguments().getString("type"));

        bindViews(result);
        setEmptyTextResource(R.string.empty_survey_message);
        listUrl = new UrlHelper("survey_list.php", 300);
        listUrl.putIntParam("type", surveyType);
        loadJson(listUrl);
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SurveyListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SurveyListFragment");
    }

    @Override
    public UrlHelper createUrlHelper() {
        // Unlike listUrl, this url gets no second constructor argument and no data_ver.
        UrlHelper result = new UrlHelper("survey_list.php");
        result.putIntParam("type", surveyType);
        return result;
    }
}
