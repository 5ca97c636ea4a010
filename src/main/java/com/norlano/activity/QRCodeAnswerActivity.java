/*
 * Loads one question record from the URL passed in the intent and shows its question, answer,
 * analysis images and note. loadData shows a loading state and posts to requestUrl. onSucceed
 * swaps the empty view for the content view, fills each text view from HTML and each image
 * container, while onFailed swaps back to the empty view and onFinish stops the loading state.
 * showImages builds a tappable ImageView for each image entry with a URL, and a tap opens
 * FullImageViewActivity with that single URL. setLoading is overridden so that every call sends a
 * new request.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class QRCodeAnswerActivity extends CommonActivity implements
        HttpHelper.HttpListener {
    /**
     * Taken from the "url" extra in onCreate before the first loadData call; every request reuses
     * it.
     */
    private String requestUrl;

    private View contentView;
    private View emptyView;

    private TextView questionView;
    private TextView answerView;
    private TextView noteView;

    private LinearLayout questionContainer;
    private LinearLayout answerContainer;
    private LinearLayout analysisContainer;
    private LinearLayout noteImageContainer;
    private View noteContainer;

    private LinearLayout.LayoutParams imageLayoutParams;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_to_text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        initViews();

        // initViews has already run, so the callbacks of this request can use the views.
        requestUrl = getIntent().getStringExtra("url");
        loadData();
    }

    private void loadData() {
        showLoading();
        UrlHelper urlHelper = new UrlHelper(requestUrl);
        new HttpHelper(1, this).postJson(urlHelper, this);
    }

    private void initViews() {
        contentView = findViewById(R.id.content_view);
        emptyView = findViewById(R.id.empty_view);
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(R.string.text_empty_notice);

        questionView = (TextView) findViewById(R.id.tv_question_container);
        answerView = (TextView) findViewById(R.id.tv_answer_container);
        noteView = (TextView) findViewById(R.id.tv_note_container);

        answerContainer = (LinearLayout) findViewById(R.id.ll_answer_container);
        questionContainer = (LinearLayout) findViewById(R.id.ll_question_container);
        analysisContainer = (LinearLayout) findViewById(R.id.ll_analyse_container);
        noteImageContainer = (LinearLayout) findViewById(R.id.ll_note_img_container);
        noteContainer = findViewById(R.id.ll_note_container);
    }

    @Override
    public void onSucceed(JsonObject json, int rCode) {

        // A success always shows the content view and hides the empty view, which undoes an
        // earlier failure.
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        if (contentView.getVisibility() == View.GONE) {
            contentView.setVisibility(View.VISIBLE);
        }
        // An empty question hides the text view, so only the question images are shown.
        String question = json.getString("question");
        if (!TextUtils.isEmpty(question)) {
            questionView.setText(Html.fromHtml(question));
            questionView.setVisibility(View.VISIBLE);
        } else {
            questionView.setVisibility(View.GONE);
        }

        // Built once, on the first success, and shared by every ImageView; it must exist before
        // the first showImages call, which applies it. The 10 dp left and right margins are
        // converted to pixels through Utils.dpToPx.
        if (imageLayoutParams == null) {
            int padding = Utils.dpToPx(this, 10);
            imageLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.rightMargin = padding;
            imageLayoutParams.leftMargin = padding;
        }
        showImages(json.getJsonList("question_img"), questionContainer);

        String answer = json.getString("answer");
        if (!TextUtils.isEmpty(answer)) {
            answerView.setText(Html.fromHtml(answer));
            answerView.setVisibility(View.VISIBLE);
        } else {
            answerView.setVisibility(View.GONE);
        }
        // Analysis has images only; there is no analysis text view.
        showImages(json.getJsonList("answer_img"), answerContainer);
        showImages(json.getJsonList("analysis_img"), analysisContainer);

        String note = json.getString("note");
        if (!TextUtils.isEmpty(note)) {
            noteView.setText(Html.fromHtml(note));
            noteView.setVisibility(View.VISIBLE);
        } else {
            noteView.setVisibility(View.GONE);
        }
        List<JsonObject> noteImages = json.getJsonList("note_img");
        showImages(noteImages, noteImageContainer);

        // The whole note section is hidden only when the note text is empty and there are no note
        // images. With empty text and one note image, the section stays visible and shows just
        // that image.
        if (TextUtils.isEmpty(note)
                && (noteImages == null || noteImages.size() <= 0)) {
            noteContainer.setVisibility(View.GONE);
        } else {
            noteContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the container first, so a repeated success replaces the images instead of adding to
     * them; list must not be null, because it is iterated directly.
     */
    private void showImages(List<JsonObject> list, LinearLayout container) {
        container.removeAllViews();
        for (JsonObject jsonObject : list) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(imageLayoutParams);

            // Final so the click listener below can capture it.
            final String url = Utils.resolveUrl(jsonObject
                    .getString("image"));

            // Entries with an empty URL add nothing; the ImageView made for them is dropped.
            if (!TextUtils.isEmpty(url)) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // open image
                        showFullImage(url);
                    }
                };
                imageView.setOnClickListener(listener);
                loadImage(url, imageView);
                container.addView(imageView);
            }
        }
    }

    /**
     * Opens the image in FullImageViewActivity as a list of one URL; an empty URL shows a toast
     * instead.
     */
    private void showFullImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            ArrayList<String> imageList = new ArrayList<String>();
            imageList.add(url);
            Intent intent = new Intent(getHostContext(),
                    FullImageViewActivity.class);
            intent.putStringArrayListExtra("image_urls", imageList);
            startActivity(intent);
        } else {
            CustomToast.show("");
        }
    }

    /**
     * Every call to setLoading, with either argument, also sends a new request through loadData.
     */
    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        loadData();
    }

    @Override
    public boolean onFinish(int requestCode) {
        // Runs after either success or failure and ends the loading state started in loadData.
        stopLoading();
        return false;
    }

    @Override
    public boolean onFailed(JsonObject json, int rCode, boolean hasCache) {
        // A failure hides the content and shows the empty notice set in initViews.
        if (emptyView.getVisibility() == View.GONE) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (contentView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start pairs with the page end in onPause for analytics.
        MobclickAgent.onPageStart("QRCodeAnswerActivity");
        MobclickAgent.onResume(this);// 在onResume方法里调用，用来统计Activity的生命周期。
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QRCodeAnswerActivity");
        MobclickAgent.onPause(this);
    }

}
