/*
 * Shows one article whose JSON carries a "title" and an HTML "content". The JSON comes either
 * inline from the launching intent's "content" extra, or, when a "url" extra is present, through a
 * cached load of that url. onJsonLoaded turns the HTML into spans and splits it at each picture
 * span into a list that alternates text chunks and pictures. QuestionViewBuilder then fills the
 * container from that list at a size that depends on the user's zoom preference. setLoading posts
 * the request again through HttpHelper, and onSucceed feeds the reply back into onJsonLoaded.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.common.QuestionViewBuilder;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.TagHelper;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleViewActivity extends CommonActivity implements
        HttpHelper.HttpListener {
    private SpannableStringBuilder content = new SpannableStringBuilder();

    private LinearLayout contentContainer;

    private UrlHelper urlHelper;
    private String url;
    private TextView titleView;
    private int textSize = 0;

    private void loadArticle() {
        setTitle(R.string.article_read);
        titleView = (TextView) findViewById(R.id.title);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // With no url there is nothing to reload, so pull-to-refresh is disabled and the inline
        // extra is parsed directly; a malformed string is only logged, leaving the page empty.
        if (TextUtils.isEmpty(url)) {
            String content = intent.getStringExtra("content");
            refreshLayout.setEnabled(false);
            try {
                onJsonLoaded(new JsonObject(new JSONObject(content)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            urlHelper = new UrlHelper(url, 300);
            loadJsonCached(urlHelper);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_veiw;
    }

    @Override
    public void onJsonLoaded(JsonObject json) {
        super.onJsonLoaded(json);
        String title = json.getString("title");
        titleView.setText(title);
        //修改文章样式,更换图片链接
        String realContent = Utils.convertImgTags(json.getString("content"));
        contentContainer = (LinearLayout) findViewById(R.id.container);
        contentContainer.removeAllViews();
        List<Object> richTexts = new ArrayList<Object>();
        content = (SpannableStringBuilder) Html.fromHtml(realContent, null,
                new TagHelper.BaseHtmlHandler());
        // nextIndex is the first character not yet copied into a chunk; each picture is treated as
        // one character, so copying resumes at start + 1.
        int nextIndex = 0;
        TagHelper.PictureSpan[] imageSpans = content.getSpans(0, content.length(),
                TagHelper.PictureSpan.class);
        // Example: "ab", then a picture, then "cd" (length 5, picture at index 2) yields chunk
        // 0..2 "ab", the picture span, then nextIndex 3 and the tail 3..5 "cd".
        for (TagHelper.PictureSpan span : imageSpans) {
            int start = content.getSpanStart(span);
            if (start > nextIndex) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        content.subSequence(nextIndex, start));
                //去掉多余的换行，空格
                Utils.trimControlChars(builder);
                richTexts.add(builder);
            }
            nextIndex = start + 1;
            richTexts.add(span);
        }
        // Text after the last picture, or the whole text when there are no pictures, is added
        // here.
        if (nextIndex < content.length()) {
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    content.subSequence(nextIndex, content.length()));
            Utils.trimControlChars(builder);
            richTexts.add(builder);
        }
        // Each zoom level adds 5 px to the base size before conversion: a 30 px base at level 2
        // becomes 40 px.
        textSize = HSApplication.pxToDp(getResources().getDimensionPixelSize(
                R.dimen.text_size_normal)
                + PrefHelper.getInt("key_news_zoom_level", 0) * 5);
        QuestionViewBuilder viewBuilder = new QuestionViewBuilder(
                getHostContext(), textSize);
        viewBuilder.addSpans(contentContainer, richTexts);
    }

    @Override
    public void onSucceed(JsonObject resJson, int requestCode) {
        onJsonLoaded(resJson);
    }

    @Override
    public void setLoading(boolean pull) {
        super.setLoading(pull);
        if (pull) {
            if (urlHelper == null) {
                urlHelper = new UrlHelper(url, 300);
            }
            urlHelper.putIntParam("data_ver", 0);
        }
        new HttpHelper(this).postJson(urlHelper, this);
    }

    @Override
    public boolean onFinish(int requestCode) {
        stopLoading();
        return false;
    }

    @Override
    public boolean onFailed(JsonObject resJson, int requestCode, boolean hasCache) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArticle();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ArticleViewActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ArticleViewActivity");
        MobclickAgent.onResume(this);
    }
}
