/*
 * Shows one course's detail page and plays its videos. The page JSON is loaded from the "url"
 * extra of the launching intent. bindData copies price, cart, buy, contact and cover-video data
 * into fields and views, and three tab fragments show the course content. Playback runs as a short
 * queue: an optional prefix clip, then the main video (a stored encrypted local copy when one
 * exists, otherwise the remote URL), then an optional suffix clip. playUrls holds the clips not
 * yet started, and the completion listener takes them off in that order. The cover click, the
 * catalog item click and the catalog play callback each fill the shared fields (videoPath,
 * videoName, fileKey, watermark times, isLive, adVideoType, the video ids) before calling
 * startPlayback, which reads them. After a purchase broadcast, the cached page JSON is dropped and
 * the page is requested again under id 3.
 */
package com.norlano.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsaro.ijkplayer.media.IjkPlayerView;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.adapter.CustomViewPagerAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.common.LocalJsonCache;
import com.norlano.entity.VideoEntity;
import com.norlano.fragment.CourseCatalogFragment;
import com.norlano.fragment.CourseDataFragment;
import com.norlano.fragment.CourseDetailFragment;
import com.norlano.interfaces.OnAuditionListener;
import com.norlano.interfaces.OnDismissReplayListener;
import com.norlano.interfaces.OnShareListener;
import com.norlano.interfaces.PlayVideoListener;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomToast;
import com.norlano.widget.PriceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

// 课程详情页面
public class CourseDetailActivity extends CommonActivity implements
        View.OnClickListener, HttpHelper.HttpListener {
    /**
     * Set from "can_buy" in bindData. It is read again when the screen returns to portrait,
     * because landscape hides the buy bar whatever its value.
     */
    private boolean canBuy = false;
    /**
     * Set true by startPlayback and false when the queue finishes. onKeyDown passes volume and
     * back keys to the player only while it is true.
     */
    private boolean isPlaying;// 标志是否手动点击了视频封面
    private int screenWidth;
    private int videoHeight;
    private String pageUrl;
    private String courseId;
    private String videoPath;
    /**
     * Main-video path saved by each play route. replayEvent plays it again, so a replay repeats
     * neither the prefix clip nor the suffix clip.
     */
    private String initialVideoPath; // 初始Video地址，重复播放使用
    private String contactUrl;
    private String contactAction;
    private String buyAction;
    private String buyActionUrl;
    /**
     * Portrait 16:9 size, kept so restoreVideoLayout can shrink the player back after full-screen
     * landscape.
     */
    private LinearLayout.LayoutParams videoLayoutParams;
    private View parentView, forBuyView, videoCoverView, completeNoticeView,teacherQqView;
    private Button goBuyButton;
    private TextView courseNameView, chatTextView, valueOneView, valueTwoView;
    private VideoEntity videoEntity;
    /**
     * Queue of clips still to play after the current one, under the keys "url" (main) and
     * "url_suffix" (suffix). Each entry is removed as it starts, so size 0 at completion means
     * nothing is left. The map stays null until the first play request.
     */
    private Map<String, String> playUrls; // 视频播放地址
    private CourseCatalogFragment catalogFragment;
    private RelativeLayout videoLayout;
    @BindView(R.id.ijk_video_view)
    IjkPlayerView mVideoView;
    @BindView(R.id.ll_bottom_cart)
    View mBottomCartView;
    @BindView(R.id.ll_bottom_price)
    View mBottomPriceView;
    @BindView(R.id.iv_share_outside)
    View mShareButton;
    @BindView(R.id.tv_add_cart)
    View mAddCart;

    @BindView(R.id.tv_bottom_price)
    TextView mBottomPriceTV;

    @BindView(R.id.pv_bottom_origin_price)
    PriceView mBottomOriginPrice;

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    /**
     * Copies one course JSON object into fields and views. Each optional text hides its view when
     * empty. The "video" object becomes videoEntity, which only the cover click plays; catalog
     * videos come from the catalog fragment instead.
     */
    private void bindData(JsonObject jsonEntity) {
        courseId = jsonEntity.getString("uid"); // 用来获取分享信息
        JsonObject videoJsonObject = jsonEntity.getObject("video");// 视频信息
        if (videoJsonObject != null) {
            videoEntity = new VideoEntity();
            videoEntity.setVideoId(videoJsonObject.getString("uid"));
            videoEntity.setFileKey(videoJsonObject.getString("file_key")); // 防盗链签名key
            videoEntity.setUrl(videoJsonObject.getString("url"));
            videoEntity.setUrlPrefix(videoJsonObject.getString("url_prefix"));
            videoEntity.setUrlSuffix(videoJsonObject.getString("url_suffix"));
            videoEntity.setVideoName(videoJsonObject.getString("name"));
            videoEntity.setWaterHide(videoJsonObject.getInt("water_hide")); // 水印隐藏时间
            videoEntity.setWaterShow(videoJsonObject.getInt("water_show")); // 水印显示时间
            videoEntity.setIsLive(videoJsonObject.getInt("is_live")); // 是否是直播视频
            // For example, an audition_time of 30 is stored as 30000 and later passed to the
            // player as its audition limit.
            videoEntity.setAuditionTime(videoJsonObject.getInt("audition_time") * 1000); // 转换成毫秒
        } else {
            // A null entity makes a cover click show a "no video" toast instead of starting
            // playback.
            videoEntity = null;
        }
        String courseName = jsonEntity.getString("name");
        String imageUrl = jsonEntity.getString("image");
        imageUrl = Utils.toLargeImagePath(imageUrl);
        loadImageSized(imageUrl, mVideoView.coverImage, R.drawable.video_default_img,
                R.drawable.video_default_img);
        // The same action and URL open the purchase page from both buyCourse and the buy button of
        // the audition dialog.
        buyAction = jsonEntity.getString("action");
        buyActionUrl = jsonEntity.getString("action_url");
        String showPrice = jsonEntity.getString("show_price");

        if (!TextUtils.isEmpty(showPrice)) {
            mBottomPriceTV.setText(showPrice);
            mBottomPriceTV.setVisibility(View.VISIBLE);
        } else {
            mBottomPriceTV.setVisibility(View.GONE);
        }

        String priceOrigin = jsonEntity.getString("price_origin");
        if (!TextUtils.isEmpty(priceOrigin)) {
            mBottomOriginPrice.setText(priceOrigin);
            mBottomOriginPrice.requestLayout();
            mBottomOriginPrice.setVisibility(View.VISIBLE);
        } else {
            mBottomOriginPrice.setVisibility(View.GONE);
        }

        // The cart entry and the plain price block are mutually exclusive: one is shown and the
        // other hidden.
        if (jsonEntity.getFlag("show_cart")) {
            mBottomCartView.setVisibility(View.VISIBLE);
            mAddCart.setVisibility(View.VISIBLE);
            mBottomPriceView.setVisibility(View.GONE);
        } else {
            mBottomCartView.setVisibility(View.GONE);
            mAddCart.setVisibility(View.GONE);
            mBottomPriceView.setVisibility(View.VISIBLE);
        }

        String orderText = jsonEntity.getString("order_text");
        if (!TextUtils.isEmpty(orderText)) {
            goBuyButton.setText(orderText);
        } else {
            goBuyButton.setText("购买");
        }

        canBuy = jsonEntity.getFlag("can_buy");
        if (canBuy) {
            forBuyView.setVisibility(View.VISIBLE);
        } else {
            forBuyView.setVisibility(View.GONE);
        }

        String value1 = jsonEntity.getString("value1");
        if (!TextUtils.isEmpty(value1)) {
            valueOneView.setText(value1);
            valueOneView.setVisibility(View.VISIBLE);
        } else {
            valueOneView.setVisibility(View.GONE);
        }

        String value2 = jsonEntity.getString("value2");
        if (!TextUtils.isEmpty(value2)) {
            valueTwoView.setText(value2);
            valueTwoView.setVisibility(View.VISIBLE);
        } else {
            valueTwoView.setVisibility(View.GONE);
        }

        // When "contact" is absent, contactAction and contactUrl keep any earlier values. chatText
        // stays empty in that case, so the contact row is hidden and cannot be clicked.
        JsonObject contactJsonEntity = jsonEntity.getObject("contact");
        String chatText = "";
        if (contactJsonEntity != null) {
            contactAction = contactJsonEntity.getString("action");
            contactUrl = contactJsonEntity.getString("action_url");
            chatText = contactJsonEntity.getString("title");
        }
        if (!TextUtils.isEmpty(chatText)) {
            chatTextView.setText(chatText);
            teacherQqView.setVisibility(View.VISIBLE);
        } else {
            teacherQqView.setVisibility(View.GONE);
        }

        // hasBuy decides whether playback is limited by audition time. A bought course plays in
        // full, with no audition dialog.
        hasBuy = jsonEntity.getFlag("has_buy");
        courseNameView.setText(courseName);

    }

    public boolean hasBuy;
    /**
     * Must run after ButterKnife.bind, since it configures mVideoView, and before bindData, which
     * writes into the views found here. courseId at this point comes from the page URL, not from
     * the JSON.
     */
    private void initViews() {
        parentView = findViewById(R.id.ll_parent_view);
        teacherQqView = findViewById(R.id.ll_teacher_qq);
        teacherQqView.setOnClickListener(this);
        goBuyButton = (Button) findViewById(R.id.btn_go_buy);
        goBuyButton.setOnClickListener(this);

        courseNameView = (TextView) findViewById(R.id.tv_course_name);

        forBuyView = findViewById(R.id.ll_for_buy);
        chatTextView = (TextView) findViewById(R.id.tv_chat_text);
        valueOneView = (TextView) findViewById(R.id.tv_video_value1);
        valueTwoView = (TextView) findViewById(R.id.tv_video_value2);

        videoCoverView = findViewById(R.id.rl_video_cover);
        videoCoverView.setOnClickListener(this);

        videoLayout = (RelativeLayout) findViewById(R.id.rl_video_layout);
        screenWidth = HSApplication.getScreenWidth();
        // Integer 16:9 height. For example, a width of 1080 gives 9720 / 16 = 607 after
        // truncation.
        videoHeight = screenWidth * 9 / 16;
        videoLayoutParams = new LinearLayout.LayoutParams(screenWidth,videoHeight);
        videoLayout.setLayoutParams(videoLayoutParams);

        completeNoticeView = findViewById(R.id.ll_complete_notice);
        // The player is initialised and given its four callbacks (completion, audition end, share,
        // dismiss replay) before any play call can reach it.
        mVideoView.init();
        mVideoView.setOnCompletionListener(completionListener);
        mVideoView.setAuditionListener(auditionListener);
        mVideoView.setShareListener(shareListener);
        mVideoView.setDismissReplayListener(dismissReplayListener);
        initTabs(courseId);
    }

    /**
     * 根据PagerAdapter加载课程详情、视频列表和相关资料三个Fragment
     *
     * @param courseId
     */
    private void initTabs(String courseId) {
        // Builds three fixed tabs and binds them to a ViewPager holding the detail, catalog and
        // resource fragments, in the same order as the titles.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_indicator);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        final List<String> titles = new ArrayList<>();
        titles.add("课程详情");
        titles.add("视频列表");
        titles.add("相关资料");

        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_container);
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(CourseDetailFragment.newInstance(courseId));
        catalogFragment = CourseCatalogFragment.newInstance(courseId);
        // The catalog fragment reports selections in two ways. The item-click listener plays
        // online videos with prefix and suffix clips; playVideoListener plays only stored local
        // copies.
        catalogFragment.setPlayVideoListener(playVideoListener);
        catalogFragment.setOnItemClickListener(catalogItemClickListener);
        fragmentList.add(catalogFragment);
        fragmentList.add(CourseDataFragment.newInstance(courseId));

        CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(getSupportFragmentManager(), titles, fragmentList);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every fragment alive whichever tab is shown, so
        // none is rebuilt on swipe.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Lets onDestroy unregister the purchase receiver only if buyCourse actually registered it.
     */
    private boolean receiverRegistered;
    private void buyCourse() {
        // A logged-in user gets the purchase receiver registered before the purchase page opens,
        // so a later purchase broadcast can reload this page. Others are sent to login with
        // request code 1.
        if (HSApplication.isLoggedIn()) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.zalsaro.anim_broadcast.buy_success");
            registerReceiver(buySuccessReceiver, intentFilter);
            receiverRegistered = true;
            Utils.openUrlDefault(getHostContext(), buyAction, buyActionUrl);
        } else {
            // 跳转到登录界面
            Intent loginIntent = new Intent(CourseDetailActivity.this,
                    LoginActivity.class);
            startActivityForResult(loginIntent, 1);
        }

    }

    private void setFullScreenLayout() {
        // 横竖屏切换，设置视频全屏显示
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        videoLayout.setLayoutParams(params);
    }

    private void restoreVideoLayout() {
        // 横竖屏切换，恢复播放界面为初始尺寸
        videoLayout.setLayoutParams(videoLayoutParams);
    }

    /**
     * 播放广告视频
     */
    private void playAdVideo() {
        // The caller must already have put the prefix clip's URL in videoPath. Flag 1 makes
        // startPlayback turn seeking off.
        adVideoType = 1;
        mVideoView.setIsAdVideo(adVideoType);
        startPlayback();
    }

    /**
     * 播放主视频
     */
    private void playMainVideo() {
        // Chooses the main video's source in this order: the encrypted copy in the app temp dir,
        // then the one in the secondary temp dir, then the queued "url". Every branch removes
        // "url" from the queue, so the completion listener moves on to the suffix next.
        adVideoType = 0;
        mVideoView.setIsAdVideo(adVideoType);
        File encryFile = new File(Utils.getAppTempDir()+
                Utils.toEncryptedName(currentVideoId));
        File encryFile2 = new File(Utils.getSecondaryTempDir()+
                Utils.toEncryptedName(currentVideoId));
        if (encryFile.exists()) {
            videoPath = encryFile.getPath();
            if (playUrls.containsKey("url")) {
                playUrls.remove("url");
            }

        } else if(encryFile2.exists()){
            videoPath = encryFile2.getPath();
            if (playUrls.containsKey("url")) {
                playUrls.remove("url");
            }
        } else {
            if (playUrls.containsKey("url")) {
                videoPath = playUrls.get("url");
                playUrls.remove("url");
            } else {
                videoPath = "";
            }
        }
        initialVideoPath = videoPath;
        if (!TextUtils.isEmpty(videoPath)) {
            startPlayback();
        } else {
            // Clearing lastVideoId lets the same item be selected again rather than being rejected
            // as the video already playing.
            lastVideoId = "";
            CustomToast.show(getString(R.string.videopath_null_toast));
        }
    }

    /**
     * 播完主视频播放后缀视频
     */
    private void playSuffixVideo() {
        // The suffix clip is flagged like a prefix clip, so it cannot be seeked either.
        adVideoType = 1;
        mVideoView.setIsAdVideo(adVideoType);
        if (playUrls.containsKey("url_suffix")) {
            videoPath = playUrls.get("url_suffix");
            playUrls.remove("url_suffix");
        } else {
            videoPath = "";
        }
        if (!TextUtils.isEmpty(videoPath)) {
            startPlayback();
        } else {
            CustomToast.show(getString(R.string.videopath_null_toast));
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback(){
        // Resets the player, hides the completion notice, sets whether seeking is allowed, gives
        // the player its source, adds the watermark, and then starts playback. The caller must
        // have set videoPath and the per-video fields first.
        mVideoView.reset();
        if (completeNoticeView.getVisibility() == View.VISIBLE) {
            completeNoticeView.setVisibility(View.GONE);
        }
        isPlaying = true;
        // For example, isLive 1 with adVideoType 0 gives 1, so seeking is off. A recorded main
        // video gives 0 + 0 = 0, so seeking is on.
        int playSum = isLive + adVideoType;
        if (playSum > 0) {
            mVideoView.setSeekEnable(false);
        } else if (playSum == 0) {
            mVideoView.setSeekEnable(true);
        }

        // rtmp streams get no headers. Any other path, local or remote, gets a Referer header
        // equal to the path itself, plus "public_keys" when interleaveSignature returns something
        // for this video's fileKey. Each header value ends with CRLF.
        if (videoPath.startsWith("rtmp")) {
            mVideoView.setTitle(videoName).setVideoPath(videoPath).setVideoQuality(2);
        } else {
            String keys = "YOUR_SIGN_KEY";
            // 防盗链播放
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("headers", "Referer:" + videoPath + "\r\n");
            String publicKeys = Utils.interleaveSignature(keys, fileKey);
            if (!TextUtils.isEmpty(publicKeys)) {
                headerMap.put("public_keys", publicKeys + "\r\n");
            }

            //初始化的时候可以设置视频地址
            mVideoView.setTitle(videoName).setVideoPath(Uri.parse(videoPath), headerMap).setVideoQuality(2);
        }
        // The watermark text comes from the "water" preference. waterShow and waterHide come from
        // whichever route started the video.
        String waterString = PrefHelper.getString("water");
        // A watermark needs both a stored text and a positive show time.
        if (!TextUtils.isEmpty(waterString) && waterShow > 0) {
            mVideoView.setWatermark(waterString, waterShow, waterHide); // 设置水印
        }
        // Starts playback through the player's own play-button handler, so it follows the same
        // path as a user tapping play.
        mVideoView.onClick(mVideoView.playButton); // 视频的播放逻辑控制
        videoCoverView.setVisibility(View.GONE);
    }

    /**
     * waterShow, waterHide, adVideoType, videoName and fileKey are set per video by the play
     * routes and read in startPlayback.
     */
    private int waterShow = 0;
    private int waterHide = 0;
    private int adVideoType = 0; // 0代表主视频，1代表广告或后缀视频
    private String videoName, fileKey;

    /**
     * lastVideoId is the id of the video already started; selecting that id again only shows a
     * toast. currentVideoId is also the preference key under which onPause saves the playback
     * position and completion removes it.
     */
    private String currentVideoId, lastVideoId;
    /**
     * 点击Tab视频列表Item后准备播放视频
     * 没有试听时间且未购买时不能播放该视频
     */
    private AdapterView.OnItemClickListener catalogItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (HSApplication.isLoggedIn()) {
                // position indexes catalogFragment.videos directly, so the list must match the
                // rows the adapter shows.
                VideoEntity videoEntity = catalogFragment.videos.get(position);
                String toastTitle = videoEntity.getMessage();
                String toastAction = videoEntity.getAction();
                String toastActionUrl = videoEntity.getActionUrl();
                if (!TextUtils.isEmpty(toastTitle)) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getHostContext());
                    builder.setMessage(toastTitle).setPositiveButton("确定", null);
                    builder.create().show();
                } else if (!TextUtils.isEmpty(toastAction) && !TextUtils.isEmpty(toastActionUrl)) {
                    Utils.openUrlDefault(getHostContext(), toastAction, toastActionUrl);
                } else {
                    int auditionTime = videoEntity.getAuditionTime();
                    // No audition time and not bought opens the "no audition" dialog instead of
                    // playing.
                    if (auditionTime <= 0 && hasBuy != true) { // 不能试听，提示购买
                        showAuditionDialog(false);
                    } else {
                        // 有试听时间，可以播放
                        currentVideoId = videoEntity.getVideoId();
                        if (!TextUtils.equals(currentVideoId, lastVideoId)) {
                            // A new video starts with an empty queue, so clips left over from the
                            // previous video are never played.
                            if (playUrls == null) {
                                playUrls = new HashMap<>();
                            } else {
                                playUrls.clear();
                            }
                            lastVideoId = currentVideoId;
                            videoName = videoEntity.getVideoName();
                            fileKey = videoEntity.getFileKey();
                            waterShow = videoEntity.getWaterShow();
                            waterHide = videoEntity.getWaterHide();
                            isLive = videoEntity.getIsLive();
                            mVideoView.setIsLive(isLive);
                            // A buyer gets audition time 0 and full playback. Others get the
                            // item's audition milliseconds as the player's limit.
                            if (hasBuy == true) {// 直接播放原始视频，不接试听准备
                                mVideoView.setHasBuy(true);
                                mVideoView.setAuditionTime(0);
                            } else {// 试听
                                mVideoView.setHasBuy(false);
                                mVideoView.setAuditionTime(auditionTime);
                            }
                            String videoUrl = videoEntity.getUrl();
                            if (!TextUtils.isEmpty(videoUrl)) {
                                playUrls.put("url", videoUrl);
                            }
                            String urlSuffix = videoEntity.getUrlSuffix();
                            if (!TextUtils.isEmpty(urlSuffix)) {
                                playUrls.put("url_suffix", urlSuffix);
                            }
                            // With a prefix clip, it plays first and the queued main and suffix
                            // clips follow from the completion listener. Without one,
                            // playMainVideo takes "url" straight from the queue.
                            String videoAdUrl = videoEntity.getUrlPrefix();
                            if (!TextUtils.isEmpty(videoAdUrl)) {
                                videoPath = videoAdUrl;
                                playAdVideo();
                            } else {
                                playMainVideo();
                            }
                        } else {
                            CustomToast.show("当前播放的视频！");
                        }
                    }
                }
            } else {
                Intent loginIntent = new Intent(CourseDetailActivity.this, LoginActivity.class);
                startActivityForResult(loginIntent, 1);
            }
        }
    };

    // 视频列表fragment
    private PlayVideoListener playVideoListener = new PlayVideoListener() {
        @Override
        public void onPlayVideo(String currentVideoId, String videoName,
                                String fileKey, int waterShow, int waterHide) {
            if (HSApplication.isLoggedIn()) {
                CourseDetailActivity.this.currentVideoId = currentVideoId;
                if (!TextUtils.equals(CourseDetailActivity.this.currentVideoId, lastVideoId)) {
                    lastVideoId = CourseDetailActivity.this.currentVideoId;
                    File encryFile = new File(Utils.getAppTempDir()+
                            Utils.toEncryptedName(CourseDetailActivity.this.currentVideoId));
                    File encryFile2 = new File(Utils.getSecondaryTempDir() +
                            Utils.toEncryptedName(CourseDetailActivity.this.currentVideoId));

                    if (encryFile.exists()) {
                        videoPath = encryFile.getPath();
                    } else if(encryFile2.exists()){
                        videoPath = encryFile2.getPath();
                    } else {
                        videoPath = "";
                    }
                    initialVideoPath = videoPath;
                    if (!TextUtils.isEmpty(videoPath)) {
                        // Nothing of the previous video (its queued clips, an ad's flag) follows.
                        if (playUrls != null) {
                            playUrls.clear();
                        }
                        adVideoType = 0;
                        mVideoView.setIsAdVideo(adVideoType);
                        // Audition time 0 puts no audition limit on the local copy. The player's
                        // bought flag is left as it was.
                        mVideoView.setAuditionTime(0);
                        CourseDetailActivity.this.videoName = videoName;
                        CourseDetailActivity.this.fileKey = fileKey;
                        CourseDetailActivity.this.waterShow = waterShow;
                        CourseDetailActivity.this.waterHide = waterHide;
                        startPlayback();
                    } else {
                        lastVideoId = "";
                        CustomToast.show(getString(R.string.toast_video_is_deleted));
                    }
                } else {
                    CustomToast.show("当前播放的视频！");
                }
            } else {
                // 跳转到登录界面
                Intent loginIntent = new Intent(CourseDetailActivity.this,
                        LoginActivity.class);
                startActivityForResult(loginIntent, 1);
            }
        }
    };

    /**
     * 0 marks a recorded video. Completion handling only acts when this is 0 or when playUrls is
     * null, so a live stream with a queue map leaves completion unhandled.
     */
    private int isLive;
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer player) {
            if (playUrls != null) {// 播放视频有后续
                if (isLive == 0 && playUrls.size() == 0) {// 普通视频
                    PrefHelper.remove(currentVideoId);
                    completeNoticeView.setVisibility(View.VISIBLE);
                    CustomToast.show("播放完成！");
                    isPlaying = false;
                } else if (isLive == 0 && playUrls.size() > 0) {
                    // 普通视频
                    if (playUrls.containsKey("url")) {// 播放主视频
                        playMainVideo();
                    } else if (playUrls.containsKey("url_suffix")) {// 播放后缀
                        playSuffixVideo();
                    } else { // 播放完成
                        PrefHelper.remove(currentVideoId);
                        completeNoticeView.setVisibility(View.VISIBLE);
                        CustomToast.show("播放完成！");
                        isPlaying = false;
                    }
                }
            } else { // 主视频播放完成且没有后续视频
                PrefHelper.remove(currentVideoId);
                completeNoticeView.setVisibility(View.VISIBLE);
                CustomToast.show("播放完成！");
                isPlaying = false;
            }
        }
    };

    // 分享课程
    private void requestShareInfo() {
        // The reply comes back in onSucceed under id 4, which opens the share popup for this
        // course.
        UrlHelper helper = new UrlHelper("share/shareInfo");
        helper.putParam("course_id", courseId);
        new HttpHelper(4, this).postJson(helper, this);
    }

    /**
     * Stops a second dialog from stacking on an open one, for example when the audition limit is
     * hit again. It is reset by either dialog button.
     */
    private boolean isDialogShowing = false;

    /**
     * true means the audition time ran out during playback; false means the video has no audition
     * at all.
     */
    public void showAuditionDialog(boolean isAudition) {
        if  (!isDialogShowing) {
            isDialogShowing = true;
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            if (isAudition) {
                builder.setMessage("试听结束，请购买课程后继续学习");
            } else {
                builder.setMessage("此课程没有试听课，请购买课程后学习");
            }
            // Because the dialog cannot be cancelled, isDialogShowing is reset only through its
            // two buttons.
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isDialogShowing = false;
                    builder.create().dismiss();
                }
            });
            builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isDialogShowing = false;
                    Utils.openUrlDefault(getHostContext(), buyAction, buyActionUrl);
                }
            });
            builder.create().show();
        }
    }

    // 屏幕点击事件监听
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches pass through unchanged to the default dispatch.
        return super.dispatchTouchEvent(event);
    }

    @OnClick(R.id.iv_back_outside)
    void exitEvent() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == teacherQqView) {
            Utils.openUrlDefault(this, contactAction, contactUrl);
        } else if (v == goBuyButton) {
            buyCourse();
        } else if (v == videoCoverView) {
            if (HSApplication.isLoggedIn()) {
                if (videoEntity == null) {
                    CustomToast.show("没有可以学习的视频！");
                } else {
                    if (playUrls == null) {
                        playUrls = new HashMap<>();
                    } else {
                        playUrls.clear();
                    }
                    String adVideoUrl;
                    String urlSuffix;
                    final int auditionTime;// 试听时间，<=0且未购买时不能播放
                    adVideoUrl = "";
                    urlSuffix = "";
                    auditionTime = videoEntity.getAuditionTime();
                    // The fields are filled only when the video can play. Otherwise they keep
                    // earlier values, but the gate below then shows the dialog and nothing plays.
                    if (auditionTime > 0 || hasBuy) {
                        adVideoUrl = videoEntity.getUrlPrefix();
                        videoPath = videoEntity.getUrl();
                        urlSuffix = videoEntity.getUrlSuffix();
                        videoName = videoEntity.getVideoName();
                        fileKey = videoEntity.getFileKey();
                        waterShow = videoEntity.getWaterShow();
                        waterHide = videoEntity.getWaterHide();
                        if (hasBuy) {
                            mVideoView.setHasBuy(true);
                            mVideoView.setAuditionTime(0);
                        } else {
                            mVideoView.setHasBuy(false);
                            mVideoView.setAuditionTime(auditionTime);
                        }
                        currentVideoId = videoEntity.getVideoId();
                        lastVideoId = currentVideoId;
                        isLive = videoEntity.getIsLive();
                        mVideoView.setIsLive(isLive);
                    }

                    if (auditionTime <= 0 && hasBuy != true) {
                        showAuditionDialog(false);
                    } else {
                        if (!TextUtils.isEmpty(videoPath)) {
                            // The main URL is queued first so a prefix clip can run before it, or
                            // so the branch below can take it back out.
                            playUrls.put("url", videoPath);
                        }
                        if (!TextUtils.isEmpty(urlSuffix)) {
                            playUrls.put("url_suffix", urlSuffix);
                        }
                        // 播放
                        if (!TextUtils.isEmpty(adVideoUrl)) { //存在前缀广告
                            videoPath = adVideoUrl;
                            playAdVideo();
                        } else {
                            adVideoType = 0;
                            mVideoView.setIsAdVideo(adVideoType);
                            // Here a stored local copy is checked only when the course is bought;
                            // an audition streams the queued remote URL.
                            if (hasBuy) {
                                File encryFile = new File(Utils.getAppTempDir()+
                                        Utils.toEncryptedName(currentVideoId));
                                File encryFile2 = new File(Utils.getSecondaryTempDir()+
                                        Utils.toEncryptedName(currentVideoId));
                                if (encryFile.exists()) {
                                    videoPath = encryFile.getPath();
                                    if (playUrls.containsKey("url")) {
                                        playUrls.remove("url");
                                    }

                                } else if(encryFile2.exists()){
                                    videoPath = encryFile2.getPath();
                                    if (playUrls.containsKey("url")) {
                                        playUrls.remove("url");
                                    }
                                } else {
                                    if (playUrls.containsKey("url")) {
                                        videoPath = playUrls.get("url");
                                        playUrls.remove("url");
                                    } else {
                                        videoPath = "";
                                    }
                                }
                            } else {
                                if (playUrls.containsKey("url")) {
                                    videoPath = playUrls.get("url");
                                    playUrls.remove("url");
                                } else {
                                    videoPath = "";
                                }
                            }
                            // Saved for replayEvent. An empty path shows a toast and starts
                            // nothing.
                            initialVideoPath = videoPath;
                            if (!TextUtils.isEmpty(videoPath)) {
                                startPlayback();
                            } else {
                                CustomToast.show(R.string.videopath_null_toast);
                            }
                        }
                    }
                }
            } else {
                Intent loginIntent = new Intent(CourseDetailActivity.this,
                        LoginActivity.class);
                startActivityForResult(loginIntent, 1);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            forBuyView.setVisibility(View.GONE);
            setFullScreenLayout();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (canBuy) {
                forBuyView.setVisibility(View.VISIBLE);
            } else {
                forBuyView.setVisibility(View.GONE);
            }
            restoreVideoLayout();
        }
        mVideoView.configurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        pageUrl = getIntent().getStringExtra("url");
        UrlHelper helper = new UrlHelper(pageUrl);
        courseId = helper.getParams().get("course_id");
        initViews();
        loadJsonCached(helper);
    }

    @Override
    public void onSucceed(JsonObject jsonObject, int id) {
        if (id == 3) {
            onJsonLoaded(jsonObject);
        } else if (id == 4) {
            Utils.showSharePopup(getHostContext(), parentView, jsonObject, this,
                    "course", courseId);
        } else if (id == 8) {
            onJsonLoaded(jsonObject);
        } else if (id == 123456) {
            String message = jsonObject.getString("msg");
            CustomToast.show(message);
        } else if (id == 9) {
            String message = jsonObject.getString("msg");
            CustomToast.show(message);
        }
    }

    @Override
    public void onJsonLoaded(JsonObject jsonObject) {
        if (forBuyView.getVisibility() == View.GONE) {
            forBuyView.setVisibility(View.VISIBLE);
        }
        boolean shareViewVisibility = PrefHelper.getBoolean("show_share_course", false);
        if (shareViewVisibility) {
            mShareButton.setVisibility(View.VISIBLE);
            mVideoView.setShareBtnVisibility(View.VISIBLE);

        } else {
            mShareButton.setVisibility(View.GONE);
            mVideoView.setShareBtnVisibility(View.GONE);
        }
        bindData(jsonObject);
        stopLoading();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.onDestroy();
        if (buySuccessReceiver != null && receiverRegistered) {
            unregisterReceiver(buySuccessReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isPlaying) {
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                if (mVideoView.handleVolumeKey(keyCode)) {
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mVideoView.onBackPressed()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在页面一消失，就立即对播放进度做记录（保存）
        mVideoView.onPause();
        int curPosition = mVideoView.getCurPosition();
        if (!TextUtils.isEmpty(currentVideoId) && curPosition > 0) {
            PrefHelper.putInt(currentVideoId, curPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @OnClick(R.id.tv_notice_replay)
    void replayEvent() {
        if (HSApplication.isLoggedIn()) {
            videoPath = initialVideoPath;
            if (TextUtils.isEmpty(videoPath)) {
                CustomToast.show(R.string.videopath_null_toast);
            } else {
                adVideoType = 0;
                mVideoView.setIsAdVideo(adVideoType);
                startPlayback();
            }
        } else {
            Intent loginIntent = new Intent(CourseDetailActivity.this, LoginActivity.class);
            startActivityForResult(loginIntent, 1);
        }
    }

    @OnClick(R.id.iv_share_outside)
    void shareEvent() {
        requestShareInfo();
    }

    @OnClick(R.id.tv_add_cart)
    void toAddCart() {
        UrlHelper helper = new UrlHelper("cart/add");
        // The course id is sent as the goods id.
        helper.putParam("goods_id", this.courseId);
        // The response comes back in onSucceed under id 9, which shows the server's "msg".
        new HttpHelper(9, this).postJson(helper, this);
    }

    @OnClick(R.id.ll_bottom_cart)
    void toShopCartEvent() {
        Intent intent = new Intent(this, ShopCartActivity.class);
        startActivity(intent);
    }

    // 隐藏播放完成提示
    private OnDismissReplayListener dismissReplayListener = new OnDismissReplayListener() {
        @Override
        public void onDismiss() {
            if (completeNoticeView.getVisibility() == View.VISIBLE) {
                completeNoticeView.setVisibility(View.GONE);
            }
        }
    };

    // 播放器内的分享按钮
    private OnShareListener shareListener = new OnShareListener() {

        @Override
        public void onShare() {
            requestShareInfo();
        }
    };


    /**
     * The player reports the end of the audition time, which opens the buy dialog with its
     * "audition ended" text.
     */
    private OnAuditionListener auditionListener = new OnAuditionListener() {
        @Override
        public void onAudition() {
            showAuditionDialog(true);
        }
    };

    /**
     * After a purchase, the cached page JSON is dropped so the reload asked for by setLoading
     * fetches fresh data, including the new "has_buy" value.
     */
    private BroadcastReceiver buySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UrlHelper helper = new UrlHelper(pageUrl);
            LocalJsonCache.removeCache(helper);
            setLoading(true);
        }
    };

    @Override
    public boolean onFinish(int id) {
        stopLoading();
        return false;
    }

    @Override
    public boolean onFailed(JsonObject jsonObject, int id, boolean hasCache) {
        // Returning false leaves the failure to the default handling. A failed page request (id 3)
        // with no cache only hides the buy bar here.
        boolean failIntercepted = false;
        if (id == 3 && !hasCache) {
            if (forBuyView.getVisibility() == View.VISIBLE) {
                forBuyView.setVisibility(View.GONE);
            }
        }
        return failIntercepted;
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        showLoading();
        UrlHelper helper = new UrlHelper(pageUrl);
        new HttpHelper(3, this).postJson(helper, this);
    }
}
