/*
 * Shows a swipeable full-screen gallery of the images passed in the launching Intent, with one
 * FullImageFragment per URL and an optional caption, plus buttons to toggle captions, flip the
 * orientation and save the current image. onCreate reads the Intent extras, builds the fragment
 * list and wires up the pager and buttons. onClick then works on that shared fragment list and on
 * the pager's current position. Saving reads the image that the image loader already stored in its
 * disk cache, decodes it and writes it out on an IO thread, then reports the result on the main
 * thread.
 */
package com.norlano.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.adapter.CustomFragmentAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.common.ImageFileCache;
import com.norlano.fragment.FullImageFragment;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;
import com.norlano.widget.ImageTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FullImageViewActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Assigned on the background save thread to the most recently decoded cache image; nothing
     * else in this class writes it.
     */
    Bitmap bitmap;

    private ViewPager viewPager;

    private ArrayList<String> imageUrls = new ArrayList<>();

    private ArrayList<String> imageSummaries = new ArrayList<>();

    private ImageTextView expandButton;

    private ImageView saveButton, rotateButton;

    /**
     * When true, the save path maps the URL through Utils.toLargeImagePath before hashing, so it
     * looks up the large variant's cache entry.
     */
    private boolean hasLargeImage;

    /**
     * Built once in onCreate in the same order as imageUrls, so a pager index is also an index
     * into imageUrls, which the save branch depends on.
     */
    private List<FullImageFragment> fragments = new ArrayList<>();

    private CustomFragmentAdapter fragmentAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.full_image_view;
    }


    @Override
    public void onClick(View v) {
        // The expand button's focused state doubles as the caption-visibility flag. It starts
        // focused (captions shown), and each tap flips it and pushes the new value into every
        // fragment, including pages not on screen.
        if (v.getId() == expandButton.getId()) {
            boolean textVisible = !expandButton.getFocused();
            expandButton.setFocused(textVisible);
            for (FullImageFragment fragment : fragments) {
                fragment.setTextVisible(textVisible);
            }
        } else if (v.getId() == rotateButton.getId()) {
            // Any requested orientation other than portrait, including an unspecified one, leads
            // to portrait, so the first tap can set portrait rather than landscape.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (v.getId() == saveButton.getId()) {
            //取得缓存文件夹中的图片
            int position = viewPager.getCurrentItem();
            // The URL must be resolved and, when hasLargeImage is set, enlarged exactly as when
            // the image was downloaded. Otherwise the MD5 name won't match a cache file and the
            // failure toast is shown.
            String url = Utils.resolveUrl(imageUrls.get(position));
            if (hasLargeImage) {
                url = Utils.toLargeImagePath(url);
            }
            final String imageUrl = url;
            String md5 = new Md5FileNameGenerator().generate(url); //这句主要是图片下载时包md5的包
            final File cacheFile = new File(imageLoader.getDiskCache().getDirectory().getAbsolutePath()
                    + File.separator + md5);
            // Nothing is downloaded here, so an image that is not yet in the disk cache fails at
            // once.
            if (cacheFile.exists()) {
                // 耗时，异步操作保存图片
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        subscriber.onStart();
                        // Runs on Schedulers.io() because of subscribeOn below, which keeps
                        // decoding and file writing off the UI thread.
                        bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                        String name = Utils.getFileName(imageUrl);
                        boolean overwrite = true;
                        String path = ImageFileCache.getInstance().saveBitmap(name, bitmap, overwrite);
                        // An empty or null path from saveBitmap counts as failure. onError hides
                        // the loader and shows the failure toast, and onCompleted is then never
                        // called.
                        if(TextUtils.isEmpty(path)){
                            subscriber.onError(new Throwable());
                        }else {
                            subscriber.onNext(path);
                            subscriber.onCompleted();
                        }
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                showLoading();
                            }

                            @Override
                            public void onCompleted() {
                                hideLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideLoading();
                                CustomToast.show("保存失败，请稍后重试！");
                            }

                            @Override
                            public void onNext(String path) {
                                // Appends the saved file's path to the localized "saved" message.
                                CustomToast.show(getString(R.string.toast_have_save) + path);
                            }
                        });
            } else {
                CustomToast.show("保存失败，请稍后重试！");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching Intent must supply image_urls. Summaries, the large-image flag and the SD
        // flag are optional.
        imageUrls = getIntent().getStringArrayListExtra("image_urls");
        imageSummaries = getIntent().getStringArrayListExtra("image_summary");
        hasLargeImage = getIntent().getBooleanExtra("has_large_image", false);
        boolean inSd = getIntent().getBooleanExtra("image_in_sd", false);
        // Summaries may be missing or shorter than the URL list, and a missing entry becomes an
        // empty caption. Example: 3 URLs with 1 summary give a caption on page 0 only, and the
        // expand button still shows because one caption is non-empty.
        if (imageSummaries == null) {
            imageSummaries = new ArrayList<>();
        }

        boolean needExpand = false;
        int count = imageUrls.size();

        for (int i = 0; i < count; i++) {
            String url = imageUrls.get(i);
            String summary = "";
            if (imageSummaries != null && imageSummaries.size() > i) {
                summary = imageSummaries.get(i);
            }
            if (!TextUtils.isEmpty(summary)) {
                needExpand = true;
            }
            FullImageFragment fragment = FullImageFragment.newInstance(url, summary, hasLargeImage, inSd);
            fragments.add(fragment);
        }

        expandButton = (ImageTextView) findViewById(R.id.expand);
        expandButton.setNormalState(R.drawable.full_image_expand_text, getString(R.string.full_image_text_expand), R.color.text_color_note, 2);
        expandButton.setFocusedStyle(R.drawable.full_image_expand_text, getString(R.string.full_image_text_close), R.color.text_color_note);
        // Starts focused to match captions being visible by default. The button is hidden entirely
        // when no image has a caption.
        expandButton.setFocused(true);
        expandButton.setVisibility(needExpand ? View.VISIBLE : View.GONE);
        expandButton.setOnClickListener(this);

        rotateButton = (ImageView) findViewById(R.id.rotate);
        rotateButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        fragmentAdapter = new CustomFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        String imageName = getIntent().getStringExtra("image_name");
        // image_name picks the starting page by an exact match against the URL list. indexOf gives
        // -1 when there is no match, which falls back to page 0.
        int position = imageUrls.indexOf(imageName);
        viewPager.setCurrentItem(position > 0 ? position : 0);
        viewPager.setOnTouchListener(
                new View.OnTouchListener() {

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Stops parent views from intercepting touches that start on the pager, so
                        // swipes reach it. Returning false leaves the event for the pager to
                        // handle normally.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                }
        );

        // Chooses the rotate icon from the orientation requested at creation time.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            rotateButton.setImageResource(R.drawable.image_view_rotate_right);
        } else {
            rotateButton.setImageResource(R.drawable.image_view_rotate_left);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page tracking for analytics, paired with onResume under the same page name.
        MobclickAgent.onPageEnd("FullImageViewActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FullImageViewActivity");
        MobclickAgent.onResume(this);
    }
}
