/*
 * Shows one word passed in through the fragment arguments: its text fields, an optional picture
 * and audio from the dictionary directory, and an optional ad stored in preferences. onViewCreated
 * reads the word, loads the sound into a SoundPool and hides any card whose text is empty.
 * onViewClicked handles seven views: it toggles the marked flag and saves it asynchronously, plays
 * the audio with an animation, opens the ad, and expands or collapses four text sections. The
 * SoundPool created in onViewCreated is released in onDestroyView.
 */
package com.norlano.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.norlano.network.JsonObject;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.ExpandableTextView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class WordDetailFragment extends CommonFragment {
    /**
     * Shared key: newInstance stores the word under it and onViewCreated reads it back.
     */
    public static String wordArgKey = "word";
    Unbinder unbinder;

    @BindView(R.id.tv_word)
    TextView tvWord;
    @BindView(R.id.iv_mark)
    ImageView ivMark;
    @BindView(R.id.tv_symbol)
    TextView tvSymbol;
    @BindView(R.id.iv_broadcast)
    ImageView ivBroadcast;
    @BindView(R.id.ll)
    LinearLayout llMean;
    @BindView(R.id.tv_mean)
    TextView tvMean;
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.tv_ad)
    TextView tvAd;
    @BindView(R.id.ll_ad)
    LinearLayout llAd;
    @BindView(R.id.tv1)
    TextView tvIntroduceLabel;
    @BindView(R.id.tv_introduce)
    ExpandableTextView tvIntroduce;
    @BindView(R.id.iv_introduce_expand)
    ImageView ivIntroduceExpand;
    @BindView(R.id.card_introduce)
    CardView cardIntroduce;
    @BindView(R.id.tv2)
    TextView tvStoryLabel;
    @BindView(R.id.tv_story)
    ExpandableTextView tvStory;
    @BindView(R.id.iv_story_expand)
    ImageView ivStoryExpand;
    @BindView(R.id.card_story)
    CardView cardStory;
    @BindView(R.id.tv3)
    TextView tvExtraLabel;
    @BindView(R.id.tv_extra)
    ExpandableTextView tvExtra;
    @BindView(R.id.iv_extra_expand)
    ImageView ivExtraExpand;
    @BindView(R.id.card_extra)
    CardView cardExtra;
    @BindView(R.id.tv4)
    TextView tvDictionaryLabel;
    @BindView(R.id.tv_dictionary)
    ExpandableTextView tvDictionary;
    @BindView(R.id.iv_dictionary_expand)
    ImageView ivDictionaryExpand;
    @BindView(R.id.card_dictionary)
    CardView cardDictionary;

    /**
     * Created only in onViewCreated when a word argument exists; playBroadcast depends on it.
     */
    SoundPool soundPool = null;
    /**
     * The id returned by soundPool.load; it stays 0 until a sound is loaded.
     */
    int soundId = 0;
    H_Dict_Word word = null;

    public static WordDetailFragment newInstance(H_Dict_Word word) {
        WordDetailFragment fragment = new WordDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(wordArgKey, word);
        fragment.setArguments(bundle);
        return fragment;
    }

    public WordDetailFragment() {
    }

    /**
     * Does nothing unless the fragment is visible. It plays the loaded sound at full volume on
     * both channels, with priority 0, no loop and normal rate, then starts the icon's frame
     * animation.
     */
    public void playBroadcast() {
        if(isVisible()) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
            if(ivBroadcast != null) {
                // The cast works because the broadcast click sets anim_broadcast as the image
                // before calling this method.
                final AnimationDrawable animationDrawable = (AnimationDrawable) ivBroadcast.getDrawable();
                animationDrawable.start();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if(soundPool != null) {
            soundPool.release();
        }
    }

    @OnClick({R.id.iv_broadcast, R.id.iv_mark, R.id.ll_ad, R.id.iv_introduce_expand, R.id.iv_story_expand, R.id.iv_extra_expand, R.id.iv_dictionary_expand})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_mark:
                // Flips the in-memory flag before the save, so the callback reads the new value.
                word.setMarked(word.getMarked() ? false : true);
                if (!word.getMarked()) {
                    // LitePal's update skips fields that hold their Java default, so false has to
                    // be written explicitly through setToDefault.
                    word.setToDefault("marked");
                }
                // Updates the row with this word's id off the main thread; the icon changes only
                // after at least one row is written.
                word.updateAsync(word.getId()).listen(new UpdateOrDeleteCallback() {
                    @Override
                    public void onFinish(int rowsAffected) {
                        // ivMark is null once the view is gone.
                        if(rowsAffected > 0 && ivMark != null) {
                            ivMark.setImageResource(word.getMarked() ? R.drawable.word_marked : R.drawable.word_no_mark);
                        }
                    }
                });
                break;
            case R.id.iv_broadcast:
                ivBroadcast.setImageResource(R.drawable.anim_broadcast);
                playBroadcast();
                break;
            case R.id.ll_ad:
                // 触发广告点击事件
                String jsonString = PrefHelper.getString("word_ad");
                try {
                    // Reads the same word_ad JSON that onViewCreated used for the title. A parse
                    // failure is only logged, so the click does nothing.
                    JsonObject adObj = new JsonObject(new JSONObject(jsonString));
                    Utils.openUrlWithObject(getContext(), adObj.getString("action"), adObj.getString("action_url"), adObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_introduce_expand:
                // Each expand button flips its text's expanded state and then shows arrow_up when
                // expanded and arrow_down when collapsed; the three cases below follow the same
                // pattern.
                tvIntroduce.setExpanded(tvIntroduce.isExpanded() ? false : true);
                if(tvIntroduce.isExpanded()) {
                    ivIntroduceExpand.setImageResource(R.drawable.arrow_up);
                } else {
                    ivIntroduceExpand.setImageResource(R.drawable.arrow_down);
                }
                break;
            case R.id.iv_story_expand:
                tvStory.setExpanded(tvStory.isExpanded() ? false : true);
                if(tvStory.isExpanded()) {
                    ivStoryExpand.setImageResource(R.drawable.arrow_up);
                } else {
                    ivStoryExpand.setImageResource(R.drawable.arrow_down);
                }
                break;
            case R.id.iv_extra_expand:
                tvExtra.setExpanded(tvExtra.isExpanded() ? false : true);
                if(tvExtra.isExpanded()) {
                    ivExtraExpand.setImageResource(R.drawable.arrow_up);
                } else {
                    ivExtraExpand.setImageResource(R.drawable.arrow_down);
                }
                break;
            case R.id.iv_dictionary_expand:
                tvDictionary.setExpanded(tvDictionary.isExpanded() ? false : true);
                if(tvDictionary.isExpanded()) {
                    ivDictionaryExpand.setImageResource(R.drawable.arrow_up);
                } else {
                    ivDictionaryExpand.setImageResource(R.drawable.arrow_down);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the arguments were set by newInstance; with no word under the key, the whole
        // view setup is skipped.
        word = (H_Dict_Word) getArguments().getSerializable(wordArgKey);
        if(word != null) {
            // Both branches allow at most one stream, so one word's audio plays at a time.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().setMaxStreams(1).build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_RING, 100);
            }
            if(soundPool != null) {
                // Example: for the word apple the path is Utils.getDictDir() followed by
                // audios/apple.mp3. The returned id is what playBroadcast plays.
                soundId = soundPool.load(Utils.getDictDir() + "audios" + File.separator + word.getName() + ".mp3", 1);
            }
            // Example: for apple this looks for pictures/apple.jpg under Utils.getDictDir(); if
            // the file is absent, ivImage keeps whatever the layout gives it.
            File file = new File(Utils.getDictDir() + "pictures" + File.separator + word.getName() + ".jpg");
            if(file.exists()) {
                ivImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
            tvWord.setText(word.getName());
            tvSymbol.setText(word.getSymbol());
            tvMean.setText(word.getMean());
            tvIntroduce.setText(word.getSource());
            tvStory.setText(word.getStory());
            tvExtra.setText(word.getRemember());
            tvDictionary.setText(word.getDictionary());
            ivMark.setImageResource(word.getMarked() ? R.drawable.word_marked : R.drawable.word_no_mark);

            // A non-empty pref sets the ad title and text color. An empty one hides the whole ad
            // row. A JSON error leaves the row visible with its layout text.
            String jsonString = PrefHelper.getString("word_ad");
            if(!TextUtils.isEmpty(jsonString)) {
                // 设置广告
                JsonObject adObj = null;
                try {
                    adObj = new JsonObject(new JSONObject(jsonString));
                    tvAd.setText(adObj.getString("title"));
                    tvAd.setTextColor(Color.parseColor(adObj.getString("color")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                llAd.setVisibility(View.GONE);
            }

            // Each card is hidden when its field is empty: source for introduce, story, remember
            // for extra, and dictionary.
            if(TextUtils.isEmpty(word.getSource())) {
                cardIntroduce.setVisibility(View.GONE);
            }
            if(TextUtils.isEmpty(word.getStory())) {
                cardStory.setVisibility(View.GONE);
            }
            if(TextUtils.isEmpty(word.getRemember())) {
                cardExtra.setVisibility(View.GONE);
            }
            if(TextUtils.isEmpty(word.getDictionary())) {
                cardDictionary.setVisibility(View.GONE);
            }

        }
    }
}
