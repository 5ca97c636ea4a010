/*
 * Settings screen for the word feature: an auto-play switch saved in PrefHelper, plus backup and
 * restore of each word's study flags through the server. Backup runs on an io thread. It takes the
 * words with killed, viewed or marked set, builds a JSON array by hand and posts it to dict/backup
 * with request code 1. Restore posts to dict/restore with request code 2, and onSucceed hands that
 * response to importData. importData clears every word's flags, reapplies the server rows by name
 * and posts OnProgressEvents, which onHandleProgressEvent turns into dialog progress; this is why
 * onCreate registers with EventBus before any import can start. A launching intent with
 * KEY_RESTORE opens the restore prompt at once.
 */
package com.norlano.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.suke.widget.SwitchButton;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.entity.H_Dict_Word;
import com.norlano.event.OnProgressEvent;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomProgressDialog;
import com.norlano.widget.CustomToast;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 单词设置页面
 */
public class WordSettingActivity extends CommonActivity implements HttpHelper.HttpListener {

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
    @BindView(R.id.top_bar)
    LinearLayout topBar;
    @BindView(R.id.switchButton)
    SwitchButton switchButton;
    @BindView(R.id.ll_backup)
    LinearLayout llBackup;
    @BindView(R.id.ll_recovery)
    LinearLayout llRecovery;
    /**
     * Created on the first import and reused after that; back presses and outside touches cannot
     * cancel it, so it stays until the import reports a result.
     */
    private CustomProgressDialog importDialog;
    @BindView(R.id.notice_text)
    TextView noticeText;
    @BindView(R.id.notice_del)
    TextView noticeDel;
    @BindView(R.id.notice_layout)
    LinearLayout noticeLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_setting;
    }

    @Override
    public void onSucceed(JsonObject jsonObject, int reqCode) {
        // Request code 1 is the backup post from backupData and 2 the restore post from
        // showRestoreDialog; any success other than 1 is treated as restore data.
        if (reqCode == 1) {
            CustomToast.show("备份成功！");
            hideLoading();
        } else {
            importData(jsonObject);
        }
    }

    @Override
    public boolean onFinish(int reqCode) {
        // Hides the loading state that was shown when the user confirmed a backup or a restore.
        hideLoading();
        return false;
    }

    @Override
    public boolean onFailed(JsonObject jsonObject, int reqCode, boolean hasCache) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any import can run, because importData posts the progress events that
        // onHandleProgressEvent consumes.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initSwitch();
        checkRestoreIntent();
    }

    private void importData(final JsonObject jsonObject) {
        if (importDialog == null)
            importDialog = new CustomProgressDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setMessage("正在导入，请勿退出...")
                    .create();
        importDialog.show();
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                List<JsonObject> list = jsonObject.getJsonList("data");
                ContentValues cv = new ContentValues();
                cv.put("killed", false);
                cv.put("marked", false);
                cv.put("viewed", false);
                cv.put("view_date", "");
                // Every row is reset first, so words missing from the restored list end with no
                // flags and an empty view_date; the loop then overwrites only the words the list
                // names.
                DataSupport.updateAll("h_dict_word", cv);
                int index = 0;
                for (JsonObject json : list) {
                    H_Dict_Word hDictWord = new H_Dict_Word();
                    hDictWord.setName(json.getString("name"));
                    hDictWord.setKilled(json.getFlag("killed"));
                    hDictWord.setMarked(json.getFlag("marked"));
                    hDictWord.setViewed(json.getFlag("viewed"));
                    hDictWord.setView_Date(json.getString("view_date"));
                    // A missing date is stored as an empty string, the same value the reset above
                    // uses.
                    if (TextUtils.isEmpty(hDictWord.getView_Date())) {
                        hDictWord.setView_Date("");
                    }

                    List<H_Dict_Word> hDictWords = DataSupport.where("name = ?", hDictWord.getName()).find(H_Dict_Word.class);
                    // Words with no local row, or whose update affects no row, are skipped and
                    // neither counted nor reported, so the final count is the number of rows
                    // actually updated.
                    if (hDictWords.size() > 0 && hDictWord.update(hDictWords.get(0).getId()) > 0) {
                        // The percentage is taken before index grows: with 4 entries the events
                        // carry 0, 25, 50 and 75. The division runs only inside the loop, so an
                        // empty list never divides by zero.
                        EventBus.getDefault().post(new OnProgressEvent(0, index * 100 / list.size(), index, list.size()));
                        index++;
                    }
                }
                // Emits the updated-row count once; an exception thrown above goes to onError
                // instead and shows the failure toast.
                subscriber.onNext(index);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        importDialog.dismiss();
                        CustomToast.show("恢复失败");
                    }

                    @Override
                    public void onNext(Integer count) {
                        importDialog.dismiss();
                        CustomToast.show("成功恢复" + count + "条数据");
                        // The activity leaves EventBus only after a successful import; onError
                        // keeps the registration.
                        EventBus.getDefault().unregister(WordSettingActivity.this);
                    }
                });
    }

    private void checkRestoreIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // KEY_RESTORE defaults to false, so the prompt opens only when a caller asks for it.
            if (intent.getBooleanExtra("KEY_RESTORE", false)) {
                showRestoreDialog();
            }
        }
    }

    private void initSwitch() {
        setTitle("单词杀设置");
        // auto_play defaults to true when it was never set; every toggle is written straight back.
        boolean isAutoPlay = PrefHelper.getBoolean("auto_play", true);
        switchButton.setChecked(isAutoPlay);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PrefHelper.putBoolean("auto_play", isChecked);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleProgressEvent(OnProgressEvent event) {
        if (importDialog != null)
            importDialog.setProgress((int) (event.getCurrent() * 1.0 / event.getTotal() * 100));

    }

    @OnClick({R.id.ll_backup, R.id.ll_recovery})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_backup:
                //备份
                new CustomDialog.Builder(this)
                        .setMessage("是否保存学习进度")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // showLoading runs before the backup starts; onSucceed or onFinish
                                // hides it when the request completes.
                                showLoading();
                                backupData();
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.ll_recovery:
                showRestoreDialog();
                break;
        }
    }

    private void showRestoreDialog() {
        // The helpers are built when the dialog opens, but the request is sent only on
        // confirmation; request code 2 makes onSucceed pass the response to importData.
        final UrlHelper urlHelper = new UrlHelper("dict/restore");
        final HttpHelper httpHelper = new HttpHelper(2, this);
        new CustomDialog.Builder(this)
                .setMessage("恢复后将覆盖当前进度，是否恢复？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        httpHelper.postJson(urlHelper, WordSettingActivity.this);
                    }
                })
                .create()
                .show();
    }


    private void backupData() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Only words with at least one flag set are backed up; each flag is compared with
                // the string "1".
                List<H_Dict_Word> list = DataSupport.where("killed = ? OR viewed = ? OR marked = ?", "1", "1", "1").find(H_Dict_Word.class);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[");
                for (int i = 0; i < list.size(); i++) {
                    H_Dict_Word hDictWord = list.get(i);
                    stringBuilder.append("{");
                    // Each entry takes the form
                    // {"name":"apple","killed":1,"viewed":0,"marked":0,"view_date":""}; flags are
                    // written as numbers and a null date as an empty string.
                    stringBuilder.append("\"name\"").append(":\"").append(hDictWord.getName()).append("\",");
                    stringBuilder.append("\"killed\"").append(":").append(hDictWord.getKilled() ? "1" : "0").append(",");
                    stringBuilder.append("\"viewed\"").append(":").append(hDictWord.getViewed() ? "1" : "0").append(",");
                    stringBuilder.append("\"marked\"").append(":").append(hDictWord.getMarked() ? "1" : "0").append(",");
                    String viewDate = hDictWord.getView_Date();
                    stringBuilder.append("\"view_date\"").append(":\"").append(viewDate == null ? "" : viewDate).append("\"");
                    stringBuilder.append("}");
                    // Commas go only between entries, so there is no trailing comma; when no word
                    // matches, the result is the string [].
                    if (i < list.size() - 1)
                        stringBuilder.append(",");
                }
                stringBuilder.append("]");
                subscriber.onNext(stringBuilder.toString());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String backupJson) {
                        Logger.i(backupJson);
                        UrlHelper urlHelper = new UrlHelper("dict/backup");
                        HttpHelper httpHelper = new HttpHelper(1, WordSettingActivity.this);
                        // The whole JSON array is sent as the single parameter data, posted with
                        // request code 1 so onSucceed shows the backup toast.
                        urlHelper.putParam("data", backupJson);
                        httpHelper.postJson(urlHelper, WordSettingActivity.this);
                    }
                });
    }
}
