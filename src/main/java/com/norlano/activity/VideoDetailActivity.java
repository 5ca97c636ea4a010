/*
 * Shows one video's detail page and plays it. onCreate loads the detail JSON for the intent's
 * "url" extra, fillVideoDetail copies it into fields and views, and a tap on the cover starts
 * playback. Playback is a chain driven by videoParams: an optional prefix clip, then the main
 * video (a local temp file when one exists), then an optional suffix clip. Each key is removed
 * from the map as its clip starts, and the completion listener picks the next one. Network replies
 * come back through onSucceed and onFailed, keyed by request code. The like and dislike buttons
 * change the counts on screen before the vote is posted.
 */
package com.norlano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsaro.ijkplayer.media.IjkPlayerView;
import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.adapter.FavorCourseAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.common.LocalJsonCache;
import com.norlano.interfaces.OnAuditionListener;
import com.norlano.interfaces.OnDismissReplayListener;
import com.norlano.interfaces.OnShareListener;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomListView;
import com.norlano.widget.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoDetailActivity extends CommonActivity implements View.OnClickListener, HttpHelper.HttpListener {

    @BindView(R.id.iv_share_outside)
    View mShareButton;
    @BindView(R.id.ijk_video_view)
    IjkPlayerView mVideoView;

    /**
     * Also the key of the cached detail JSON, which request 123456 removes, and the URL that
     * setLoading posts again as request 3.
     */
    private String requestUrl;//请求视频详情接口
    private View emptyView;
    private View parentView;
    private View contentView;
    /**
     * Set from the detail's "uid". It is sent with vote and share requests, used as the preference
     * key for the saved position, and used to build the local temp file name.
     */
    private String videoId;
    private String videoName;//视频名称
    /**
     * Overwritten with whichever clip is about to play (prefix, local file, main URL or suffix);
     * startPlayback reads it for both the path and the Referer header.
     */
    private String videoUrl;//视频播放地址
    /**
     * Passed to Utils.interleaveSignature in startPlayback; the public_keys header depends on its
     * result.
     */
    private String fileKey;
    private String actionUrl;//问答页面url
    private String action;
    private String shareNote;//分享视频提示信息
    private String buyNote;//试听结束提示信息
    /**
     * Added to isAdVideo to form the play mode. The completion chain only advances while this is
     * 0.
     */
    private int isLive = 0;//是否直播视频
    private int hasLike = 0;//1喜欢，-1不喜欢，0未提交状态
    /**
     * Read when the audition ends: 0 opens the buy dialog and any other value opens the share
     * dialog. It is also passed to Utils.share for request 8.
     */
    private int shareType = -2;// 为-1时不能试听
    /**
     * Keys are added only for non-empty values, so a key's presence means that clip still has to
     * play. An empty map means nothing is left.
     */
    private Map<String, String> videoParams;//视频地址（包括url_prefix、url、url_suffix）
    /**
     * Used only when the "water" preference text is non-empty and this value is above 0.
     */
    private int waterShow;//水印显示时间
    private int waterHide;//水印隐藏时间

    private int screenWidth;
    /**
     * Derived as width * 9 / 16 with integer division: a width of 1080 gives 9720 / 16 = 607.
     */
    private int screenHeight;
    private RelativeLayout videoLayout;
    /**
     * Kept so restoreLayout can return to the 16:9 size after landscape.
     */
    private LinearLayout.LayoutParams defaultLayoutParams;
    private View coverView;// 视频封面图
    private View swipeContainer;
    private TextView courseNameView;
    private TextView value1View;
    private TextView value2View;
    private View recommendView;
    private CustomListView favorList;
    private View shareView;
    private TextView shareNoticeView;
    private TextView shareUnlockView;
    private View likeItemView;
    private View scoreLayout;
    private TextView scoreView;
    private View likeLayout;
    private ImageView likeImage;
    private TextView likeCountView;
    private View dislikeLayout;
    private ImageView dislikeImage;
    private TextView dislikeCountView;
    /**
     * -1 hides the count's layout; otherwise onClick and onActivityResult adjust it locally, ahead
     * of the server reply.
     */
    private int likeCount = -1;
    private int dislikeCount = -1;
    /**
     * Shown when the play chain ends; startPlayback and the dismiss listener hide it again.
     */
    private View completeNotice;

    private View questionView;
    private TextView questionTitleView;

    /**
     * Set to 1 for the prefix and suffix clips and to 0 for the main video and for replay.
     */
    private int isAdVideo = 0;//1为广告视频，0非广告视频
    /**
     * Gates onKeyDown: volume and back keys go to the player only while this is true.
     */
    private boolean playing;// 是否正在播放


    /**
     * Hides the replay notice when the player reports that it was dismissed.
     */
    private OnDismissReplayListener dismissReplayListener = new OnDismissReplayListener() {
        @Override
        public void onDismiss() {
            if (completeNotice.getVisibility() == View.VISIBLE) {
                completeNotice.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The share button inside the player sends the same request 4 as the outer share button.
     */
    private OnShareListener shareListener = new OnShareListener() {

        @Override
        public void onShare() {
            requestShareInfo();
        }
    };

    /**
     * Runs when the audition time runs out and chooses the buy or share-to-unlock dialog from
     * shareType.
     */
    private OnAuditionListener auditionListener = new OnAuditionListener() {
        @Override
        public void onAudition() {
            if (shareType == 0) {
                showAuditionDialog();
            } else {
                showShareDialog();
            }
        }
    };

    /**
     * Example chain for a map holding url_prefix, url and url_suffix. checkUrlPrefix removes the
     * prefix and plays it. Its completion finds "url" and plays the main video, which removes
     * "url". The next completion finds "url_suffix" and plays that clip. The last completion sees
     * an empty map and shows the notice. When isLive is not 0 and the map is non-null, neither
     * branch runs.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (videoParams != null) {
                // 正常播放
                if (isLive == 0 && videoParams.size() == 0) {
                    // Drops the position that onPause stored under this video id.
                    PrefHelper.remove(videoId);
                    completeNotice.setVisibility(View.VISIBLE);
                    CustomToast.show("播放完成！");
                    playing = false;
                } else if (isLive == 0 && videoParams.size() > 0) {
                    if (videoParams.containsKey("url")) {
                        playMainVideo();
                    } else if (videoParams.containsKey("url_suffix")) {
                        playSuffixVideo();
                    } else {
                        // 无后缀地址，相当于无试听状态
                        PrefHelper.remove(videoId);
                        completeNotice.setVisibility(View.VISIBLE);
                        CustomToast.show("播放完成！");
                        playing = false;
                    }
                }
            } else {
                // The map is null only when completion fires before any detail has been filled in.
                PrefHelper.remove(videoId);
                completeNotice.setVisibility(View.VISIBLE);
                CustomToast.show("播放完成！");
                playing = false;
            }
        }
    };

    @OnClick(R.id.iv_back_outside)
    void exitEvent() { // 退出
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    /**
     * ButterKnife.bind must run before initViews, because initViews calls mVideoView.init() on the
     * bound field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        requestUrl = intent.getStringExtra("url");
        initViews();
        showLoading();
        // A cached load of the same request that setLoading later posts directly as request 3.
        loadJsonCached(new UrlHelper(requestUrl));
    }

    private void initViews() {
        parentView = findViewById(R.id.ll_parent_view);
        contentView = findViewById(R.id.content_view);
        emptyView = findViewById(R.id.empty_view);
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(R.string.text_empty_notice);
        courseNameView = (TextView) findViewById(R.id.tv_course_name);
        swipeContainer = findViewById(R.id.swipe_container);
        value1View = (TextView) findViewById(R.id.tv_video_value1);
        value2View = (TextView) findViewById(R.id.tv_video_value2);
        recommendView = findViewById(R.id.ll_recommend_video);
        favorList = (CustomListView) findViewById(R.id.clv_favor_container);
        shareView = findViewById(R.id.ll_video_share);
        shareNoticeView = (TextView) findViewById(R.id.tv_share_notice);
        shareUnlockView = (TextView) findViewById(R.id.tv_share_unlock);
        shareUnlockView.setOnClickListener(this);
        questionView = findViewById(R.id.ll_video_to_question);
        questionView.setOnClickListener(this);
        questionTitleView = (TextView) findViewById(R.id.tv_question_title);
        likeItemView = findViewById(R.id.ll_like_item_view);
        scoreLayout = findViewById(R.id.ll_video_score);
        scoreView = (TextView) findViewById(R.id.tv_video_score);
        likeLayout = findViewById(R.id.ll_like_layout);
        likeLayout.setOnClickListener(this);
        likeImage = (ImageView) findViewById(R.id.iv_like_img);
        dislikeLayout = findViewById(R.id.ll_dislike_layout);
        dislikeLayout.setOnClickListener(this);
        dislikeImage = (ImageView) findViewById(R.id.iv_dislike_img);
        likeCountView = (TextView) findViewById(R.id.tv_like_num);
        dislikeCountView = (TextView) findViewById(R.id.tv_dislike_num);

        coverView = findViewById(R.id.rl_video_cover);
        coverView.setOnClickListener(this);

        videoLayout = (RelativeLayout) findViewById(R.id.rl_video_layout);
        screenWidth = HSApplication.getScreenWidth();
        // Keeps the player box at 16:9 of the screen width in portrait.
        screenHeight = screenWidth * 9 / 16;
        defaultLayoutParams = new LinearLayout.LayoutParams(
                screenWidth, screenHeight);
        videoLayout.setLayoutParams(defaultLayoutParams);
        completeNotice = findViewById(R.id.ll_complete_notice);
        mVideoView.init();
        // The four listeners connect player events back to the completion chain, the audition
        // dialogs, share requests and the replay notice.
        mVideoView.setOnCompletionListener(completionListener);
        mVideoView.setAuditionListener(auditionListener);
        mVideoView.setShareListener(shareListener);
        mVideoView.setDismissReplayListener(dismissReplayListener);
    }

    @Override
    public void onJsonLoaded(JsonObject result) {
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        // The "show_share_video" preference controls both share buttons, and they are hidden when
        // it is absent.
        boolean isShow = PrefHelper.getBoolean("show_share_video", false);
        if (isShow) {
            mShareButton.setVisibility(View.VISIBLE);
            mVideoView.setShareBtnVisibility(View.VISIBLE);
        } else {
            mShareButton.setVisibility(View.GONE);
            mVideoView.setShareBtnVisibility(View.GONE);
        }
        if (contentView.getVisibility() == View.GONE) {
            contentView.setVisibility(View.VISIBLE);
        }
        // Fills views before stopLoading so the content is ready when the loading indicator goes
        // away.
        fillVideoDetail(result);
        stopLoading();
    }

    /**
     * Both buttons stay disabled until the response to request 5, or its failure, turns them
     * back on, so taps cannot stack up requests. A value of 0 withdraws the vote, 1 likes and -1
     * dislikes.
     */
    private void sendLikeVote(int value) {

        likeLayout.setEnabled(false);
        dislikeLayout.setEnabled(false);
        UrlHelper urlHelper = new UrlHelper("video/like");
        urlHelper.putIntParam("value", value);
        urlHelper.putParam("video_id", videoId);
        new HttpHelper(5, this).postJson(urlHelper, VideoDetailActivity.this);
    }

    /**
     * Replaces all detail state, including the play chain, so a reload starts playback from the
     * prefix again.
     */
    @SuppressWarnings("unchecked")
    private void fillVideoDetail(JsonObject result) {
        videoId = result.getString("uid");
        isLive = result.getInt("is_live");
        // The map is reused and cleared so keys left over from an earlier load cannot be replayed.
        if (videoParams == null) {
            videoParams = new HashMap<String, String>();
        } else {
            videoParams.clear();
        }
        String urlPrefix = result.getString("url_prefix");
        if (!TextUtils.isEmpty(urlPrefix)) {
            videoParams.put("url_prefix", urlPrefix);
        }
        fileKey = result.getString("file_key");
        waterShow = result.getInt("water_show");
        waterHide = result.getInt("water_hide");
        videoUrl = result.getString("url");
        if (!TextUtils.isEmpty(videoUrl)) {
            videoParams.put("url", videoUrl);
        }
        String urlSuffix = result.getString("url_suffix");
        if (!TextUtils.isEmpty(urlSuffix)) {
            videoParams.put("url_suffix", urlSuffix);
        }
        // The server value is in seconds and the player takes milliseconds: 30 becomes 30000. A
        // shareType of -1 forces it to 0.
        int audition_time = result.getInt("audition_time") * 1000;
        shareType = result.getInt("share_type");
        if (shareType == -1) {
            audition_time = 0;
        }
        mVideoView.setAuditionTime(audition_time);

        // Any value other than 1 or -1 is shown as no vote, with both icons greyed.
        hasLike = result.getInt("has_like");
        if (hasLike == 1) {
            updateLikeState(true);
        } else if (hasLike == -1) {
            updateDislikeState(true);
        } else {
            updateLikeState(false);
            updateDislikeState(false);
        }
        String score = result.getString("score");
        if (!TextUtils.isEmpty(score)) {
            scoreView.setText(score);
            scoreLayout.setVisibility(View.VISIBLE);
        } else {
            scoreLayout.setVisibility(View.GONE);
        }
        likeCount = result.getInt("like_count");
        if (likeCount != -1) {
            likeCountView.setText(String.valueOf(likeCount));
            likeLayout.setVisibility(View.VISIBLE);
        } else {
            likeLayout.setVisibility(View.GONE);
        }
        dislikeCount = result.getInt("dislike_count");
        if (dislikeCount != -1) {
            dislikeCountView.setText(String.valueOf(dislikeCount));
            dislikeLayout.setVisibility(View.VISIBLE);
        } else {
            dislikeLayout.setVisibility(View.GONE);
        }
        // The whole rating row is hidden only when score, likes and dislikes are all absent.
        if (TextUtils.isEmpty(score) && likeCount == -1 && dislikeCount == -1) {
            likeItemView.setVisibility(View.GONE);
        } else {
            likeItemView.setVisibility(View.VISIBLE);
        }

        videoName = result.getString("name");
        if (!TextUtils.isEmpty(videoName)) {
            courseNameView.setText(videoName);
        } else {
            courseNameView.setText("");
        }
        String imgUrl = result.getString("image");
        loadImageSized(Utils.resolveUrl(imgUrl), mVideoView.coverImage, R.drawable.video_default_img, R.drawable.video_default_img);

        String valueOne = result.getString("value1");
        if (!TextUtils.isEmpty(valueOne)) {
            value1View.setText(valueOne);
            value1View.setVisibility(View.VISIBLE);
        } else {
            value1View.setVisibility(View.GONE);
        }

        String valueTwo = result.getString("value2");
        if (!TextUtils.isEmpty(valueTwo)) {
            value2View.setText(valueTwo);
            value2View.setVisibility(View.VISIBLE);
        } else {
            value2View.setVisibility(View.GONE);
        }
        // shareNote also fills the share dialog and buyNote the audition dialog; both dialogs have
        // fallback text when these are empty.
        shareNote = result.getString("share_note");
        buyNote = result.getString("buy_note");
        if (!TextUtils.isEmpty(shareNote)) {
            shareNoticeView.setText(shareNote);
            shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
        }
        actionUrl = result.getString("action_url");
        action = result.getString("action");
        String actionTitle = result.getString("action_title");
        // The question entry is shown only when actionUrl is set. An empty actionTitle leaves the
        // title text as it was.
        if (!TextUtils.isEmpty(actionUrl)) {
            if(!TextUtils.isEmpty(actionTitle)) {
                questionTitleView.setText(actionTitle);
            }
            questionView.setVisibility(View.VISIBLE);
        } else {
            questionView.setVisibility(View.GONE);
        }

        // Unchecked cast of the "favor" list; a null or empty list hides the recommendation block.
        ArrayList<JsonObject> favor = (ArrayList<JsonObject>) result.getJsonList("favor");
        if (favor != null && favor.size() > 0) {
            FavorCourseAdapter favorAdapter = new FavorCourseAdapter(this, favor);
            favorList.setAdapter(favorAdapter);
            recommendView.setVisibility(View.VISIBLE);
        } else {
            recommendView.setVisibility(View.GONE);
        }
    }

    /**
     * With true, highlights like and greys dislike; with false, greys both. updateDislikeState
     * mirrors this for dislike.
     */
    private void updateLikeState(boolean isLike) {
        if (isLike) {
            likeImage.setImageResource(R.drawable.like_blue);
            likeCountView.setTextColor(getResources().getColor(
                    R.color.common_header_bg));
            dislikeImage.setImageResource(R.drawable.dislike_gray);
            dislikeCountView.setTextColor(getResources().getColor(
                    R.color.gray));
        } else {
            likeImage.setImageResource(R.drawable.like_gray);
            likeCountView.setTextColor(getResources().getColor(
                    R.color.gray));
            dislikeImage.setImageResource(R.drawable.dislike_gray);
            dislikeCountView.setTextColor(getResources().getColor(
                    R.color.gray));
        }
    }

    private void updateDislikeState(boolean isDislike) {
        if (isDislike) {
            dislikeImage.setImageResource(R.drawable.dislike_blue);
            dislikeCountView.setTextColor(getResources().getColor(
                    R.color.common_header_bg));
            likeImage.setImageResource(R.drawable.like_gray);
            likeCountView.setTextColor(getResources().getColor(R.color.gray));
        } else {
            dislikeImage.setImageResource(R.drawable.dislike_gray);
            dislikeCountView.setTextColor(getResources().getColor(
                    R.color.gray));
            likeImage.setImageResource(R.drawable.like_gray);
            likeCountView.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Request codes: 3 is the detail load, 4 opens the share popup, 8 shares to unlock, 5 is the
     * vote result, and 123456 shows the message, clears the cached detail and reloads it.
     */
    @Override
    public void onSucceed(JsonObject result, int reqCode) {
        if (reqCode == 3) {
            onJsonLoaded(result);
        } else if (reqCode == 4) {
            Utils.showSharePopup(VideoDetailActivity.this, parentView, result, this, "video", videoId);
        } else if (reqCode == 8) {
            Utils.share(VideoDetailActivity.this, result, shareType, this, "video", videoId);
        } else if (reqCode == 123456) {
            String msg = result.getString("msg");
            CustomToast.show(msg);
            // The cache is removed first so the reload through setLoading cannot be served from
            // the stale copy.
            LocalJsonCache.removeCache(new UrlHelper(requestUrl));
            setLoading(false);
        } else if (reqCode == 5) {
            // hasLike takes the server's value from the reply, while the counts keep the local
            // changes made at tap time.
            hasLike = result.getInt("has_like");
            String msg = result.getString("msg");
            CustomToast.show(msg);
            likeLayout.setEnabled(true);
            dislikeLayout.setEnabled(true);
        }
    }

    @Override
    public boolean onFailed(JsonObject result, int reqCode, boolean hasCache) {
        // For the detail request, the empty view replaces the content only when hasCache is false.
        if (reqCode == 3) {
            if (!hasCache) {
                if (emptyView.getVisibility() == View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (contentView.getVisibility() == View.VISIBLE) {
                    contentView.setVisibility(View.GONE);
                }
            }
        } else if (reqCode == 5) {
            // Re-enables the vote buttons that sendLikeVote disabled, so the user can try again.
            likeLayout.setEnabled(true);
            dislikeLayout.setEnabled(true);
        }
        return false;
    }

    @Override
    public boolean onFinish(int reqCode) {
        // Runs for every request code, so each request's loading indicator is cleared here.
        stopLoading();
        return false;
    }

    /**
     * Ignores isLoading apart from passing it to super. It always shows loading and posts the
     * detail request as code 3, whose reply reaches onJsonLoaded through onSucceed.
     */
    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        showLoading();

        UrlHelper urlHelper = new UrlHelper(requestUrl);
        new HttpHelper(3, this).postJson(urlHelper, VideoDetailActivity.this);
    }

    @Override
    public void onClick(View v) {
        if (v == coverView) {
            if (HSApplication.isLoggedIn()) {
                // videoUrl still holds the detail's "url" here. Without it nothing plays, even
                // when a prefix exists.
                if (TextUtils.isEmpty(videoUrl)) {
                    CustomToast.show(R.string.videopath_null_toast);
                } else {
                    checkUrlPrefix();
                }
            } else {
                Intent intent = new Intent(VideoDetailActivity.this,
                        LoginActivity.class);
                startActivityForResult(intent, 1);
            }
        } else if (v == shareUnlockView) {
            // This uses the same endpoint as the share button. Type 8 instead of 4 sends the
            // result to Utils.share, which uses shareType.
            showLoading();
            UrlHelper urlHelper = new UrlHelper("share/shareInfo");
            urlHelper.putParam("video_id", videoId);
            new HttpHelper(8, this).postJson(urlHelper, VideoDetailActivity.this);
        } else if (v == questionView) {
            Utils.openUrlDefault(this, action, actionUrl);
        } else if (v == likeLayout) {
            // Example with 10 likes: if already liked, the tap withdraws, showing 9 and sending 0.
            // If disliked with 4 dislikes, it switches, showing 3 dislikes and 11 likes and
            // sending 1. With no vote, it shows 11 and sends 1.
            if (hasLike == 1) {
                updateLikeState(false);
                likeCount--;
                likeCountView.setText(String.valueOf(likeCount));
                sendLikeVote(0);
            } else if (hasLike == -1) {
                updateLikeState(true);
                dislikeCount--;
                dislikeCountView.setText(String.valueOf(dislikeCount));
                likeCount++;
                likeCountView.setText(String.valueOf(likeCount));
                sendLikeVote(1);
            } else {
                updateLikeState(true);
                likeCount++;
                likeCountView.setText(String.valueOf(likeCount));
                sendLikeVote(1);
            }
        } else if (v == dislikeLayout) {
            // An existing dislike is withdrawn at once. A new dislike first opens
            // SuggestionActivity as request 7 (type "41", refer_id the video id), and the vote is
            // sent only from onActivityResult.
            if (hasLike == -1) {
                updateDislikeState(false);
                dislikeCount--;
                dislikeCountView.setText(String.valueOf(dislikeCount));
                sendLikeVote(0);
            } else {
                Intent dislikeIntent = new Intent(this, SuggestionActivity.class);
                dislikeIntent.putExtra("type", "41");
                dislikeIntent.putExtra("refer_id", videoId);
                startActivityForResult(dislikeIntent, 7);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: liked with 10 likes and 4 dislikes, then a RESULT_OK return shows 9 likes and 5
        // dislikes and sends -1. Any other result code leaves the vote unchanged.
        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                if (hasLike == 1) {
                    likeCount--;
                    likeCountView.setText(String.valueOf(likeCount));
                }
                updateDislikeState(true);
                dislikeCount++;
                dislikeCountView.setText(String.valueOf(dislikeCount));
                sendLikeVote(-1);
            }
        }
    }

    // 正片地址，重播时使用
    private String localPath;

    /**
     * The prefix clip plays first as an ad. Removing its key makes the completion listener move on
     * to "url" next.
     */
    private void checkUrlPrefix() {
        String urlPrefix = videoParams.get("url_prefix");
        if (!TextUtils.isEmpty(urlPrefix)) {
            videoUrl = urlPrefix;
            videoParams.remove("url_prefix");
            playAdVideo();
        } else {
            playMainVideo();
        }
    }

    //播放广告视频
    private void playAdVideo() {
        isAdVideo = 1;
        mVideoView.setIsAdVideo(isAdVideo);
        startPlayback();
    }

    private void playMainVideo() {
        isAdVideo = 0;
        mVideoView.setIsAdVideo(isAdVideo);
        // A downloaded copy is looked for in the app temp dir, then in the secondary temp dir,
        // under a name derived from the video id. Only if neither exists is the "url" entry used.
        File destFile = new File(Utils.getAppTempDir() + Utils.toEncryptedName(videoId));
        File destFileOld = new File(Utils.getSecondaryTempDir() + Utils.toEncryptedName(videoId));
        if (destFile.exists()) {
            videoUrl = destFile.getPath();
            // "url" is removed in every branch, so after the main video the completion listener
            // goes on to the suffix or ends the chain instead of replaying.
            if (videoParams.containsKey("url")) {
                videoParams.remove("url");
            }
        } else if (destFileOld.exists()) {
            videoUrl = destFileOld.getPath();
            if (videoParams.containsKey("url")) {
                videoParams.remove("url");
            }
        } else {
            if (videoParams.containsKey("url")) {
                videoUrl = videoParams.get("url");
                videoParams.remove("url");
            } else {
                videoUrl = "";
            }
        }
        // Saved for replayEvent, even when empty.
        localPath = videoUrl;
        if (!TextUtils.isEmpty(videoUrl)) {
            startPlayback();
        } else {
            CustomToast.show(getString(R.string.videopath_null_toast));
        }
    }

    /**
     * Consumes "url_suffix" so the following completion finds the map empty and shows the
     * completion notice.
     */
    private void playSuffixVideo() {
        isAdVideo = 1;
        mVideoView.setIsAdVideo(isAdVideo);
        if (videoParams.containsKey("url_suffix")) {
            videoUrl = videoParams.get("url_suffix");
            videoParams.remove("url_suffix");
        } else {
            videoUrl = "";
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            startPlayback();
        } else {
            CustomToast.show(getString(R.string.videopath_null_toast));
        }
    }

    private void startPlayback() {
        // Resets the player before each clip in the chain, and hides a visible replay notice.
        mVideoView.reset();
        if (completeNotice.getVisibility() == View.VISIBLE) {
            completeNotice.setVisibility(View.GONE);
        }
        playing = true;
        int playMode = isLive + isAdVideo;//播放模式
        if (playMode > 0) {//直播或广告视频，禁止拖动
            mVideoView.setSeekEnable(false);
        } else if (playMode == 0) {//普通视频，同样禁止拖动
            mVideoView.setSeekEnable(false);
        }
        Map<String, String> videoHeaders = new HashMap<String, String>();
        // Sends the clip's own URL as the Referer, ending with CRLF, in the "headers" entry passed
        // to setVideoPath.
        videoHeaders.put("headers", "Referer:" + videoUrl + "\r\n");
        String signedKeys = Utils.interleaveSignature("1122334455667788", fileKey);
        // The public_keys header is sent only when interleaveSignature returns a non-empty value.
        if (!TextUtils.isEmpty(signedKeys)) {
            videoHeaders.put("public_keys", signedKeys + "\r\n");
        }
        mVideoView.setTitle(videoName).setVideoPath(Uri.parse(videoUrl), videoHeaders).setVideoQuality(2);
        // The watermark text comes from the "water" preference, with waterShow and waterHide as
        // its timing.
        String showText = PrefHelper.getString("water");
        if (!TextUtils.isEmpty(showText) && (waterShow > 0)) {
            mVideoView.setWatermark(showText, waterShow, waterHide);
        }
        // Starts playback by passing the player's own play button to its click handler, then hides
        // the cover.
        mVideoView.onClick(mVideoView.playButton);
        coverView.setVisibility(View.GONE);
    }

    @OnClick(R.id.iv_share_outside)
    void shareEvent() {
        requestShareInfo();
    }

    /**
     * Request 4's reply goes to Utils.showSharePopup, anchored on parentView.
     */
    private void requestShareInfo() {
        showLoading();
        UrlHelper urlHelper = new UrlHelper("share/shareInfo");
        urlHelper.putParam("video_id", videoId);
        new HttpHelper(4, this).postJson(urlHelper, VideoDetailActivity.this);
    }

    @OnClick(R.id.tv_notice_replay)
    void replayEvent() {
        // Replays localPath, the main video path last chosen by playMainVideo, as a non-ad clip,
        // without the prefix or suffix. Before any main playback localPath is null, so the toast
        // is shown.
        if (HSApplication.isLoggedIn()) {
            videoUrl = localPath;
            if (TextUtils.isEmpty(videoUrl)) {
                CustomToast.show(R.string.videopath_null_toast);
            } else {
                isAdVideo = 0;
                mVideoView.setIsAdVideo(isAdVideo);
                startPlayback();
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    private boolean shareDialogShowing;// 分享弹出框是否打开
    private boolean auditionDialogShowing;

    /**
     * The flag stops a second share dialog from opening while one is up. Each button clears it.
     */
    private void showShareDialog() {
        if (!shareDialogShowing) {
            shareDialogShowing = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            if (!TextUtils.isEmpty(shareNote)) {
                builder.setMessage(shareNote);
            } else {
                builder.setMessage("分享视频，解锁观看");
            }
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareDialogShowing = false;
                }
            });
            builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareDialogShowing = false;
                    // The positive button goes through the same share-to-unlock path as tapping
                    // shareUnlockView, which is request 8.
                    VideoDetailActivity.this.onClick(shareUnlockView);
                }
            });
            builder.create().show();
        }
    }

    /**
     * Uses buyNote when set, with the same one-dialog-at-a-time flag as the share dialog.
     */
    private void showAuditionDialog() {
        if (!auditionDialogShowing) {
            auditionDialogShowing = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            if (!TextUtils.isEmpty(buyNote)) {
                builder.setMessage(buyNote);
            } else {
                builder.setMessage("试听结束，请购买课程后继续学习");
            }
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    auditionDialogShowing = false;
                    builder.create().dismiss();
                }
            });
            builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    auditionDialogShowing = false;
                }
            });
            builder.create().show();
        }

    }

    private void setFullScreenLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        videoLayout.setLayoutParams(layoutParams);
    }

    private void restoreLayout() {
        videoLayout.setLayoutParams(defaultLayoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the current resource configuration. Landscape hides the page content below the
        // player and fills the screen; portrait restores both. Other orientations leave the layout
        // as it is.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            swipeContainer.setVisibility(View.GONE);
            setFullScreenLayout();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            swipeContainer.setVisibility(View.VISIBLE);
            restoreLayout();
        }
        mVideoView.configurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the player release its resources after the activity is torn down.
        mVideoView.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume and back keys go to the player first and are consumed when it handles them.
        // Otherwise, or when not playing, they fall through to super.
        if (playing) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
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
        mVideoView.onPause();
        // The position is stored under the video id only when the id is known and playback has
        // moved past 0. The completion listener removes it again.
        int currentPosition = mVideoView.getCurPosition();
        if (!TextUtils.isEmpty(videoId) && currentPosition > 0) {
            PrefHelper.putInt(videoId, currentPosition);
        }
        MobclickAgent.onPageEnd("VideoDetailActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoView.onResume();
        // Pairs with onPageEnd and onPause in onPause, so the analytics page span covers the time
        // the activity is in the foreground.
        MobclickAgent.onPageStart("VideoDetailActivity");
        MobclickAgent.onResume(this);
    }

}
