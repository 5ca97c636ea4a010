/*
 * Plays one video at a time under overlay controls and enforces an optional free-viewing limit.
 * The host sets source, title, quality, watermark and limit, and calls init once the view sits in
 * an Activity; clicks go through onClick to startPlay and pausePlay. While playing,
 * mProgressTicker reposts itself every second to move the seek bar and time, stop at the limit and
 * turn the watermark; pausing, completion, reset and destroy remove it. The Activity must forward
 * pause, resume, destroy, configuration change, back and volume keys to the matching public
 * methods.
 */
package com.zalsaro.ijkplayer.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlano.interfaces.OnAuditionListener;
import com.norlano.interfaces.OnDismissReplayListener;
import com.norlano.interfaces.OnShareListener;
import com.norlano.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放控件：标题、播放按钮、封面、进度条、清晰度、水印、分享按钮、试听限制。
 * The video itself plays in an android.widget.VideoView; the controls are built in code.
 */
public class IjkPlayerView extends FrameLayout implements View.OnClickListener {

    /** setScaleMode: the video keeps its own size, centred; every other mode fits it to the view. */
    private static final int SCALE_WRAP_CONTENT = 2;
    /** Names of the quality numbers passed to setVideoQuality. */
    private static final String[] QUALITY_NAMES = {"流畅", "清晰", "高清", "超清", "1080P"};
    /**
     * Interval of the progress ticker; mPlayedSeconds rises by one per tick, so it counts seconds
     * only while this stays 1000.
     */
    private static final int TICK_MILLIS = 1000;

    /**
     * Left public, but startPlay hides the cover and start and pause swap the play button's icon,
     * so changes made to them from outside are overwritten then.
     */
    public ImageView coverImage;
    public ImageView playButton;

    private VideoView mVideoView;
    private TextView mTitleView;
    private ImageView mShareButton;
    private TextView mWatermarkView;
    private View mProgressBar;
    private SeekBar mSeekBar;
    private TextView mTimeView;
    private TextView mQualityButton;
    private TextView mFullscreenButton;
    private ListView mQualityList;
    private AdapterMediaQuality mQualityAdapter;

    private Activity mActivity;
    private AudioManager mAudioManager;

    private IMediaPlayer.OnCompletionListener mCompletionListener;
    private OnAuditionListener mAuditionListener;
    private OnShareListener mShareListener;
    private OnDismissReplayListener mDismissReplayListener;

    /**
     * True from startPlay until pausePlay or completion; decides what a click on the play button
     * does.
     */
    private boolean mPlaying;
    /**
     * Set on completion; the next start clears it and tells the dismiss-replay listener.
     */
    private boolean mCompleted;
    /**
     * Whether onPause interrupted playback, so onResume restarts only in that case.
     */
    private boolean mResumePlay;
    /**
     * Position in ms saved by onPause for onResume to seek back to.
     */
    private int mCurPosition;

    private int mAuditionTime;
    private boolean mHasBuy;
    /**
     * Any nonzero value exempts the clip, not only 1, since isAuditionOver checks for 0.
     */
    private int mIsAdVideo;

    private String mWatermarkText;
    private int mWatermarkShow;
    private int mWatermarkHide;
    /**
     * Seconds counted by the ticker while playing since the last setWatermark; the watermark's
     * show and hide cycle is measured on it.
     */
    private int mPlayedSeconds;

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        // Children are added bottom to top (video, cover, watermark, top bar, play button, quality
        // list, bottom bar), so each later one is drawn over the earlier ones and gets touches
        // first.
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int padding = Utils.dpToPx(context, 8);
        mWatermarkView = new TextView(context);
        // White at alpha 0x99, about 60 percent opaque, so the video shows through it.
        mWatermarkView.setTextColor(0x99FFFFFF);
        mWatermarkView.setVisibility(GONE);
        LayoutParams watermarkParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        watermarkParams.setMargins(padding, Utils.dpToPx(context, 48), padding, padding);
        addView(mWatermarkView, watermarkParams);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0x80000000);
        topBar.setPadding(padding, padding, padding, padding);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 lets the title take whatever the share button leaves, cut with
        // an ellipsis at the end.
        topBar.addView(mTitleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mShareButton = new ImageView(context);
        mShareButton.setImageResource(android.R.drawable.ic_menu_share);
        topBar.addView(mShareButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        int playSize = Utils.dpToPx(context, 56);
        addView(playButton, new LayoutParams(playSize, playSize, Gravity.CENTER));

        mQualityAdapter = new AdapterMediaQuality(context);
        mQualityList = new ListView(context);
        mQualityList.setBackgroundColor(0xCC000000);
        mQualityList.setAdapter(mQualityAdapter);
        mQualityList.setVisibility(GONE);
        LayoutParams qualityParams = new LayoutParams(Utils.dpToPx(context, 100), LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        // Raised 40 dp from the bottom edge, where the bottom bar lies, and aligned to the end,
        // the quality button's side.
        qualityParams.bottomMargin = Utils.dpToPx(context, 40);
        addView(mQualityList, qualityParams);

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x80000000);
        bottomBar.setPadding(padding, padding, padding, padding);
        LinearLayout progressBar = new LinearLayout(context);
        progressBar.setGravity(Gravity.CENTER_VERTICAL);
        mSeekBar = new SeekBar(context);
        progressBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTimeView = new TextView(context);
        mTimeView.setTextColor(Color.WHITE);
        mTimeView.setText(formatTime(0) + "/" + formatTime(0));
        progressBar.addView(mTimeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Seek bar and time share one row, kept as mProgressBar, so setIsLive hides both together.
        mProgressBar = progressBar;
        bottomBar.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mQualityButton = new TextView(context);
        mQualityButton.setTextColor(Color.WHITE);
        mQualityButton.setPadding(padding, 0, padding, 0);
        bottomBar.addView(mQualityButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mFullscreenButton = new TextView(context);
        mFullscreenButton.setTextColor(Color.WHITE);
        mFullscreenButton.setText("全屏");
        bottomBar.addView(mFullscreenButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Wires the player to its activity, the audio service and its own controls. Called again on a
     * reload, which only sets the same listeners once more.
     */
    public void init() {
        // The view's context must be an Activity or this cast fails; full screen and back handling
        // use it.
        mActivity = (Activity) getContext();
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        playButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mQualityButton.setOnClickListener(this);
        mFullscreenButton.setOnClickListener(this);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion stops the ticker and puts the play icon back, so the next click goes
                // through startPlay again.
                removeCallbacks(mProgressTicker);
                mPlaying = false;
                mCompleted = true;
                playButton.setImageResource(android.R.drawable.ic_media_play);
                if (mCompletionListener != null) {
                    // VideoView plays here, so there is no IMediaPlayer to hand over.
                    mCompletionListener.onCompletion(null);
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the thumb is released, not while dragging; progress is in ms
                // because the ticker sets the maximum to the duration in ms.
                mVideoView.seekTo(seekBar.getProgress());
            }
        });
        mQualityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row changes the list's selection and the button label only; the
                // playing source stays as it is.
                MediaQualityInfo quality = mQualityAdapter.getItem(position);
                mQualityAdapter.selectQuality(quality.getQuality());
                mQualityButton.setText(quality.getName());
                mQualityList.setVisibility(GONE);
            }
        });
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setAuditionListener(OnAuditionListener listener) {
        mAuditionListener = listener;
    }

    public void setShareListener(OnShareListener listener) {
        mShareListener = listener;
    }

    public void setDismissReplayListener(OnDismissReplayListener listener) {
        mDismissReplayListener = listener;
    }

    public void setShareBtnVisibility(int visibility) {
        mShareButton.setVisibility(visibility);
    }

    public IjkPlayerView setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    /**
     * A local file or a stream played without request headers.
     */
    public IjkPlayerView setVideoPath(String path) {
        mVideoView.setVideoPath(path);
        return this;
    }

    /**
     * The callers pass the headers in the player's option form: the "headers" entry holds
     * CRLF-ended "Name:value" lines, the other entries end with CRLF. VideoView takes plain
     * name/value pairs, so they are split and trimmed here.
     */
    public IjkPlayerView setVideoPath(Uri uri, Map<String, String> headers) {
        Map<String, String> requestHeaders = new HashMap<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (TextUtils.equals(entry.getKey(), "headers")) {
                // E.g. a headers value of "User-Agent:demo" CRLF "X-Id: 7" CRLF gives
                // User-Agent=demo and X-Id=7; split drops the trailing empty piece.
                for (String line : entry.getValue().split("\r\n")) {
                    // Only the first colon splits, so values may hold colons; lines with no colon
                    // or a leading colon are skipped.
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        requestHeaders.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            } else {
                // Other entries pass on under their own key with the trailing CRLF trimmed off.
                requestHeaders.put(entry.getKey(), entry.getValue().trim());
            }
        }
        mVideoView.setVideoURI(uri, requestHeaders);
        return this;
    }

    /**
     * The source set last is the one quality there is; the list shows it selected.
     */
    public void setVideoQuality(int quality) {
        // quality indexes QUALITY_NAMES, so it must be 0 to 4; 2, for example, is named 高清.
        MediaQualityInfo info = new MediaQualityInfo(quality, QUALITY_NAMES[quality]);
        mQualityAdapter.updateItems(Collections.singletonList(info));
        mQualityAdapter.selectQuality(quality);
        mQualityButton.setText(info.getName());
    }

    public void setScaleMode(int scaleMode) {
        // Mode 2 lets the VideoView wrap its content, centred; any other number, unknown ones
        // included, makes it fill the view.
        int size = scaleMode == SCALE_WRAP_CONTENT ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        mVideoView.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * The text shows for showSeconds of playing time, then hides for hideSeconds, in turn. A
     * hideSeconds of 0 or less keeps it shown.
     */
    public void setWatermark(String text, int showSeconds, int hideSeconds) {
        mWatermarkText = text;
        mWatermarkShow = showSeconds;
        mWatermarkHide = hideSeconds;
        mWatermarkView.setText(text);
        // Restarting the count at 0 begins each new watermark in its shown phase, and the
        // immediate update applies it before the next tick.
        mPlayedSeconds = 0;
        updateWatermark();
    }

    public void setSeekEnable(boolean enable) {
        mSeekBar.setEnabled(enable);
    }

    /**
     * Milliseconds a viewer who has not bought may watch of the main video; 0 or less sets no limit.
     */
    public void setAuditionTime(int auditionTime) {
        mAuditionTime = auditionTime;
    }

    public void setHasBuy(boolean hasBuy) {
        mHasBuy = hasBuy;
    }

    /**
     * 1 for an ad or closing clip, which the audition limit does not count.
     */
    public void setIsAdVideo(int isAdVideo) {
        mIsAdVideo = isAdVideo;
    }

    /**
     * A live stream has no length, so the progress bar and time are hidden for it.
     */
    public void setIsLive(int isLive) {
        // Any value other than 1 shows the row again.
        mProgressBar.setVisibility(isLive == 1 ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Toggles on mPlaying, which completion also clears, so a click after the end goes through
        // startPlay and its audition check.
        if (v == playButton) {
            if (mPlaying) {
                pausePlay();
            } else {
                startPlay();
            }
        } else if (v == mShareButton) {
            if (mShareListener != null) {
                mShareListener.onShare();
            }
        } else if (v == mQualityButton) {
            mQualityList.setVisibility(mQualityList.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (v == mFullscreenButton) {
            // Only the orientation is requested here; configurationChanged, when the host forwards
            // it, then sets the window flag and the button text.
            mActivity.setRequestedOrientation(isFullscreen()
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Stops the current source before the next one is set.
     */
    public void reset() {
        // The ticker goes first so no tick runs against the stopped VideoView.
        removeCallbacks(mProgressTicker);
        mVideoView.stopPlayback();
        mPlaying = false;
        mCompleted = false;
        mCurPosition = 0;
        // Clearing the text keeps the watermark hidden until setWatermark is called for the next
        // source.
        mWatermarkText = null;
        mWatermarkView.setVisibility(GONE);
        mSeekBar.setProgress(0);
        mTimeView.setText(formatTime(0) + "/" + formatTime(0));
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    public int getCurPosition() {
        // Reads the live VideoView position, not the value onPause saved.
        return mVideoView.getCurrentPosition();
    }

    public boolean handleVolumeKey(int keyCode) {
        // Any key other than volume up lowers the music stream one step, and the key is always
        // reported as handled.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /**
     * In full screen, back returns to portrait and is consumed.
     */
    public boolean onBackPressed() {
        if (isFullscreen()) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    public void configurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mFullscreenButton.setText("退出全屏");
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mFullscreenButton.setText("全屏");
        }
    }

    /**
     * Keeps the position, since the video surface goes away while the page is hidden.
     */
    public void onPause() {
        mCurPosition = mVideoView.getCurrentPosition();
        // Remembers whether playback was running, so onResume restarts only a video that this
        // pause interrupted.
        mResumePlay = mPlaying;
        if (mPlaying) {
            pausePlay();
        }
    }

    public void onResume() {
        // Seeks back even when playback stays paused; 0 means the start and needs no seek.
        if (mCurPosition > 0) {
            mVideoView.seekTo(mCurPosition);
        }
        if (mResumePlay) {
            // Cleared before starting so a second onResume without an onPause does not start
            // again.
            mResumePlay = false;
            startPlay();
        }
    }

    public void onDestroy() {
        removeCallbacks(mProgressTicker);
        mVideoView.stopPlayback();
    }

    private void startPlay() {
        // A position already at or past the limit blocks the start and reports through the
        // audition listener; cover and button stay as they are.
        if (isAuditionOver(mVideoView.getCurrentPosition())) {
            if (mAuditionListener != null) {
                mAuditionListener.onAudition();
            }
            return;
        }
        // A start after completion tells the dismiss-replay listener before playing.
        if (mCompleted) {
            mCompleted = false;
            if (mDismissReplayListener != null) {
                mDismissReplayListener.onDismiss();
            }
        }
        coverImage.setVisibility(GONE);
        mVideoView.start();
        mPlaying = true;
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        // Removing before posting keeps a single ticker chain even on repeated starts; post runs
        // the first tick at once.
        removeCallbacks(mProgressTicker);
        post(mProgressTicker);
    }

    private void pausePlay() {
        // Stopping the ticker also stops mPlayedSeconds, so the watermark cycle counts playing
        // time only.
        removeCallbacks(mProgressTicker);
        mVideoView.pause();
        mPlaying = false;
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    private boolean isAuditionOver(int position) {
        // True only for a non-ad, unbought video with a positive limit it has reached; e.g. limit
        // 60000 with position 60500 is true, with 59999 false.
        return mIsAdVideo == 0 && !mHasBuy && mAuditionTime > 0 && position >= mAuditionTime;
    }

    private boolean isFullscreen() {
        // Landscape counts as full screen, whatever the window flags are.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void updateWatermark() {
        // Shown in the first mWatermarkShow seconds of each show-plus-hide cycle; e.g. show 5,
        // hide 10: seconds 0 to 4 and 15 to 19 show, 5 to 14 hide. Empty text or a show time of 0
        // or less always hides it.
        boolean show = !TextUtils.isEmpty(mWatermarkText) && mWatermarkShow > 0
                && (mWatermarkHide <= 0 || mPlayedSeconds % (mWatermarkShow + mWatermarkHide) < mWatermarkShow);
        mWatermarkView.setVisibility(show ? VISIBLE : GONE);
    }

    private static String formatTime(int millis) {
        // Negative input becomes 0 and minutes are not folded into hours: 125000 gives 02:05,
        // 3725000 gives 62:05.
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Once a second while playing: progress and time, the audition limit, the watermark turn.
     */
    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            int position = mVideoView.getCurrentPosition();
            // A negative duration, which VideoView reports before it is prepared, is clamped to 0
            // so the bar's maximum stays valid.
            int duration = Math.max(mVideoView.getDuration(), 0);
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(position);
            mTimeView.setText(formatTime(position) + "/" + formatTime(duration));
            // At the limit playback pauses and the chain ends, since this tick returns without
            // reposting.
            if (isAuditionOver(position)) {
                pausePlay();
                if (mAuditionListener != null) {
                    mAuditionListener.onAudition();
                }
                return;
            }
            // The watermark is judged on the count before it rises, so the first tick uses second
            // 0.
            updateWatermark();
            mPlayedSeconds++;
            postDelayed(this, TICK_MILLIS);
        }
    };
}
