/*
 * Drives the word download from start to import. onCreate hands the URL to HSApplication, the
 * download service reports back through EventBus events handled on the main thread, and the finish
 * event starts the import. Unzipping and parsing run on an RxJava io thread, and the count of
 * saved words comes back on the main thread. The bound flag lets cancel, the finish event and
 * onDestroy all call stopService while the service is unbound only once.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.entity.H_Dict_Word;
import com.norlano.event.OnCancelEvent;
import com.norlano.event.OnDownloadErrorEvent;
import com.norlano.event.OnFinishEvent;
import com.norlano.event.OnProgressEvent;
import com.norlano.event.OnStartEvent;
import com.norlano.network.JsonObject;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Downloads the word dictionary at "down_url" through DownLoadWordService, shows the events it
 * posts, unpacks it into the dictionary folder, then imports the words into H_Dict_Word and
 * finishes with RESULT_OK. Its words.json is one JSON array of words:
 * [{name, symbol, mean, source, story, remember, dictionary}].
 */
public class DownloadWordsActivity extends CommonActivity {

    /**
     * Bound by ButterKnife.bind in onCreate. Of these fields, tvProgress, progressBar and tvCancel
     * are the ones this screen updates.
     */
    @BindView(R.id.back_image)
    ImageView backImage;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.menu_text)
    TextView menuText;
    @BindView(R.id.menu_image)
    ImageView menuImage;
    @BindView(R.id.menu_more)
    ImageView menuMore;
    @BindView(R.id.notice_text)
    TextView noticeText;
    @BindView(R.id.notice_del)
    TextView noticeDel;
    @BindView(R.id.notice_layout)
    LinearLayout noticeLayout;
    @BindView(R.id.top_bar)
    LinearLayout topBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    /**
     * True while this screen holds the word service, which unbinding stops (and so cancels).
     */
    private boolean bound = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_words;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the empty-URL exit, so the unregister in onDestroy always matches a
        // register even when the screen closes at once.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        setTitle("下载词库");

        String downUrl = getIntent().getStringExtra("down_url");
        if (TextUtils.isEmpty(downUrl)) {
            CustomToast.show("词库地址为空");
            finish();
            return;
        }
        tvProgress.setText("0%");
        HSApplication.startWordDownload(downUrl);
        // Set only after the download has started, so an early exit never unbinds.
        bound = true;
    }

    private void stopService() {
        if (bound) {
            bound = false;
            HSApplication.unbindWordService();
        }
    }

    @OnClick(R.id.tv_cancel)
    public void onViewClicked() {
        // Cancel unbinds the service before closing; onDestroy then finds bound false and does
        // nothing more.
        stopService();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleStartEvent(OnStartEvent event) {
        tvProgress.setText("0%");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleProgressEvent(OnProgressEvent event) {
        progressBar.setProgress(event.getProgress());
        // The event's value is used directly as a percent for both the bar and the label.
        tvProgress.setText(event.getProgress() + "%");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleCancelEvent(OnCancelEvent event) {
        tvProgress.setText("已取消");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleErrorEvent(OnDownloadErrorEvent event) {
        // The service has already shown the reason.
        tvProgress.setText("下载失败");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleFinishEvent(final OnFinishEvent event) {
        // Unbinds first because the file is complete. The cancel button is then disabled while the
        // import runs.
        stopService();
        progressBar.setProgress(100);
        tvProgress.setText("正在导入...");
        tvCancel.setEnabled(false);
        // importWords runs on the io scheduler, and its result or error is delivered on the main
        // thread, where views may be touched.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    subscriber.onNext(importWords(event.getFilePath()));
                    subscriber.onCompleted();
                } catch (IOException | JSONException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomToast.show("词库导入失败");
                        tvProgress.setText("词库导入失败");
                        // Cancel is enabled again so the user can leave after a failed import.
                        tvCancel.setEnabled(true);
                    }

                    @Override
                    public void onNext(Integer count) {
                        CustomToast.show("成功导入" + count + "个单词");
                        // RESULT_OK is set whenever the import completes, even if some words
                        // failed to save.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    private int importWords(String path) throws IOException, JSONException {
        // The download is a zip: words.json, and audios/NAME.mp3 and pictures/NAME.jpg that the
        // word cards read from the dictionary folder.
        if (TextUtils.isEmpty(Utils.unzip(path, Utils.getDictDir()))) {
            throw new IOException("词库解压失败");
        }
        File file = new File(Utils.getDictDir() + "words.json");
        // The buffer is sized from the file length and filled in a loop, because one read may
        // return fewer bytes than asked. The loop stops early at end of file.
        byte[] data = new byte[(int) file.length()];
        FileInputStream input = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = input.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            input.close();
        }
        // Decoded as UTF-8. A malformed array throws JSONException, which the subscriber reports
        // as an import failure.
        JSONArray words = new JSONArray(new String(data, "UTF-8"));
        int count = 0;
        for (int i = 0; i < words.length(); i++) {
            JsonObject json = new JsonObject(words.getJSONObject(i));
            H_Dict_Word word = new H_Dict_Word();
            word.setName(json.getString("name"));
            word.setSymbol(json.getString("symbol"));
            word.setMean(json.getString("mean"));
            word.setSource(json.getString("source"));
            word.setStory(json.getString("story"));
            word.setRemember(json.getString("remember"));
            word.setDictionary(json.getString("dictionary"));
            // Each imported word starts unkilled, unmarked and unviewed, with an empty view date.
            word.setKilled(false);
            word.setMarked(false);
            word.setViewed(false);
            word.setView_Date("");
            // Only words whose save returns true are counted, so the toast may show fewer words
            // than the array holds.
            if (word.save()) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unbinds only if neither cancel nor the finish event has already done so.
        stopService();
    }
}
