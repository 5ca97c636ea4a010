/*
 * The screen shown when today's study task ends. In mode 0 it reads the word records that have any
 * of the killed, viewed or marked flags set from the local database on an IO thread, hand-builds a
 * JSON array from them and posts it to "dict/backup". A successful reply sets backupDone and posts
 * a BackupEvent. The share button posts today's word count and the number of study days with work
 * id 7, and that reply opens the share popup. The fields backupInProgress and backupDone are
 * shared between onViewCreated and the HTTP callbacks so that one instance does not start
 * overlapping or repeated backups.
 */
package com.norlano.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.norlano.R;
import com.norlano.common.CommonFragment;
import com.norlano.entity.H_Dict_Word;
import com.norlano.event.BackupEvent;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TodayTaskCompleteFragment extends CommonFragment implements HttpHelper.HttpListener {

    @BindView(R.id.image)
    ImageView image;

    @BindView(R.id.word)
    TextView word;

    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;

    @BindView(R.id.bt_share)
    Button btShare;

    @BindView(R.id.tv_back)
    TextView tvBack;

    @BindView(R.id.parent)
    LinearLayout parent;

    @BindView(R.id.bt_back)
    Button btBack;

    /**
     * Set to true before the backup chain starts and cleared in onFinish when a backup reply
     * finishes. While it is true, a recreated view does not start a second upload.
     */
    private boolean backupInProgress = false;
    /**
     * Set only in the backup branch of onSucceed. Once it is true, mode 0 never uploads again from
     * this fragment instance.
     */
    private boolean backupDone = false;

    /**
     * Filled in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    /**
     * The mode is read back in onViewCreated: 0 starts the backup and 1 swaps the image. Any other
     * value, or missing arguments, does neither.
     */
    public static TodayTaskCompleteFragment newInstance(int mode) {
        TodayTaskCompleteFragment fragment = new TodayTaskCompleteFragment();
        Bundle args = new Bundle();

        args.putInt("key_mode", mode);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSucceed(JsonObject jsonObject, int workId) {
        // Replies are routed by work id: 7 comes from share(). Any id other than 7 and 123456 is
        // treated as a backup reply, such as the id 1 used in onNext.
        if (workId == 7) {
            Utils.showSharePopup(getContext(), parent, jsonObject,
                    TodayTaskCompleteFragment.this, "dict", jsonObject.getString("uid"));
        } else if (workId == 123456) {
            CustomToast.show(jsonObject.getString("msg"));
        } else {
            backupDone = true;

            // 这里认为备份完成，发出完成事件
            EventBus.getDefault().post(new BackupEvent(Utils.now()));
        }
    }

    @Override
    public boolean onFailed(JsonObject jsonObject, int workId, boolean hasCache) {
        return false;
    }

    @Override
    public boolean onFinish(int workId) {
        // Clears the in-progress flag only for backup requests, so if backupDone stayed false, the
        // next onViewCreated in mode 0 may try the upload again.
        if (workId != 7 && workId != 123456)
            backupInProgress = false;

        return false;
    }

    public void share(){
        UrlHelper urlHelper = new UrlHelper("share/shareInfo");
        // 相关的信息,从数据库中查询
        int todayWords = DataSupport.where("view_Date = ? AND killed = ?",
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "0").
                find(H_Dict_Word.class).size();
        // Counts distinct non-empty dates. For example, rows dated on three different days give
        // studyDays = 3. The cursor is closed as soon as it has been counted.
        Cursor dates = DataSupport.findBySQL("SELECT DISTINCT view_Date FROM H_Dict_Word WHERE view_Date<>''");
        int studyDays = dates.getCount();
        dates.close();
        // todayWords counts today's rows with killed = "0", matched on the yyyy-MM-dd string, so stored
        // view_Date values must use that format.
        urlHelper.putIntParam("dict_words",todayWords);
        urlHelper.putIntParam("dict_days",studyDays);
        // Work id 7 sends the reply to the share-popup branch of onSucceed.
        HttpHelper httpHelper = new HttpHelper(7, getContext());
        httpHelper.postJson(urlHelper, this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_today_task_complete, container, false);
        // Binding must happen here, before onViewCreated, because mode 1 uses the bound image
        // view.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views and removes the button listeners. A second unbind on the same
        // binding throws IllegalStateException.
        unbinder.unbind();
    }

    @OnClick({R.id.bt_share, R.id.bt_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_share:
                share();
                break;
            case R.id.bt_back:
                // Back finishes the whole host activity rather than popping only this fragment.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();

        if (arguments != null) {

            switch (arguments.getInt("key_mode", 0)) {
                // mode = 0 时备份学习记录
                case 0:
                    // Both flags must be false, so an upload that is still running or has already
                    // succeeded is not started again when the view is recreated.
                    if (!backupInProgress && !backupDone) {
                        backupInProgress = true;
                        Observable.create(new Observable.OnSubscribe<String>() {

                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                // Words with none of the three flags set to "1" are left out of
                                // the backup.
                                List<H_Dict_Word> records = DataSupport.where(
                                        "killed = ? OR viewed = ? OR marked = ?", "1","1","1").find(H_Dict_Word.class);
                                StringBuilder sb = new StringBuilder();
                                sb.append("[");
                                // A comma is written only between items. For example, two records
                                // give "[{...},{...}]", and an empty result gives "[]".
                                for (int i = 0; i < records.size(); i++) {
                                    H_Dict_Word record = records.get(i);
                                    sb.append("{");
                                    sb.append("\"name\"").append(":").append("\"").append(record.getName()).append("\",");
                                    sb.append("\"killed\"").append(":").append(record.getKilled() ? 1 : 0).append(",");
                                    sb.append("\"viewed\"").append(":").append(record.getViewed() ? 1 : 0).append(",");
                                    sb.append("\"marked\"").append(":").append(record.getMarked() ? 1 : 0).append(",");
                                    final String view_date = record.getView_Date();
                                    // A null view date is sent as an empty string so the JSON
                                    // stays well formed.
                                    sb.append("\"view_date\"").append(":").append("\"").append(view_date == null ? "" : view_date).append("\"");
                                    sb.append("}");

                                    if (i < records.size() - 1)
                                        sb.append(",");
                                }
                                sb.append("]");
                                // Emits exactly one string, the whole array, and then completes.
                                subscriber.onNext(sb.toString());
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.io())//操作在IO线程中进行
                                .observeOn(AndroidSchedulers.mainThread())//在主线程中操作返回的结果
                                .subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(String recordsJson) {
                                        // This runs on the main thread, and the HTTP request is
                                        // created here with the fragment's current context.
                                        UrlHelper urlHelper = new UrlHelper("dict/backup");
                                        // workId 1 is neither 7 nor 123456, so the reply takes the
                                        // backup branch in onSucceed and onFinish.
                                        HttpHelper httpHelper = new HttpHelper(1, getContext());
                                        urlHelper.putParam("data", recordsJson);
                                        httpHelper.postJson(urlHelper, TodayTaskCompleteFragment.this);
                                    }
                                });
                    }
                    break;
                case 1:
                    // Mode 1 only shows the finished image; no backup or network call is made.
                    image.setImageResource(R.drawable.study_over);
            }
        }
    }
}
