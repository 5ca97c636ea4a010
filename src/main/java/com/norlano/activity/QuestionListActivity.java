/*
 * Shows a list, built on CommonListActivity, of items fetched from the URL passed in the intent.
 * Each row shows a title, a question count and a thumbnail that opens full size when tapped.
 * onCreate reads the URL, builds the shared UrlHelper and starts loadJsonCached with it.
 * setLoading posts that same helper again, and first puts an int parameter of 0 on it when retry
 * is true. createItemView binds each row's JsonObject, and onListItemClick opens
 * MarkSectionListActivity for the item's material_id.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonListActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CircleImageView;

import java.util.ArrayList;

public class QuestionListActivity extends CommonListActivity {

    private String url;
    /**
     * Created once in onCreate and reused by every setLoading call, so parameters put on it stay
     * set for later requests.
     */
    private UrlHelper urlHelper;

    @Override
    public int getLayoutId() {
        return R.layout.common_swipe_activity;
    }

    @Override
    public void setLoading(boolean retry) {
        super.setLoading(retry);
        if (retry) {
            // Only on a retry is the int parameter set to 0 before posting.
            urlHelper.putIntParam("", 0);
        }
        // request
        new HttpHelper(this).postJson(urlHelper, this);
    }

    @Override
    public UrlHelper createUrlHelper() {
        // Returns a new helper built from url, separate from the urlHelper field used by
        // setLoading.
        return new UrlHelper(url);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent,
                               JsonObject json) {
        // A recycled view is reused only if it has a title view; otherwise list_line_mark is
        // inflated, so a row of another layout is never bound as this one.
        if (convertView == null
                || convertView.findViewById(R.id.title) == null) {
            convertView = getInflater().inflate(R.layout.list_line_mark,
                    parent, false);
        }

        TextView nameView = (TextView) convertView.findViewById(R.id.title);
        TextView countView = (TextView) convertView.findViewById(R.id.count);
        CircleImageView imageView = (CircleImageView) convertView
                .findViewById(R.id.image);

        nameView.setText(json.getHtml("title"));
        // The count is joined with a string so setText gets text; an int passed alone would be
        // read as a resource id.
        countView.setText(json.getInt("question_count") + "");
        applyStrokeStyle(countView, R.drawable.stroke_corner_common_bg,
                getResources().getColor(R.color.material_question_count_color),
                false);
        // Final so the click listener can capture it for the full-size view.
        final String imageUrl = json.getString("image");
        loadImage(imageUrl, imageView);
        // 放大图片
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show big image
                ArrayList<String> imageList = new ArrayList<String>();
                imageList.add(imageUrl);
                Intent intent = new Intent(getHostContext(),
                        FullImageViewActivity.class);
                // Marks the single image for FullImageViewActivity as a large one.
                intent.putExtra("has_large_image", true);
                intent.putStringArrayListExtra("image_urls", imageList);
                startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEmptyTextResource(R.string.empty_forum_list_question);

        url = getIntent().getStringExtra("url");
        // The cached load starts here, after url is read, because createUrlHelper and setLoading
        // both depend on it.
        urlHelper = new UrlHelper(url, 300);
        loadJsonCached(urlHelper);
    }

    @Override
    public void onListItemClick(View view, int position, long id,
                                JsonObject json) {
        // The material_id is appended straight into the query string of the section list URL.
        String materialId = json.getString("material_id");

        Intent intent = new Intent(getHostContext(),
                MarkSectionListActivity.class);
        intent.putExtra(
                "url",
                "question/markList?material_id="
                        + materialId);
        intent.putExtra("title", json.getString("title"));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start pairs with the page end in onPause for analytics.
        MobclickAgent.onPageStart("QuestionListActivity");
        MobclickAgent.onResume(this);// 在onResume方法里调用，用来统计Activity的生命周期。
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QuestionListActivity");
        MobclickAgent.onPause(this);
    }

}
