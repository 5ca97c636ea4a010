/*
 * Shows one survey's title, edit time and HTML body, all fetched from "survey/view" by uid. The
 * first load goes through loadJsonCached. setLoading posts the same request again, and onSucceed
 * passes the reply to the same onJsonLoaded that fills the three views. urlHelper is a field so
 * that both paths send the same uid.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;

/**
 * One survey from the survey list, by its int "uid".
 */
public class SurveyViewActivity extends CommonActivity implements HttpHelper.HttpListener {

    private UrlHelper urlHelper;

    @Override
    public int getLayoutId() {
        return R.layout.text_detail_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("调查详情");
        urlHelper = new UrlHelper("survey/view");
        // If the "uid" extra is missing, uid 0 is requested.
        urlHelper.putIntParam("uid", getIntent().getIntExtra("uid", 0));
        loadJsonCached(urlHelper);
    }

    @Override
    public void onJsonLoaded(JsonObject json) {
        ((TextView) findViewById(R.id.title)).setText(json.getString("title"));
        ((TextView) findViewById(R.id.time)).setText(json.getTimeText("edit_time"));
        ((TextView) findViewById(R.id.content)).setText(json.getHtml("content"));
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        // data_ver is set to 0 only when loading starts, but the request is posted whether
        // isLoading is true or false.
        if (isLoading) {
            urlHelper.putIntParam("data_ver", 0);
        }
        new HttpHelper(this).postJson(urlHelper, this);
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {
        onJsonLoaded(json);
    }

    @Override
    public boolean onFailed(JsonObject json, int reqCode, boolean hasCache) {
        return false;
    }

    @Override
    public boolean onFinish(int reqCode) {
        // Hides the loading view whether the refresh request succeeded or failed.
        hideLoading();
        return false;
    }
}
