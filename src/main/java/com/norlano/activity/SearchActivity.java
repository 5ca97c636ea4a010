/*
 * Each search replaces the request with a new one built from the url extra and the trimmed
 * keyword, then loads it through setLoading. onCreate runs one search straight away, so the list
 * first shows the result for an empty keyword. In multi mode the selected list survives later
 * searches, so picks made under several keywords can be returned together. returnResult turns the
 * chosen JSON rows into SelectResult objects and finishes with RESULT_OK.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.common.CommonListActivity;
import com.norlano.entity.SelectResult;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list searched by keyword at the "url" extra (colleges, majors, schools, boards). The chosen
 * rows go back as ArrayList<SelectResult> under "selectResult". With isSingle a tap returns at
 * once; otherwise rows are checked and the menu returns them.
 */
public class SearchActivity extends CommonListActivity {

    private String url;
    private boolean isSingle;
    private EditText keywordInput;
    private UrlHelper urlHelper;
    /**
     * Kept across searches: onListItemClick toggles rows in it, and createItemView reads it to
     * draw each checkbox.
     */
    private List<JsonObject> selected = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.search_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        isSingle = getIntent().getBooleanExtra("isSingle", false);
        keywordInput = (EditText) findViewById(R.id.keyword);
        keywordInput.setHint(getIntent().getStringExtra("hint"));
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        if (!isSingle) {
            // The confirm menu exists only in multi mode. Pressing it with nothing checked returns
            // an empty list.
            setMenuText("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResult(selected);
                }
            });
        }
        search();
    }

    private void search() {
        // Rebuilt on each search, rather than reused, so that a changed keyword takes effect.
        urlHelper = createUrlHelper();
        setLoading(true);
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        if (isLoading) {
            // Every call posts urlHelper; a true flag first adds data_ver 0.
            urlHelper.putIntParam("data_ver", 0);
        }
        new HttpHelper(this).postJson(urlHelper, this);
    }

    @Override
    public UrlHelper createUrlHelper() {
        UrlHelper helper = new UrlHelper(url);
        helper.putParam("keyword", keywordInput.getText().toString().trim());
        return helper;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, JsonObject item) {
        if (convertView == null || convertView.findViewById(R.id.check) == null) {
            convertView = getInflater().inflate(R.layout.list_line_select, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getString("name"));
        CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
        // Single mode hides the checkbox, because a tap returns the row at once.
        check.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        check.setChecked(selected.contains(item));
        return convertView;
    }

    @Override
    public void onListItemClick(View v, int position, long id, JsonObject item) {
        if (isSingle) {
            List<JsonObject> one = new ArrayList<>();
            one.add(item);
            returnResult(one);
        } else {
            // remove returns false when the row was not selected, so one tap toggles it: the first
            // tap adds the row, the second removes it.
            if (!selected.remove(item)) {
                selected.add(item);
            }
            // The redraw updates every visible checkbox from selected.
            getDataAdapter().notifyDataSetChanged();
        }
    }

    private void returnResult(List<JsonObject> items) {
        ArrayList<SelectResult> results = new ArrayList<>();
        for (JsonObject item : items) {
            // Each row keeps only its uid, name, alias and url; all other JSON fields are dropped.
            results.add(new SelectResult(item.getString("uid"), item.getString("name"),
                    item.getString("alias"), item.getString("url")));
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectResult", results);
        setResult(RESULT_OK, data);
        finish();
    }
}
