/*
 * Lists exercises of one type. onCreateView loads the first page from "exercise_list.php" with the
 * type argument. createItemView builds rows with a title, an edit time and a focus button. The
 * button is visible only for the "read" type and posts a mark request. A row tap opens
 * QuestionShowActivity. The fragment is itself the HTTP listener: onSucceed shows a toast for the
 * mark reply and hands every reply to the base class.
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
import com.norlano.activity.QuestionShowActivity;
import com.norlano.common.CommonListFragment;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomToast;
import com.norlano.widget.ImageTextView;

public class ExerciseListFragment extends CommonListFragment{

    /**
     * Built in onCreateView for the first load and reused by setLoading, together with any
     * parameters added to it since.
     */
    private UrlHelper urlHelper;
    private String type;

    public static ExerciseListFragment newInstance(String type) {
        ExerciseListFragment fragment = new ExerciseListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_swipe_fragment, container, false);
        // type is read before the URL helper is built, because it becomes the "type" parameter and
        // also decides whether the focus button is visible.
        type = getArguments().getString("type");
        bindViews(view);
        setEmptyTextResource(R.string.empty_exercise_message);
        urlHelper = new UrlHelper("exercise_list.php", 300);
        urlHelper.putParam("type", type);
        loadJson(urlHelper);
        return view;
    }

    @Override
    public View createItemView(int position, View view, ViewGroup parent, JsonObject json) {
        // A recycled row is reused only if it contains the title view; otherwise a fresh row is
        // inflated.
        if (view == null || view.findViewById(R.id.title) == null) {
            view = getInflater().inflate(R.layout.list_line_exercise_list,
                    parent, false);
        }

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView editTimeView = (TextView) view.findViewById(R.id.edit_time);
        titleView.setText(json.getString("title"));
        editTimeView.setText(json.getDate("edit_time"));

        // uid is final for the click listener, so each row's button marks its own item.
        final int uid = json.getInt("uid");
        ImageTextView focuse = (ImageTextView)view.findViewById(R.id.focuse);
        focuse.setNormalState(R.drawable.suggest_item_add, getString(R.string.board_manage_suggest_add), R.color.text_color_default, 2);
        focuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlHelper urlHelper = new UrlHelper("HS_Mark/item");
                urlHelper.putIntParam("mark_id", uid);
                // This request uses what 1, which onSucceed answers with a toast.
                urlHelper.putIntParam("type", 3);
                urlHelper.putIntParam("value", 1);
                new HttpHelper(1, getActivity()).postJson(urlHelper, ExerciseListFragment.this);
            }
        });

        // "read".equals(type) is false for a null type; INVISIBLE keeps the button's space, so
        // rows of every type line up the same.
        if("read".equals(type)){
            focuse.setVisibility(View.VISIBLE);
        } else {
            focuse.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onListItemClick(View view, int position, long id, JsonObject json) {
        String uid = json.getString("uid");
        Intent intent = new Intent(getContext(), QuestionShowActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("title", json.getString("title"));
        startActivity(intent);
    }

    @Override
    public void onFirstPageData(JsonObject json) {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Replies with what code 1 show their msg as a toast, and super still receives every reply,
     * including those.
     */
    @Override
    public void onSucceed(JsonObject json, int what) {
        if (what == 1) {
            CustomToast.show(json.getString("msg"));
        }
        super.onSucceed(json, what);
    }

    /**
     * Left empty: the first load already starts in onCreateView.
     */
    @Override
    protected void onLazyLoad() {
    }

    @Override
    public void setLoading(boolean isRetry) {
        super.setLoading(isRetry);
        // The data_ver 0 set on a retry stays on the shared urlHelper for every later request.
        if (isRetry) {
            urlHelper.putIntParam("data_ver", 0);
        }
        new HttpHelper(getActivity()).postJson(urlHelper, this);
    }

    @Override
    public UrlHelper createUrlHelper() {
        // Builds a fresh helper with the same path and type, but without the 300 argument or any
        // data_ver set on the shared helper.
        UrlHelper urlHelper = new UrlHelper("exercise_list.php");
        urlHelper.putParam("type", type);
        return urlHelper;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExerciseListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ExerciseListFragment");
    }
}
