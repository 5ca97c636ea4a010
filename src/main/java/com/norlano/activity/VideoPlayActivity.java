/*
 * Plays one video whose path, name, id and file key arrive in the launching intent. onCreate binds
 * the views and sets up the player, but playback starts only when the cover or the replay notice
 * is tapped. startPlayback configures the player, passes request headers and a watermark, and then
 * starts playing. The playing flag decides whether volume and back keys go to the player. The
 * position is saved per video id on pause and dropped when the video completes.
 */
package com.norlano.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsaro.ijkplayer.media.IjkPlayerView;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.interfaces.OnDismissReplayListener;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayActivity extends CommonActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @BindView(R.id.rl_video_cover)
    View mVideoCover;

    @BindView(R.id.ijk_video_view)
    IjkPlayerView mVideoView;

    @BindView(R.id.tv_course_name)
    TextView mCourseName;

    @BindView(R.id.ll_complete_notice)
    View mCompleteNoticeView;

    private String url;
    private String name;
    private String videoId;
    private String publicKeys;

    /**
     * Both tap handlers check url first, so startPlayback never receives an empty path.
     */
    @OnClick(R.id.rl_video_cover)
    void playEvent() {
        if (!TextUtils.isEmpty(url)) {
            startPlayback();
        } else {
            CustomToast.show(R.string.video_path_null);
        }
    }

    @OnClick(R.id.tv_notice_replay)
    void replayEvent() {
        if (!TextUtils.isEmpty(url)) {
            // Replay resets the player before configuring it again.
            mVideoView.reset();
            startPlayback();
        } else {
            CustomToast.show(R.string.video_path_null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player receives the new configuration before the layout is resized for the new
        // orientation.
        mVideoView.configurationChanged(newConfig);
        adjustVideoSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        videoId = getIntent().getStringExtra("video_id");
        publicKeys = getIntent().getStringExtra("public_keys");

        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the player only while playing. A volume key or back press that the player
        // does not consume falls back to the default handling.
        if (playing) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return mVideoView.handleVolumeKey(keyCode) || super.onKeyDown(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_BACK && mVideoView.onBackPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.onPause();

        // Nothing is stored without a video id, and a position of zero is never stored.
        int curPosition = mVideoView.getCurPosition();
        if (!TextUtils.isEmpty(videoId) && curPosition > 0) {
            PrefHelper.putInt(videoId, curPosition);
        }

        MobclickAgent.onPageEnd("VideoPlayActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.onResume();

        MobclickAgent.onPageStart("VideoPlayActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * True from startPlayback until completion; onKeyDown reads it.
     */
    private boolean playing;

    private void initPlayer() {
        mCourseName.setText(this.name);
        mVideoView.setShareBtnVisibility(View.GONE);

        mVideoView.init();
        // The completion listener shows the replay notice, and the dismiss listener hides it
        // again.
        mVideoView.setOnCompletionListener(completionListener);
        mVideoView.setDismissReplayListener(dismissReplayListener);

        // 竖屏的时候 像素计算
        adjustVideoSize();
    }

    private void adjustVideoSize() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏垂直居中，竖屏高度根据宽度自动计算高度
            int width = Utils.getScreenWidth(VideoPlayActivity.this);
            // Portrait height follows a 16:9 ratio rounded up. For example, a width of 1080 pixels
            // gives 1080 / 16 * 9 = 607.5, so the height is 608.
            int height = (int) (Math.ceil(width * 1.0 / 16.0 * 9.0));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mVideoView.setLayoutParams(params);
        } else {
            // 横屏全屏
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mVideoView.setLayoutParams(params);
        }
    }

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // The saved resume position is removed once the video finishes.
            PrefHelper.remove(videoId);

            mCompleteNoticeView.setVisibility(View.VISIBLE);
            CustomToast.show("播放完成！");

            // 视频播放结束
            playing = false;
        }
    };

    private OnDismissReplayListener dismissReplayListener = new OnDismissReplayListener() {
        @Override
        public void onDismiss() {
            if (mCompleteNoticeView.getVisibility() == View.VISIBLE) {
                mCompleteNoticeView.setVisibility(View.GONE);
            }
        }
    };

    private void startPlayback() {
        if (mCompleteNoticeView.getVisibility() == View.VISIBLE) {
            mCompleteNoticeView.setVisibility(View.GONE);
        }

        playing = true;

        // These setters turn seeking on and set has-buy to true, and they pass zero for the
        // audition time and for the ad and live flags.
        mVideoView.setSeekEnable(true);
        mVideoView.setAuditionTime(0);
        mVideoView.setIsAdVideo(0);
        mVideoView.setIsLive(0);
        mVideoView.setHasBuy(true);

        Logger.d("The playing video path ==> " + url + "  mPublicKeys =" + publicKeys + ".");

        // Headers 配置
        Map<String, String> headers = new HashMap<>();
        String IJK_PLAYER_KEY = "1122334455667788";
        // Utils.interleaveSignature combines the file key with the fixed player key; the result is
        // sent only when it is non-empty.
        String signedKeys = Utils.interleaveSignature(IJK_PLAYER_KEY, publicKeys);

        // Only URLs that start with "http" get a Referer header, set to the URL itself. Each
        // header value ends in CRLF.
        if (url.startsWith("http")) {
            headers.put("headers", "Referer:" + url + "\r\n");
        }
        if (!TextUtils.isEmpty(signedKeys)) {
            headers.put("public_keys", signedKeys + "\r\n");
        }

        mVideoView.setTitle(name)
                .setVideoPath(Uri.parse(url), headers)
                .setScaleMode(2);


        // 设定视频水印
        String waterStr = PrefHelper.getString("water");
        int waterShow = PrefHelper.getInt("water_show", 0);
        int waterHide = PrefHelper.getInt("water_hide", 0);
        // The watermark is applied only with non-empty text and a positive show time; hide may be 0.
        if (!TextUtils.isEmpty(waterStr) && waterShow > 0) {
            mVideoView.setWatermark(waterStr, waterShow, waterHide);
        }
        // Playback starts by passing the player's own play button to its click handler, and then
        // the cover is hidden.
        mVideoView.onClick(mVideoView.playButton);

        mVideoCover.setVisibility(View.GONE);
    }

}
