/*
 * Shows one image full screen with an optional caption, first drawing any copy already on disk and
 * then replacing it with the large version. The large file is looked up in the image loader's disk
 * cache under an MD5 name. If it is absent, it is downloaded there through the NoHttp queue, so a
 * later open finds it without a network call. A near-stationary tap on the image finishes the host
 * activity, while the caption area swallows its own touches.
 */
package com.norlano.fragment;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonFragment;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;
import com.norlano.widget.ImageTouchView;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;

public class FullImageFragment extends CommonFragment {

    private View textLayout;
    private ProgressBar progressBar;
    /**
     * Position of the last ACTION_DOWN on the image, compared against ACTION_UP to detect a tap.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    /**
     * Requested caption visibility; kept even before the view exists and applied once it is built.
     */
    private boolean textVisible = false;

    public static FullImageFragment newInstance(String url, String summary, boolean hasLargeImage, boolean imageInSd) {
        FullImageFragment fullImageFragment = new FullImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("image_urls", url);
        bundle.putString("image_summary", summary);
        bundle.putBoolean("has_large_image", hasLargeImage);
        bundle.putBoolean("image_in_sd", imageInSd);
        fullImageFragment.setArguments(bundle);
        return fullImageFragment;
    }

    private void applyTextVisibility() {
        if (textLayout != null) {
            textLayout.setVisibility(textVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * May run before onCreateView; the value is stored and applied at the end of view creation.
     */
    public void setTextVisible(boolean visible) {
        this.textVisible = visible;
        applyTextVisibility();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.full_image_fragment, container, false);
        final Bundle bundle = getArguments();
        final boolean hasLargeImage = bundle.getBoolean("has_large_image", false);
        final boolean imageInSd = bundle.getBoolean("image_in_sd", false);
        final TextView summary = (TextView) layout.findViewById(R.id.summary);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress);
        summary.setText(bundle.getString("image_summary"));
        final ImageTouchView imageView = (ImageTouchView) layout.findViewById(R.id.image);
        String imageUrl = bundle.getString("image_urls");
        File imageFile;
        // The preview comes either from the app's image directory, named after the URL with a
        // .latex suffix, or from the loader's disk cache. A missing file leaves the view empty
        // until the large image arrives.
        if (imageInSd) {
            imageFile = new File(Utils.getImagesDir() + Utils.getFileName(imageUrl) + ".latex");
        } else {
            imageFile = imageLoader.getDiskCache().get(Utils.resolveUrl(imageUrl));
        }
        if (imageFile != null && imageFile.exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
        }
        String url = "";
        if (!TextUtils.isEmpty(imageUrl)) {
            url = Utils.toLargeImagePath(imageUrl);
        }
        // Without a large version the original URL is fetched instead; for example, hasLargeImage
        // false with URL a.jpg downloads a.jpg itself.
        if (!hasLargeImage)
            url = imageUrl;

        // The MD5 name puts the download in the same directory and under the same name that the
        // existence check below uses, so a finished download is reused on the next open.
        String fileName = new Md5FileNameGenerator().generate(url);
        File largeImage = new File(imageLoader.getDiskCache().getDirectory().getAbsolutePath() + File.separator + fileName);
        if (largeImage.exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(largeImage.getAbsolutePath()));
        } else {
            DownloadRequest request = NoHttp.createDownloadRequest(url, largeImage.getParent(), fileName, true, false);
            NoHttp.getDownloadQueueInstance().add(1, request, new DownloadListener() {
                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                    showProgress();
                }

                @Override
                public void onProgress(int what, int progress, long fileCount) {

                }

                @Override
                public void onFinish(int what, String filePath) {
                    hideProgress();
                    imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
                }

                @Override
                public void onDownloadError(int what, Exception exception) {
                    hideProgress();
                    // The failure toast is shown only when a separate large image was expected; a
                    // failed plain download only hides the progress bar.
                    if (hasLargeImage) {
                        CustomToast.show("大图片加载失败！");
                    }
                }

                @Override
                public void onCancel(int what) {
                    hideProgress();
                }
            });

        }
        // A tap without noticeable movement closes the viewer
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false keeps the image view's own touch handling running; ACTION_UP
                // only arrives here if that handling consumes ACTION_DOWN, since Android stops
                // delivering a gesture nobody consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        float upY = event.getY();
                        float absX = Math.abs(touchDownX - upX);
                        float absY = Math.abs(touchDownY - upY);
                        // Movement under 20 pixels on both axes counts as a tap: down at (100,
                        // 100) and up at (115, 90) gives 15 and 10 and closes the viewer, while up
                        // at (130, 100) gives 30 and does not.
                        if (absX < 20 && absY < 20) {
                            textLayout.playSoundEffect(SoundEffectConstants.CLICK);
                            getActivity().finish();
                        }
                        break;
                }
                return false;
            }
        });
        textLayout = layout.findViewById(R.id.text_layout);

        // Starts hidden for an empty caption, but applyTextVisibility below then overrides this
        // with textVisible, so setTextVisible has the last word.
        textLayout.setVisibility(TextUtils.isEmpty(bundle.getString("image_summary")) ? View.GONE : View.VISIBLE);
        // Consuming every touch keeps taps on the caption from closing the viewer.
        textLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        applyTextVisibility();
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FullImageFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FullImageFragment");
    }

}
