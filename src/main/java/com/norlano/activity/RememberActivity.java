/*
 * Shows the word-study dashboard. It loads the dict/view JSON and fills the suggestion, kill text,
 * backup time and ad preference from it. It then runs a start-up chain: first it makes sure words
 * are downloaded, then that a daily plan exists, and only then does it count statistics from the
 * local H_Dict_Word table. onJsonLoaded starts the chain through checkWordsThenStart, and
 * onActivityResult resumes it after DownloadWordsActivity (request 1), SetupPlanActivity (request
 * 2) or the restore flow in WordSettingActivity (request 3). Statistics are read on an IO thread,
 * applied on the main thread, and refreshed in onResume once they have loaded.
 */
package com.norlano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.entity.H_Dict_Word;
import com.norlano.event.BackupEvent;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RememberActivity extends CommonActivity implements HttpHelper.HttpListener {

    @BindView(R.id.back_image)
    ImageView backImage;
    @BindView(R.id.menu_more)
    ImageView menuMore;
    @BindView(R.id.menu_text)
    TextView menuText;
    @BindView(R.id.menu_image)
    ImageView menuImage;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.notice_text)
    TextView noticeText;
    @BindView(R.id.notice_del)
    TextView noticeDel;
    @BindView(R.id.notice_layout)
    LinearLayout noticeLayout;
    @BindView(R.id.top_bar)
    LinearLayout topBar;
    @BindView(R.id.textView1)
    TextView tvDaysLabel;
    @BindView(R.id.tv_days)
    TextView tvDays;

    @BindView(R.id.linearLayout)
    LinearLayout llWordCount;
    @BindView(R.id.textView2)
    TextView tvWordCountLabel;
    @BindView(R.id.tv_word_count)
    TextView tvWordCount;
    @BindView(R.id.tv_word_list)
    TextView tvWordList;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.tv_remain)
    TextView tvRemain;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.bt_review)
    Button btReview;
    @BindView(R.id.bt_study_again)
    Button btStudyAgain;
    @BindView(R.id.ll_complete)
    LinearLayout llComplete;

    @BindView(R.id.tv_change_plan)
    TextView tvChangePlan;

    @BindView(R.id.ll_start)
    LinearLayout llStart;
    @BindView(R.id.tv_suggest)
    TextView tvSuggest;
    @BindView(R.id.tv_backup_time)
    TextView tvBackupTime;
    @BindView(R.id.tv_kill)
    TextView tvKill;
    @BindView(R.id.bt_study)
    Button btStudy;

    /**
     * Set only in the statistics subscriber after the views are filled; it makes onResume refresh
     * the counts and stops onJsonLoaded from starting the download and plan checks again.
     */
    boolean dataLoaded = false;

    /**
     * Mirrors whether the last JSON carried a non-empty backup_time; after a fresh word download
     * it decides whether the restore dialog is offered.
     */
    private boolean hasBackup = false;

    /**
     * Taken from the JSON's down_url and handed to DownloadWordsActivity; stays null if
     * onJsonLoaded received no JSON before the check ran.
     */
    String downUrl = null;
    String killText = null;

    /**
     * Request for dict/view; setLoading reuses this same object, adding data_ver 0 before posting
     * it again.
     */
    UrlHelper dictUrl = null;

    /**
     * Set at the start of checkWordsThenStart so later onJsonLoaded calls skip the check even
     * while statistics are still loading.
     */
    boolean wordsChecked = false;

    private void initViews() {
        this.setTitle("单词杀");
        // The menu opens WordSettingActivity without a request code, so coming back from it only
        // triggers the onResume refresh, not onActivityResult.
        this.setMenuText("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RememberActivity.this, WordSettingActivity.class));
            }
        });
        // The button label embeds the current plan_number; loadStatistics writes it again so a
        // changed plan shows after returning to this screen.
        btStudyAgain.setText("再来" + PrefHelper.getInt("plan_number") + "个");

    }

    private void initData() {
        dictUrl = new UrlHelper("dict/view");
        // loadJsonCached is inherited from CommonActivity; this screen handles the response in
        // onJsonLoaded, which also receives setLoading's post through onSucceed.
        loadJsonCached(dictUrl);
    }

    /**
     * Static copy of the latest kill_text, written in onJsonLoaded and null until one arrives;
     * being static, it outlives this activity instance.
     */
    public static String sharedKillText = null;

    /**
     * Computes four counts off the main thread and emits them as one array in the order days,
     * todayCount, viewedCount, leftCount; the main-thread subscriber reads them by that index, so
     * both sides must keep the same order.
     */
    private void loadStatistics() {
        Observable.create(
                new Observable.OnSubscribe<Integer[]>() {
                    @Override
                    public void call(Subscriber<? super Integer[]> subscriber) {
                        // Days studied is the number of distinct non-empty view_Date values, so
                        // each calendar day with any viewed word counts once, killed or not.
                        Cursor dates = DataSupport.findBySQL("SELECT DISTINCT view_Date FROM H_Dict_Word WHERE view_Date<>''");
                        int days = dates.getCount();
                        dates.close();
                        // Today's count matches the yyyy-MM-dd text that RememberWordActivity
                        // writes into view_Date, so both sides must use the same format.
                        int todayCount = DataSupport.where("view_Date = ? AND killed = ?", new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString(), "0").find(H_Dict_Word.class).size();
                        // viewedCount is viewed and not killed; leftCount is every word not killed.
                        // Progress shows viewedCount out of leftCount.
                        int viewedCount = DataSupport.where("viewed = ? AND killed = ?", "1", "0").find(H_Dict_Word.class).size();
                        Cursor left = DataSupport.findBySQL("SELECT * FROM H_Dict_Word WHERE killed='0'");
                        int leftCount = left.getCount();
                        left.close();
                        subscriber.onNext(new Integer[]{days, todayCount, viewedCount, leftCount});
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer[]>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer[] counts) {
                        tvDays.setText(counts[0] + "天");
                        tvWordCount.setText(counts[1] + "个");
                        tvProgress.setText("已完成" + counts[2] + "/" + counts[3]);
                        // Days left is the unviewed remainder divided by the plan, rounded up: 100
                        // left, 30 viewed and a plan of 20 give ceil(70/20) = 4.
                        tvRemain.setText("预计" + (int)Math.ceil((double)(counts[3] - counts[2]) / PrefHelper.getInt("plan_number")) + "天背完");
                        // Percent is rounded up, so 1 of 300 words (0.33%) shows as 1; with no
                        // unkilled words, 0/0 is NaN and the int cast turns it into 0.
                        int percent = (int)Math.ceil(((double)counts[2] / (double)counts[3]) * 100);
                        if(percent>0 && percent<1){
                            percent = percent + 1;
                        }
                        progressBar.setProgress(percent);
                        // Once today's viewed count reaches the plan, the completed panel with
                        // review and study-again replaces the start panel; for example, a plan of
                        // 20 with 20 viewed today shows llComplete.
                        if(counts[1] >= PrefHelper.getInt("plan_number")){
                            llComplete.setVisibility(View.VISIBLE);
                            llStart.setVisibility(View.GONE);
                        }else{
                            llComplete.setVisibility(View.GONE);
                            llStart.setVisibility(View.VISIBLE);
                        }
                        dataLoaded = true;
                        btStudyAgain.setText("再来" + PrefHelper.getInt("plan_number") + "个");

                    }
                });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remember;
    }

    /**
     * First step of the start-up chain: with an empty word table it starts DownloadWordsActivity
     * as request 1 and lets onActivityResult carry on; otherwise it goes straight to the plan
     * check.
     */
    private void checkWordsThenStart() {
        wordsChecked = true;
        if (DataSupport.count(H_Dict_Word.class) <= 0 ) {
            Intent intent = new Intent(this, DownloadWordsActivity.class);
            intent.putExtra("down_url", downUrl);
            startActivityForResult(intent, 1);
        } else {
            checkPlanThenStart();
        }
    }

    /**
     * Second step: a plan_number of zero or less sends the user to SetupPlanActivity as request 2,
     * and only a positive plan leads to loadStatistics, so the days-left divisor is above zero on
     * this path.
     */
    private void checkPlanThenStart() {
        if (PrefHelper.getInt("plan_number") <= 0) {
            startActivityForResult(new Intent(this, SetupPlanActivity.class),2);
        } else {
            loadStatistics();
        }
    }


    @Override
    public void onJsonLoaded(final JsonObject json) {
        super.onJsonLoaded(json);
        if (json != null) {
            RememberActivity.this.killText = json.getString("kill_text");
            final JsonObject suggest = json.getObject("suggest");
            if (suggest != null) {
                tvSuggest.setText(suggest.getString("title"));
                // Color.parseColor throws IllegalArgumentException on a string it can't parse, so
                // the suggest color has to be a valid color string such as #RRGGBB.
                tvSuggest.setTextColor(Color.parseColor(suggest.getString("color")));
                tvSuggest.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // The click reuses the suggest object captured when the JSON arrived,
                        // passing its action and action_url to Utils.openUrlWithObject.
                        Utils.openUrlWithObject(RememberActivity.this, suggest.getString("action"), suggest.getString("action_url"), suggest);
                    }
                });
            } else {
                tvSuggest.setVisibility(View.GONE);
            }
            tvKill.setText(killText);
            RememberActivity.sharedKillText = killText;

            // Stored before the check at the end of this method, because checkWordsThenStart
            // passes downUrl to the download screen.
            downUrl = json.getString("down_url");
            String backTime = json.getString("backup_time");
            // A non-empty backup_time both shows the backup line and arms the restore dialog
            // offered after a download.
            if(!TextUtils.isEmpty(backTime)){
                hasBackup =true;
                tvBackupTime.setText("学习进度已于" + backTime + "备份");
            }else{
                tvBackupTime.setVisibility(View.GONE);
                hasBackup =false;

            }

            JsonObject ad = json.getObject("ad");
            if(ad != null){
                // The ad object is kept as a JSON string under word_ad; an empty string is written
                // when it is absent, so an older ad does not linger.
                PrefHelper.putString("word_ad", ad.toString());
            }else{
                PrefHelper.putString("word_ad", "");
            }
        }

        if (!dataLoaded && !wordsChecked) {
            checkWordsThenStart();
        }

    }

    @Override
    public void onSucceed(JsonObject json, int requestId) {
        onJsonLoaded(json);
    }

    /**
     * Posts dict/view again with data_ver set to 0 and shows the loading indicator, which
     * onFinish hides.
     */
    @Override
    public void setLoading(boolean active) {
        super.setLoading(active);
        showLoading();

        dictUrl.putIntParam("data_ver",0);
        new HttpHelper(this).postJson(dictUrl, this);

    }

    @Override
    public boolean onFinish(int requestId) {
        hideLoading();

        return false;
    }

    @Override
    public boolean onFailed(JsonObject json, int requestId, boolean hasCache) {
        return false;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (hasBackup) {
                        // The dialog can't be dismissed by back or outside taps, so the chain goes
                        // on through one of its buttons: confirm opens WordSettingActivity with
                        // KEY_RESTORE as request 3, and cancel goes to the plan check.
                        new CustomDialog.Builder(this)
                                .setMessage("检测到您已有备份学习进度，是否恢复？")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(RememberActivity.this, WordSettingActivity.class);
                                        intent.putExtra("KEY_RESTORE", true);
                                        startActivityForResult(intent, 3);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkPlanThenStart();
                                    }
                                })
                                .create().show();

                    } else {
                        checkPlanThenStart();
                    }
                    break;
                case 2:
                    loadStatistics();
                    break;
                case 3://setting
                    checkPlanThenStart();
                    break;
            }
        } else {
            if (requestCode == 3) {
                checkPlanThenStart();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy; without this registration, onHandleBackUpEvent
        // never receives events.
        EventBus.getDefault().register(this);

        // Views are bound before initViews and initData, because both touch bound fields.
        ButterKnife.bind(this);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onHandleBackUpEvent(BackupEvent event){
        if (event != null) {
            tvBackupTime.setText("学习进度已于" + event.getPath() + "备份");
            tvBackupTime.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onResume()
    {  // After a pause OR at startup
        super.onResume();
        // Skipped until the first load, so statistics aren't read before the download and plan
        // checks have run.
        if(dataLoaded){
            loadStatistics();
        }
    }

    /**
     * key_mode tells RememberWordActivity which words to load: with no extra it loads today's
     * words topped up with new ones, 2 reviews today's words, and 3 loads up to plan_number new
     * words.
     */
    @OnClick({R.id.tv_change_plan,
            R.id.tv_word_list, R.id.bt_review, R.id.bt_study_again, R.id.tv_kill, R.id.bt_study})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_change_plan:
                Intent intent = new Intent(RememberActivity.this, SetupPlanActivity.class);
                intent.putExtra("kill_text", killText);
                startActivity(intent);
                break;
            case R.id.tv_word_list:
                startActivity(new Intent(RememberActivity.this, WordsListActivity.class));
                break;
            case R.id.bt_study:
                startActivity(new Intent(RememberActivity.this, RememberWordActivity.class));
                break;
            case R.id.bt_review:
                Intent reviewIntent = new Intent(RememberActivity.this, RememberWordActivity.class);
                reviewIntent.putExtra("key_mode",2);
                startActivity(reviewIntent);

                break;
            case R.id.bt_study_again:
                Intent studyAgainIntent = new Intent(RememberActivity.this, RememberWordActivity.class);
                studyAgainIntent.putExtra("key_mode", 3);
                startActivity(studyAgainIntent);
                break;
            case R.id.tv_kill:

                Intent wordListIntent = new Intent(RememberActivity.this, WordsListActivity.class);
                wordListIntent.putExtra("KEY_POSITION", 1);
                startActivity(wordListIntent);
                break;
        }
    }
}
