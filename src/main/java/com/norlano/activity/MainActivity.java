/*
 * Hosts the app's bottom-tab home screen: a pager of fragments whose tabs come from a tab list,
 * read from the local JSON cache or the server, plus a settings tab always added last. Each
 * request goes through HttpHelper with this activity as listener, and its code (1 start ad, 3
 * expired videos, 4 tabs, none for config) picks the branch in onSucceed, onFailed and onFinish.
 * fragmentList is shared with the pager adapter, so its order is the page order. currentFragment
 * decides which tab is drawn focused. onResume refreshes config when the stored timestamp is four
 * hours old.
 */
package com.norlano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.adapter.CustomFragmentAdapter;
import com.norlano.common.CommonFragment;
import com.norlano.common.LocalJsonCache;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.fragment.MainFragment;
import com.norlano.fragment.MaterialFragment;
import com.norlano.fragment.NewsFragment;
import com.norlano.fragment.SettingFragment;
import com.norlano.fragment.StudyFragment;
import com.norlano.fragment.TopicFragment;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomProgress;
import com.norlano.widget.CustomViewPager;
import com.norlano.widget.ImageTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity implements
        HttpHelper.HttpListener {
    private DBHelperVideoDownload videoDownloadDb;
    /**
     * Ignores the selected position: every page change just redraws tab focus from
     * currentFragment, so a page reached without a tab click keeps the focus of the last clicked
     * or default tab.
     */
    public class TabOnPageChangeListener implements
            ViewPager.OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageSelected(int position) {
            updateTabFocus();
        }
    }

    /**
     * When a first start began, in milliseconds; stays 0 when the activity is recreated from saved
     * state, which makes postPageSelect run its task with no delay.
     */
    private long startTime = 0;
    /**
     * Only passed to onPageSelected, which does not read it, and carried through saved instance
     * state under "index".
     */
    private int pageIndex = 0;
    /**
     * Set at the end of initViews; refreshData sends nothing until then.
     */
    private boolean viewsReady = false;
    private TabOnPageChangeListener pageChangeListener;
    /**
     * Owned here and handed to the pager adapter, so fragments appended by addTab become pages
     * after notifyDataSetChanged; a fragment's index here is the page index the tab click handlers
     * jump to.
     */
    private List<CommonFragment> fragmentList = new ArrayList<CommonFragment>();
    private LinearLayout tabContainer;

    private MainFragment mainFragment;
    private NewsFragment newsFragment;
    private SettingFragment settingFragment;
    private MaterialFragment materialFragment;
    private TopicFragment topicFragment;
    private StudyFragment studyFragment;

    private ImageTextView mainTab;
    private ImageTextView newsTab;
    private ImageTextView settingTab;
    private ImageTextView materialTab;
    private ImageTextView studyTab;
    private ImageTextView forumTab;

    private View reloadView;
    private CustomViewPager viewPager;
    private ImageView settingDot;

    /**
     * Fragment whose tab is drawn focused; set by the first tab in setupTabs and by each tab
     * click, and null before that, in which case updateTabFocus does nothing.
     */
    private CommonFragment currentFragment;
    private CustomFragmentAdapter pagerAdapter;

    private Handler handler = new Handler();
    /**
     * Posted on the handler from onCreate and postPageSelect; it may run several times, and each
     * run only redraws tab focus.
     */
    Runnable pageSelectTask = new Runnable() {
        public void run() {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(pageIndex);
            }
        }

    };

    private CustomProgress progressDialog;

    /**
     * True when loadTabs built the tabs from the cache; a later tab reply (code 4) is then not
     * used, since building again would append every tab and page a second time.
     */
    private boolean fromCache;

    /**
     * Must run before loadTabs, because setupTabs and addTab use reloadView, tabContainer and
     * pagerAdapter. The reload view starts hidden and, when tapped, reruns loadTabs.
     */
    private void initViews() {
        reloadView = findViewById(R.id.reload_view);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTabs();
            }
        });
        reloadView.setVisibility(View.GONE);

        tabContainer = (LinearLayout) findViewById(R.id.ll_container);

        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new CustomFragmentAdapter(getSupportFragmentManager(),
                fragmentList);
        viewPager.setAdapter(pagerAdapter);

        pageChangeListener = new TabOnPageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Keeps up to four pages on each side of the current one alive instead of destroying them
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(4);

        viewsReady = true;
    }


    /**
     * Builds one tab per entry of the JSON list, with "name" as the tab type and "title" as its
     * label; the first entry becomes the default tab. An empty list shows the reload view but
     * still goes on to add the settings tab. Names addTab does not know are skipped, so a list
     * [main, foo, news] yields pages main, news, setting.
     */
    private void setupTabs(JsonObject tabsJson) {
        List<JsonObject> list = tabsJson.getList();
        int length = list.size();
        if(length==0) {
            reloadView.setVisibility(View.VISIBLE);
        } else {
            reloadView.setVisibility(View.GONE);
        }
        for(int i =0;i<length;i++) {
            JsonObject jsonObject = list.get(i);
            String type = jsonObject.getString("name");
            String title = jsonObject.getString("title");
            if(i==0)
            {
                addTab(type, title, true);
            }
            else
            {
                addTab(type, title);
            }
        }

        // Its branch in addTab takes the label from a string resource, so the title passed here is
        // not shown.
        addTab("setting", "我的");

        Log.e("mFragmentList",""+fragmentList.size());
        // The adapter holds fragmentList itself, so it only has to be told the list grew; the
        // focus is drawn after that.
        pagerAdapter.notifyDataSetChanged();
        updateTabFocus();


    }

    private void addTab(String name,String title) {
        addTab(name,title,false);
    }

    /**
     * Picks at most one upgrade action, checked in this order: a non-empty min version gives a
     * non-cancelable prompt with the min message and summary; else a down version on Wi-Fi
     * downloads the package with no prompt; else an empty hint version does nothing; else a prompt
     * is shown once per day, keyed by the yyyyMMdd stamp in key_hint_date.
     */
    private void showUpgradePrompt(String appNewVersion, final String appNewUrl, String appNewSummary, String appMinVersion, String appDownVersion, String appHintVersion, String appMinMessage) {

        boolean hasNewVersion = !TextUtils.isEmpty(appNewVersion);
        // Stored before any early return, so the flag follows the latest config even when no
        // prompt follows.
        PrefHelper.putBoolean("key_version_hint", hasNewVersion);
        String msg = "";
        boolean cancelable = false;
        if (!TextUtils.isEmpty(appMinVersion)) {
            msg = appMinMessage + "\n\n" + appNewSummary;
        } else if (!TextUtils.isEmpty(appDownVersion) && Utils.isWifiConnected()) {
            Utils.downloadApk(this, appNewUrl, appDownVersion, true, true);
            return;
        } else if (TextUtils.isEmpty(appHintVersion)) {
            return;
        } else if (!(PrefHelper.getString("key_hint_date")
                .equals(Utils.formatDate(new Date(), "yyyyMMdd")))) {
            msg = getString(R.string.apk_upgrade_message1, appNewVersion,
                    appNewSummary);
            cancelable = true;
        } else {
            // Already prompted today: the message stays empty but the upgrade screen is still
            // started below, as cancelable.
            cancelable = true;
        }

        // Reached only by the prompt branches; stamping today here is what sends a later reply on
        // the same day into the final else branch.
        PrefHelper.putString("key_hint_date",
                Utils.formatDate(new Date(), "yyyyMMdd"));

        final Intent intent = new Intent(MainActivity.this,
                UpgradeActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("cancelable", cancelable);
        intent.putExtra("url", appNewUrl);
        intent.putExtra("version", appNewVersion);
        // Request code 2 is what onActivityResult checks before closing this activity.
        startActivityForResult(intent, 2);
    }

    /**
     * Each known name creates its tab view, fragment and click handler, then appends the fragment
     * to fragmentList, keeping tab order and page order the same. A click sets currentFragment and
     * jumps to its page without animation; the focus redraw comes from the pager's page-change
     * callback, not from the handler. An unknown name returns before the view is added, leaving no
     * tab and no page.
     */
    private void addTab(String name,String title,boolean defaultTab) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View tabView = layoutInflater.inflate(R.layout.item_tab, null);
        View.OnClickListener listener;
        ImageTextView imageTextView = (ImageTextView) tabView.findViewById(R.id.imageTextView);
        switch (name) {
            case "main":
                mainTab = imageTextView;
                mainTab.setNormalState(R.drawable.tab_icon_home_no, title,R.color.bottom_tab_text_normal,1);
                mainTab.setFocusedStyle(R.drawable.tab_icon_home_yes,title,R.color.bottom_tab_text_focused);
                mainFragment = MainFragment.newInstance(title);

                listener = new View.OnClickListener() {

                    public void onClick(View v) {
                        currentFragment = mainFragment;
                        viewPager.setCurrentItem(
                                fragmentList.indexOf(currentFragment), false);
                    }
                };
                tabView.setOnClickListener(listener);
                fragmentList.add(mainFragment);
                if(defaultTab) {
                    currentFragment = mainFragment;
                }
                break;
            case "news":
                newsTab = imageTextView;
                newsTab.setNormalState(R.drawable.tab_icon_news_no, title, R.color.bottom_tab_text_normal, 1);
                newsTab.setFocusedStyle(R.drawable.tab_icon_news_yes, title, R.color.bottom_tab_text_focused);
                newsFragment = NewsFragment.newInstance(title);
                listener = new View.OnClickListener() {

                    public void onClick(View v) {
                        currentFragment = newsFragment;
                        viewPager.setCurrentItem(fragmentList.indexOf(currentFragment), false);
                    }
                };
                tabView.setOnClickListener(listener);
                fragmentList.add(newsFragment);
                if(defaultTab) {
                    currentFragment = newsFragment;
                }
                break;
            case "setting":
                settingTab = imageTextView;
                // Only the settings tab uses the dot view; the fragment's refresh callback hides
                // it.
                settingDot = (ImageView) tabView.findViewById(R.id.dot);
                settingTab.setNormalState(R.drawable.tab_icon_setting_no, getString(R.string.fragment_title_setting), R.color.bottom_tab_text_normal, 1);
                settingTab.setFocusedStyle(R.drawable.tab_icon_setting_yes, getString(R.string.fragment_title_setting), R.color.bottom_tab_text_focused);
                settingFragment = SettingFragment.newInstance();
                settingFragment.setRefreshCallback(new Runnable() {

                    public void run() {
                        settingDot.setVisibility(View.GONE);
                    }
                });
                listener = new View.OnClickListener() {

                    public void onClick(View v) {
                        currentFragment = settingFragment;
                        viewPager.setCurrentItem(
                                fragmentList.indexOf(currentFragment), false);
                    }
                };
                tabView.setOnClickListener(listener);
                fragmentList.add(settingFragment);
                if(defaultTab) {
                    currentFragment = settingFragment;
                }
                break;
            case "material":
                materialTab = imageTextView;
                materialTab.setNormalState(R.drawable.tab_icon_material_no, title, R.color.bottom_tab_text_normal, 1);
                materialTab.setFocusedStyle(R.drawable.tab_icon_material_yes, title, R.color.bottom_tab_text_focused);
                materialFragment = MaterialFragment.newInstance(title);
                listener = new View.OnClickListener() {

                    public void onClick(View v) {
                        currentFragment = materialFragment;
                        viewPager.setCurrentItem(fragmentList.indexOf(currentFragment), false);
                    }
                };
                tabView.setOnClickListener(listener);
                fragmentList.add(materialFragment);
                if(defaultTab) {
                    currentFragment = materialFragment;
                }
                break;
            case "forum":
                forumTab = imageTextView;
                forumTab.setNormalState(R.drawable.tab_icon_coach_no, title, R.color.bottom_tab_text_normal, 1);
                forumTab.setFocusedStyle(R.drawable.tab_icon_coach_yes, title, R.color.bottom_tab_text_focused);
                topicFragment = TopicFragment.newInstance(title);
                listener = new View.OnClickListener() {

                    public void onClick(View v) {
                        currentFragment = topicFragment;
                        viewPager.setCurrentItem(fragmentList.indexOf(currentFragment), false);
                    }
                };
                tabView.setOnClickListener(listener);
                fragmentList.add(topicFragment);
                if(defaultTab) {
                    currentFragment = topicFragment;
                }
                break;
            case "study":
                studyTab = imageTextView;
                studyTab.setNormalState(R.drawable.vxuetang_normal, title, R.color.bottom_tab_text_normal, 1);
                studyTab.setFocusedStyle(R.drawable.vxuetang_focused, title, R.color.bottom_tab_text_focused);
                studyFragment = StudyFragment.newInstanceWithTitle(title);
                listener = new View.OnClickListener() {

                    public void onClick(View v) {
                        currentFragment = studyFragment;
                        viewPager.setCurrentItem(fragmentList.indexOf(currentFragment), false);
                    }
                };
                tabView.setOnClickListener(listener);
                fragmentList.add(studyFragment);
                if(defaultTab) {
                    currentFragment = studyFragment;
                }
                break;
           default:
                return;
        }


        // Width 0 with weight 1 gives every tab an equal share of the row, for example four tabs
        // take a quarter each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        tabContainer.addView(tabView, params);
    }

    /**
     * Joins every user id in the download database with "||" (ids u1, u2, u3 give "u1||u2||u3";
     * none give an empty string) and posts them under code 3, whose reply onSucceed hands to
     * DeleteVideoThread. Also sets videoDownloadDb, which that thread reuses.
     */
    private void checkExpiredVideos() {
        videoDownloadDb = DBHelperVideoDownload.getInstance();
        Cursor c = videoDownloadDb.queryUserIds();
        StringBuffer userIds = new StringBuffer();
        while(c!=null&&c.moveToNext())
        {
            String userId = c.getString(c.getColumnIndex("userId"));
            userIds.append(userId);
            // isLast keeps the separator off the end of the joined string.
            if(!c.isLast())
            {
                userIds.append("||");
            }
        }
        // The loop and this close both guard against a null cursor.
        if(c!=null)
        {
            c.close();
        }
        UrlHelper urlHelper = new UrlHelper("order/expireVideo");

        urlHelper.putParam("user_id",userIds.toString());
        (new HttpHelper(3, this)).postJson(urlHelper, this);
    }

    /**
     * Requests the tab list under code 4; onSucceed builds tabs from it only when fromCache is
     * false. The progress dialog is created once and reused, and onFinish dismisses it for code 4.
     */
    private void loadTabConfig(boolean showProgress) {
        UrlHelper urlHelper = new UrlHelper("config/tabs");
        (new HttpHelper(4, this)).postJson(urlHelper, this);
        if (showProgress) {
            if (progressDialog == null) {
                progressDialog = new CustomProgress.Builder(this).create();
            }
            progressDialog.show();
        }
    }

    /**
     * The code-1 reply is saved to preferences and its images are fetched by onSucceed.
     */
    private void loadStartAd() {
        UrlHelper urlHelper = new UrlHelper("config/startAd");
        (new HttpHelper(1, this)).postJson(urlHelper, this);
    }

    /**
     * Keeps the focus redraw at least FIXED_PAGE_POST_DELAY ms after startTime: with 300 ms
     * elapsed it waits 500 ms, with 1000 ms elapsed it posts with no delay.
     */
    private void postPageSelect() {
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < FIXED_PAGE_POST_DELAY)
            handler.postDelayed(pageSelectTask, FIXED_PAGE_POST_DELAY - elapsed);
        else
            handler.postDelayed(pageSelectTask, 0);
    }

    /**
     * Cached tabs are shown at once; an expired cache is refreshed and the list fetched again
     * without a progress dialog, and because fromCache is true that reply does not rebuild the
     * tabs. With no cache the fetch shows a progress dialog and its reply builds the tabs; if it
     * fails with no cache, onFailed shows the reload view.
     */
    private void loadTabs() {
        UrlHelper urlHelper = new UrlHelper("config/tabs");
        LocalJsonCache.CacheData cacheData = LocalJsonCache.getCache(urlHelper);
        JsonObject json = new JsonObject(cacheData.toJson());
        if (json.getLength() > 0) {
            fromCache = true;
            // data_ver goes only into this urlHelper, which is handed to refreshCache;
            // loadTabConfig builds its own helper.
            urlHelper.putParam("data_ver", json.getString("data_ver"));
            setupTabs(json);
            if (cacheData.isExpired()) {
                LocalJsonCache.refreshCache(urlHelper);
                loadTabConfig(false);
            }
        } else {
            fromCache = false;
            loadTabConfig(true);
        }
    }

    /**
     * Clears focus on every tab created so far, then focuses the one whose fragment type matches
     * currentFragment.
     */
    private void updateTabFocus() {
        if(currentFragment!=null) {
            if(mainTab!=null) {
                mainTab.setFocused(false);
            }
            if(studyTab!=null) {
                studyTab.setFocused(false);
            }
            if(materialTab!=null) {
                materialTab.setFocused(false);
            }
            if(forumTab!=null) {
                forumTab.setFocused(false);
            }
            if(newsTab!=null) {
                newsTab.setFocused(false);
            }
            if(settingTab!=null) {
                settingTab.setFocused(false);
            }
            if (currentFragment instanceof MaterialFragment) {
                materialTab.setFocused(true);
            } else if (currentFragment instanceof TopicFragment) {
                forumTab.setFocused(true);
            } else if (currentFragment instanceof StudyFragment) {
                studyTab.setFocused(true);
            } else if (currentFragment instanceof NewsFragment) {
                newsTab.setFocused(true);
            } else if (currentFragment instanceof SettingFragment) {
                settingTab.setFocused(true);
            } else if (currentFragment instanceof MainFragment) {
                mainTab.setFocused(true);
            }
        }
    }

    /**
     * Dispatches on the code given to HttpHelper. Code 5 only stamps the backup date and logs. Any
     * other code, including the codeless config request from refreshData, stores the server flags,
     * may log the user out, runs the upgrade check and saves the current time.
     */
    @Override
    public void onSucceed(JsonObject output, int code) {
        if (code == 1) {
            // The raw reply is kept in preferences; each image URL is resolved and loaded through
            // ImageLoader with no listener, so nothing is shown here.
            PrefHelper.putString("start_ad_image_datas", output.toString());
            List<JsonObject> jsonList = output.getList();
            for (JsonObject jsonObject : jsonList) {
                String imageUrl = jsonObject.getString("image");
                ImageLoader.getInstance().loadImage(Utils.resolveUrl(imageUrl),
                        HSApplication.createDefaultImageOptions().build(), null);
            }
        } else if (code == 3) {
            // A null body skips deletion; the work runs on its own thread because it touches files
            // and the database.
            if (output != null) {
                new DeleteVideoThread(output).start();
            }
        } else if(code == 4) {
            if(!fromCache) {
                setupTabs(output);
            }
        } else if(code == 5) {
            PrefHelper.putString("WORD_BACKUP_DATE",Utils.formatDate(new Date(),"yyyyMMdd"));
            Logger.i("备份成功");
        } else {
            PrefHelper.putBoolean("secure_http",output.getFlag("secure_http"));
            String appNewVersion = output.getString("app_new_version");
            final String appNewUrl = output.getString("app_new_url");
            String appNewSummary = output.getString("app_new_summary");
            String appMinVersion = output.getString("app_min_version");
            String appHintVersion = output.getString("app_hint_version");
            String appMinMessage = output.getString("app_min_message");
            String appDownVersion = output.getString("app_down_version");
            boolean tokenValid = output.getFlag("token_valid");
            // An invalid token logs the user out before the remaining flags are stored.
            if(!tokenValid) {
                HSApplication.logout();
            }

            boolean imageCodeLogin = output.getFlag("image_code_login");
            boolean imageCodeRegister = output.getFlag("image_code_register");
            PrefHelper.putBoolean("key_image_code_login",imageCodeLogin);
            PrefHelper.putBoolean("key_image_code_register",imageCodeRegister);
            showUpgradePrompt(appNewVersion, appNewUrl, appNewSummary,
                    appMinVersion, appDownVersion, appHintVersion, appMinMessage);
            // Set after showUpgradePrompt; onResume's four-hour check counts from here, and
            // onActivityResult resets it to 0 to force the next refresh.
            HSApplication.setTimestamp(new Date().getTime());

            PrefHelper.putBoolean("show_share_about",output.getFlag("about_share"));
            PrefHelper.putBoolean("show_share_course",output.getFlag("course_share"));
            PrefHelper.putBoolean("show_share_goods",output.getFlag("goods_share"));
            PrefHelper.putBoolean("show_share_news",output.getFlag("news_share"));
            PrefHelper.putBoolean("show_share_question",output.getFlag("question_share"));
            PrefHelper.putBoolean("show_share_teacher",output.getFlag("teacher_share"));
            PrefHelper.putBoolean("show_share_topic",output.getFlag("topic_share"));
            PrefHelper.putBoolean("show_share_video",output.getFlag("video_share"));
            PrefHelper.putBoolean("show_share_meal",output.getFlag("meal_share"));
            PrefHelper.putBoolean("show_share_file",output.getFlag("file_share"));

            PrefHelper.putString("water",output.getString("water"));
            PrefHelper.putInt("water_show",output.getInt("water_show"));
            PrefHelper.putInt("water_hide",output.getInt("water_hide"));
            PrefHelper.putInt("water_color",output.getColor("water_color"));
        }
    }

    /**
     * Runs after every request, whatever its code. Only the tab request hides the progress dialog;
     * the reload view stays as setupTabs or onFailed left it.
     */
    @Override
    public boolean onFinish(int code) {
        // Every finished request reschedules the focus redraw, keeping the delay floor after
        // startTime.
        postPageSelect();
        if (code == 4) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        return true;
    }

    @Override
    public boolean onFailed(JsonObject output, int code, boolean hasCache) {
        // Tabs could not be loaded: let the user retry
        if (code == 4 && !hasCache) {
            reloadView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * An accepted upgrade screen (request 2, RESULT_OK) clears the config timestamp, so the next
     * onResume refreshes config at once, then closes this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            HSApplication.setTimestamp(0);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_activity_main);
        // Views first, because loadTabs may build tabs synchronously from the cache.
        initViews();

        // On recreation the stored index is read and focus is redrawn at once; on a first start
        // the redraw waits 2000 ms and startTime marks when that wait began.
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("index");
            loadTabs();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(pageIndex);
            }
        } else {
            loadTabs();
            startTime = System.currentTimeMillis();
            handler.postDelayed(pageSelectTask, 2000);
        }

        Utils.cleanupOrphanVideos();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the flag even when the views are not ready. The config request uses HttpHelper
     * without a code, so its reply goes to the last branch of onSucceed.
     */
    public void refreshData(boolean updateJsonCache) {
        refreshing = updateJsonCache;
        if(!viewsReady) {
            return;
        }
        UrlHelper urlHelper = new UrlHelper("config/config");
        (new HttpHelper(this)).postJson(urlHelper, this);
        // The expired-video check runs with each config refresh.
        checkExpiredVideos();

    }

    private boolean refreshing;

    /**
     * Minimum wait, in ms, between startTime and the focus redraw postPageSelect schedules.
     */
    private static final int FIXED_PAGE_POST_DELAY = 800;

    // Back key sends the app to the home screen instead of closing it
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // Returning true consumes the key, so the default back handling, which would finish
            // the activity, never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onPause() {
        super.onPause();
        // Analytics page and session tracking, paired with the calls in onResume.
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Sets pageIndex again after onCreate has already read it from the same bundle.
        pageIndex = savedInstanceState.getInt("index");
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);
        long now = (new Date()).getTime();
        long lastConfigTime = HSApplication.getTimestamp();
        // A package downloaded earlier is found by file name: version code 57 gives <apk dir><app
        // name>_57.apk. If it exists, a non-cancelable dialog offers installation and the config
        // refresh below is skipped for this resume.
        final String apkVersionCode = PrefHelper.getString("apk_version_code");
        if(!TextUtils.isEmpty(apkVersionCode)) {
            final String path = Utils.getApkDir()+getString(R.string.app_name)+"_"+apkVersionCode+".apk";
            File f = new File(path);
            if(f.exists()) {
                new CustomDialog.Builder(MainActivity.this).setMessage("发现新版本，已在WIFI状态下载完毕，请升级！").setCancelable(false)
                        .setPositiveButton(R.string.verification_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.installApk(MainActivity.this,path);
                            }
                        }).create().show();
                return;
            }
        }
        // 4 * 3600 * 1000 = 14,400,000 ms, four hours since the last config reply; a timestamp of
        // 0 passes this check.
        if (now - lastConfigTime >= 4 * 3600 * 1000) {
            refreshData(false);
            loadStartAd();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate and onRestoreInstanceState.
        outState.putInt("index", pageIndex);
    }

    /**
     * Runs on its own thread, deleting each expired video listed under "video_id" in the code-3
     * reply: both cache variants of the video, then its row for that user and course. It shares
     * videoDownloadDb with the activity and fetches the instance itself if the field is still
     * null. A missing or empty list does nothing.
     */
    private class DeleteVideoThread extends Thread {

        private JsonObject response;
        private DeleteVideoThread(JsonObject response) {
            this.response = response;
        }
        @Override
        public void run() {
            super.run();
            ArrayList<JsonObject> videoIds = (ArrayList<JsonObject>) response.getJsonList("video_id");
            if (videoIds != null && videoIds.size() > 0) {
                for(JsonObject videoObj:videoIds)
                {
                    String userId = videoObj.getString("user_id");
                    String courseId = videoObj.getString("course_id");
                    String videoId = videoObj.getString("video_id");
                    Utils.deleteVideoCache(videoId,true);
                    Utils.deleteVideoCache(videoId,false);
                    if(videoDownloadDb==null)
                    {
                        videoDownloadDb = DBHelperVideoDownload.getInstance();
                    }
                    videoDownloadDb.deleteUserVideo(userId,courseId,videoId);
                }
            }
        }
    }
}
