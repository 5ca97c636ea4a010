/*
 * Loads a list from whatever url the launcher passes, first through the cached path and then
 * through setLoading, which reposts the same request object. Each row is drawn by createItemView
 * as a title with an optional message. A tap opens the row's own action.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.common.CommonListActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;

/**
 * Exam scores from the "url" of the "score" action: one title/message row per score, each opened
 * through its action and action_url.
 */
public class ScoreListActivity extends CommonListActivity {

    /**
     * Created once in onCreate and reused, so every refresh posts the same path and params.
     */
    private UrlHelper urlHelper;

    @Override
    public int getLayoutId() {
        return R.layout.common_swipe_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setTitle("我的成绩");
        }
        urlHelper = createUrlHelper();
        loadJsonCached(urlHelper);
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        if (isLoading) {
            // A true flag adds data_ver 0 before posting. A false one posts the request as it
            // stands.
            urlHelper.putIntParam("data_ver", 0);
        }
        new HttpHelper(this).postJson(urlHelper, this);
    }

    @Override
    public UrlHelper createUrlHelper() {
        return new UrlHelper(getIntent().getStringExtra("url"));
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, JsonObject item) {
        // A recycled row is reused only if it has a message view, which marks it as inflated from
        // list_line_title_message. Any other view is replaced by a fresh inflate.
        if (convertView == null || convertView.findViewById(R.id.message) == null) {
            convertView = getInflater().inflate(R.layout.list_line_title_message, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getString("title"));
        TextView message = (TextView) convertView.findViewById(R.id.message);
        message.setText(item.getString("message"));
        // A row with an empty message collapses to just its title.
        message.setVisibility(TextUtils.isEmpty(item.getString("message")) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public void onListItemClick(View v, int position, long id, JsonObject item) {
        Utils.openUrlWithObject(this, item.getString("action"), item.getString("action_url"), item);
    }
}
