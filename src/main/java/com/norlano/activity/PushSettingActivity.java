/*
 * Binds four toggle switches to boolean preferences in PrefHelper; each preference counts as on
 * until it is first written. Every change writes its own key. The topic, message and news
 * listeners then call syncSwitches, which reads all four keys again and sets each switch from
 * storage; the vibrate listener only writes its key. onCreate calls syncSwitches once, after all
 * listeners are attached, so the first state shown comes from storage.
 */
package com.norlano.activity;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.util.PrefHelper;
import com.norlano.widget.WiperSwitch;

public class PushSettingActivity extends CommonActivity {

    /**
     * Stored under key_topic_reply; the other three switches use key_message_reply, key_news_reply
     * and key_news_vibrate.
     */
    private WiperSwitch topicReplySwitch;// 帖子回复
    private WiperSwitch messageReplySwitch;
    private WiperSwitch newsReplySwitch;
    private WiperSwitch newsVibrateSwitch;

    @Override
    public int getLayoutId() {
        return R.layout.push_setting_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_set_push);

        topicReplySwitch = (WiperSwitch) findViewById(R.id.topic_reply);
        topicReplySwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {

            @Override
            public void onChanged(boolean checkState) {
                // The preference is written first, so the syncSwitches call after it reads the new
                // value.
                PrefHelper.putBoolean("key_topic_reply", checkState);
                syncSwitches();
            }
        });
        messageReplySwitch = (WiperSwitch) findViewById(R.id.message_reply);
        messageReplySwitch
                .setOnChangedListener(new WiperSwitch.OnChangedListener() {

                    @Override
                    public void onChanged(boolean checkState) {
                        PrefHelper.putBoolean("key_message_reply",
                                checkState);
                        syncSwitches();
                    }
                });
        newsReplySwitch = (WiperSwitch) findViewById(R.id.news_reply);
        newsReplySwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {

            @Override
            public void onChanged(boolean checkState) {
                PrefHelper.putBoolean("key_news_reply", checkState);
                syncSwitches();
            }
        });
        newsVibrateSwitch = (WiperSwitch) findViewById(R.id.news_vibrate);
        newsVibrateSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {

            @Override
            public void onChanged(boolean checkState) {
                // Only the preference is written; the other switches are not set again after this
                // change.
                PrefHelper.putBoolean("key_news_vibrate", checkState);
            }
        });
        syncSwitches();
    }

    /**
     * Sets all four switches from storage; the default true means a key that was never written
     * shows its switch as on.
     */
    private void syncSwitches() {
        topicReplySwitch.setChecked(PrefHelper.getBoolean(
                "key_topic_reply", true));
        messageReplySwitch.setChecked(PrefHelper.getBoolean(
                "key_message_reply", true));
        newsReplySwitch.setChecked(PrefHelper.getBoolean(
                "key_news_reply", true));
        newsVibrateSwitch.setChecked(PrefHelper.getBoolean(
                "key_news_vibrate", true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start pairs with the page end in onPause for analytics.
        MobclickAgent.onPageStart("PushSettingActivity");
        MobclickAgent.onResume(this);// 在onResume方法里调用，用来统计Activity的生命周期。
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PushSettingActivity");
        MobclickAgent.onPause(this);
    }
}
