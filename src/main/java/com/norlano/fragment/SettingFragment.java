/*
 * Shows the settings tab: a header with the user's avatar and nickname, a list of setting rows,
 * and an activity banner with optional level and score rows filled from the "user/activity" reply.
 * renderSettings rebuilds the list from HSApplication's login state and user info and from
 * PrefHelper badge flags. It runs on view creation, on the user-info broadcast registered in
 * onAttach, and after the message badge is cleared. The banner rows come from onJsonLoaded, which
 * is reached through loadJson on view creation or through setLoading, whose HttpHelper reply
 * arrives at onSucceed. EventBus LoginEvents, received between onCreate and onDestroy, either
 * refetch or re-render from an empty object.
 */
package com.norlano.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.AboutUsActivity;
import com.norlano.activity.CacheManageActivity;
import com.norlano.activity.ChangeAvatarActivity;
import com.norlano.activity.LoginActivity;
import com.norlano.activity.MarkListActivity;
import com.norlano.activity.MessageListActivity;
import com.norlano.activity.ProfileSettingActivity;
import com.norlano.activity.PushListActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.activity.SuggestionActivity;
import com.norlano.activity.UpgradeActivity;
import com.norlano.activity.VideoManageActivity;
import com.norlano.common.CommonFragment;
import com.norlano.event.LoginEvent;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CircleImageView;
import com.norlano.widget.SettingItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends CommonFragment implements HttpHelper.HttpListener {

    private TextView nickNameView;

    private CircleImageView avatarView;

    /**
     * View of the mark row from the last logged-in render, kept so a later logged-out render can
     * remove it.
     */
    private View markItemView;

    /**
     * Created in onAttach and unregistered in onDetach; null before the first attach.
     */
    private BroadcastReceiver userInfoReceiver;

    private View orderItemView;

    /**
     * Parent of all setting rows; null until onCreateView, which is why renderSettings checks it
     * before touching any view.
     */
    private ViewGroup itemContainer;

    /**
     * Optional hook run when a tap on the message row clears the key_message_update flag; may be
     * null.
     */
    private Runnable refreshCallback;
    /**
     * Built once in onCreate and loaded in onCreateView; later refreshes through setLoading build
     * their own UrlHelper for the same path.
     */
    private UrlHelper activityUrl;
    /**
     * These eight fields are filled by ButterKnife.bind in onCreateView and are null until then,
     * so onJsonLoaded must not run before binding.
     */
    @BindView(R.id.tv_activity)
    TextView tvActivity;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.ll_level_score)
    LinearLayout llLevelScore;
    @BindView(R.id.iv_level)
    ImageView ivLevel;
    @BindView(R.id.ll_level)
    LinearLayout llLevel;
    @BindView(R.id.iv_score)
    ImageView ivScore;
    @BindView(R.id.ll_score)
    LinearLayout llScore;

    //跳转到指定的界面
    private void openActivity(Class<?> activityClass) {
        launchIntent(new Intent(getContext(), activityClass));
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    /**
     * Avatar taps lead to ChangeAvatarActivity only while logged in; otherwise they lead to
     * LoginActivity.
     */
    private void openAvatarSetting() {
        if (HSApplication.isLoggedIn()) {
            launchIntent(new Intent(getContext(), ChangeAvatarActivity.class));
        } else {
            launchIntent(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * Same login gate as openAvatarSetting, used by the personal-settings row.
     */
    private void openProfileSetting() {
        if (HSApplication.isLoggedIn()) {
            launchIntent(new Intent(getContext(), ProfileSettingActivity.class));
        } else {
            launchIntent(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * Fills the banner, level row and score row from the reply's "activity", "level" and "score"
     * objects. Each part is hidden when its object is absent or its title is empty. Otherwise its
     * title is shown, a click passes its action and action_url to Utils.openUrlWithObject, and an
     * optional color and image are applied.
     */
    @Override
    public void onJsonLoaded(JsonObject jsonObject) {
        super.onJsonLoaded(jsonObject);
        final JsonObject activityObject = jsonObject.getObject("activity");
        if(activityObject != null) {
            final String title = activityObject.getString("title");
            if(TextUtils.isEmpty(title)) {
                tvActivity.setVisibility(View.GONE);
            } else {
                tvActivity.setText(title);
                tvActivity.setVisibility(View.VISIBLE);
                tvActivity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openUrlWithObject(getContext(), activityObject.getString("action"), activityObject.getString("action_url"), activityObject);
                    }
                });
                String color = activityObject.getString("color");
                if(TextUtils.isEmpty(color)) {
                    // An empty banner color falls back to white before parsing.
                    color = "#FFFFFF";
                }
                // As for level and score, a color parseColor rejects is swallowed.
                try {
                    tvActivity.setBackgroundColor(Color.parseColor(color));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            tvActivity.setVisibility(View.GONE);
        }
        // Counts the level and score rows that end up visible, e.g. a level title with no score
        // object gives visibleRows = 1.
        int visibleRows = 0;
        JsonObject levelObject = jsonObject.getObject("level");
        if(levelObject != null) {
            final String title = levelObject.getString("title");
            if(TextUtils.isEmpty(title)) {
                llLevel.setVisibility(View.GONE);
            } else {
                visibleRows++;
                llLevel.setVisibility(View.VISIBLE);
                tvLevel.setText(title);
                final String color = levelObject.getString("color");
                // Without a color the level text keeps its current color.
                if(!TextUtils.isEmpty(color)) {
                    try {
                        tvLevel.setTextColor(Color.parseColor(color));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tvLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openUrlWithObject(getContext(), levelObject.getString("action"), levelObject.getString("action_url"), levelObject);
                    }
                });
                // The level icon is shown only when an image URL is given; loadImage fills it.
                String image = levelObject.getString("image");
                if(TextUtils.isEmpty(image)) {
                    ivLevel.setVisibility(View.GONE);
                } else {
                    ivLevel.setVisibility(View.VISIBLE);
                    loadImage(image, ivLevel);
                }
            }
        } else {
            llLevel.setVisibility(View.GONE);
        }
        JsonObject scoreObject = jsonObject.getObject("score");
        if(scoreObject != null) {
            final String title = scoreObject.getString("title");
            if(TextUtils.isEmpty(title)) {
                llScore.setVisibility(View.GONE);
            } else {
                visibleRows++;
                llScore.setVisibility(View.VISIBLE);
                tvScore.setText(title);
                final String color = scoreObject.getString("color");
                if(!TextUtils.isEmpty(color)) {
                    try {
                        tvScore.setTextColor(Color.parseColor(color));
                    } catch (Exception e) {
                    }
                }
                tvScore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openUrlWithObject(getContext(), scoreObject.getString("action"), scoreObject.getString("action_url"), scoreObject);
                    }
                });
                String image = scoreObject.getString("image");
                if(TextUtils.isEmpty(image)) {
                    ivScore.setVisibility(View.GONE);
                } else {
                    ivScore.setVisibility(View.VISIBLE);
                    loadImage(image, ivScore);
                }
            }
        } else {
            llScore.setVisibility(View.GONE);
        }
        // With both rows hidden (visibleRows 0) the shared container is hidden as well; a level
        // and a score give visibleRows 2, and the container is shown.
        if(visibleRows == 0) {
            llLevelScore.setVisibility(View.GONE);
        } else {
            llLevelScore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every successful reply, whatever its request code, is rendered through onJsonLoaded.
     */
    @Override
    public void onSucceed(JsonObject jsonObject, int requestCode) {
        onJsonLoaded(jsonObject);
    }

    /**
     * Replaces any earlier callback; passing null turns the hook off.
     */
    public void setRefreshCallback(Runnable refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * The flag only goes to the base class. In either case a new POST to "user/activity" is made
     * with this fragment as listener, so the reply lands in onSucceed.
     */
    @Override
    public void setLoading(boolean visible) {
        super.setLoading(visible);
        HttpHelper httpHelper = new HttpHelper(getContext());
        httpHelper.postJson(new UrlHelper("user/activity"), this);
    }

    @Override
    public boolean onFinish(int requestCode) {
        return false;
    }

    /**
     * This method changes no views, so after a failure the banner keeps what it last showed.
     */
    @Override
    public boolean onFailed(JsonObject jsonObject, int requestCode, boolean hasCache) {
        return false;
    }

    /**
     * Rebuilds the whole list on each call. All rows are removed and re-added in a fixed order,
     * and the order and mark rows are added only while logged in, so the list follows the current
     * login state and badge flags. Does nothing before onCreateView has set itemContainer, for
     * example when the user-info broadcast arrives right after onAttach.
     */
    public void renderSettings() {
        if (itemContainer != null) {
            itemContainer.removeAllViews();
            // 昵称
            String nickName = HSApplication.getUserInfo().getNickName();
            // An empty nickname hides the header text instead of showing a blank line.
            nickNameView.setVisibility(TextUtils.isEmpty(nickName) ? View.GONE : View.VISIBLE);
            nickNameView.setText(nickName);
            // 用户头像
            String avatar = HSApplication.getUserInfo().getAvatar();
            // A set avatar is loaded in its large-image form; with no avatar the default_profile
            // drawable is shown.
            if (!TextUtils.isEmpty(avatar)) {
                String path = Utils.toLargeImagePath(avatar);
                loadImageSized(path, avatarView, R.drawable.default_profile, R.drawable.default_profile);
            } else {
                avatarView.setImageResource(R.drawable.default_profile);
            }
            // 个人设置
            new SettingItem(R.drawable.main_set_personal_setting, HSApplication.isLoggedIn() ? R.string.setting_item_personal_setting : R.string.setting_item_login, null, false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    /**
                     * 点击个人设置时，如果用户已经登录，那么直接跳转到
                     * 个人设置分页；否则，直接转入登录界面
                     */
                    openProfileSetting();
                }
            }).addTo(itemContainer);
            // 我的订单
            if (HSApplication.isLoggedIn()) {
                SettingItem item = new SettingItem(R.drawable.order, R.string.setting_item_order, null, true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), SearchListActivity.class);
                        // SearchListActivity is reused for orders by passing the "order/list" url
                        // and a title as extras.
                        intent.putExtra("url", "order/list");
                        intent.putExtra("title", "我的订单");
                        startActivity(intent);
                    }
                });
                // The view from createView is kept in orderItemView so the else branch can take
                // it out once the user is no longer logged in.
                orderItemView = item.createView(itemContainer);
                item.addTo(itemContainer);
            } else if (orderItemView != null) {
                itemContainer.removeView(orderItemView);
            }
            // 我的视频
            new SettingItem(R.drawable.video, R.string.setting_item_video, null, false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openActivity(VideoManageActivity.class);
                }
            }).addTo(itemContainer);
            // 缓存管理
            new SettingItem(R.drawable.main_set_cache, R.string.setting_item_cache_manage, null, false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CacheManageActivity.class);
                    startActivity(intent);
                }
            }).addTo(itemContainer);
            // 我的消息
            new SettingItem(R.drawable.main_set_message, R.string.setting_item_message, null, true, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MessageListActivity.class);
                    // With the key_message_update flag set, a tap passes refresh=true, clears the
                    // flag, runs refreshCallback and re-renders so the badge disappears, all
                    // before the activity is launched. Without the flag the activity starts with
                    // no extra.
                    if (PrefHelper.getBoolean("key_message_update", false)) {
                        intent.putExtra("refresh", true);
                        PrefHelper.remove("key_message_update");
                        if (refreshCallback != null) {
                            refreshCallback.run();
                        }
                        renderSettings();
                    }
                    launchIntent(intent);
                }
            }).setBadgeVisible(PrefHelper.getBoolean("key_message_update", false)).addTo(itemContainer);
            // 我的收藏
            if (HSApplication.isLoggedIn()) {
                SettingItem item = new SettingItem(R.drawable.main_set_collection, R.string.setting_item_mark, null, false, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openActivity(MarkListActivity.class);
                    }
                });
                markItemView = item.createView(itemContainer);
                item.addTo(itemContainer);
            } else if (markItemView != null) {
                itemContainer.removeView(markItemView);
            }
            // 推送消息
            new SettingItem(R.drawable.main_set_push, R.string.setting_item_push_message, null, false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openActivity(PushListActivity.class);
                }
            }).addTo(itemContainer);
            // 建议反馈
            new SettingItem(R.drawable.setting_suggestion, R.string.setting_item_suggest, null, true, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), SuggestionActivity.class));
                }
            }).addTo(itemContainer);
            // 版本更新
            new SettingItem(R.drawable.setting_upgrade, getString(R.string.setting_item_version), null, false,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getContext(), UpgradeActivity.class));
                        }
                    }).setBadgeVisible(PrefHelper.getBoolean("key_version_hint", false)).addTo(itemContainer);
            // 关于我们
            new SettingItem(R.drawable.setting_abouts, R.string.setting_item_about, null, false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), AboutUsActivity.class));
                }
            }).addTo(itemContainer);
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any "com.zalsaro.user_info_change" broadcast re-renders the whole list. Registered on
        // the host activity, it is unregistered in onDetach.
        userInfoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                renderSettings();
            }
        };
        IntentFilter filter = new IntentFilter("com.zalsaro.user_info_change");
        // Registered on the host activity, so the unregister in onDetach must go through the same
        // activity.
        getActivity().registerReceiver(userInfoReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityUrl = new UrlHelper("user/activity");
        // onDestroy makes the matching unregister(this) call, so login events reach this fragment from
        // creation to destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header views are looked up by hand and the list is rendered before ButterKnife.bind,
        // since renderSettings uses only those fields. Binding comes before loadJson so the bound
        // views exist when onJsonLoaded handles the reply.
        View result = inflater.inflate(R.layout.main_tab_setting, container, false);
        nickNameView = (TextView) result.findViewById(R.id.nick_name);
        itemContainer = (ViewGroup) result.findViewById(R.id.container);
        avatarView = (CircleImageView) result.findViewById(R.id.avatar);
        // default_profile shows until renderSettings loads the user's avatar.
        avatarView.setImageResource(R.drawable.default_profile);
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAvatarSetting();
            }
        });
        renderSettings();
        ButterKnife.bind(this, result);
        loadJson(activityUrl);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        // Null only if onAttach never ran.
        if (userInfoReceiver != null) {
            getActivity().unregisterReceiver(userInfoReceiver);
        }
        super.onDetach();
    }

    @Subscribe
    public void onHandleLoginEvent(LoginEvent event) {
        // Code 1 refetches the banner data. Code 2 re-renders from an empty JsonObject, which
        // hides each part if getObject returns null for missing keys. Any other code is ignored,
        // and the settings list is not rebuilt here.
        if (event.getCode() == 1) {
            setLoading(true);
        } else if (event.getCode() == 2) {
            onJsonLoaded(new JsonObject());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd and onPageStart pair up by the same page name for the analytics agent.
        MobclickAgent.onPageEnd("SettingFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page title is set on every resume, so it is restored whenever the fragment comes
        // back to the foreground.
        setPageTitleRes(R.string.fragment_title_setting);
        MobclickAgent.onPageStart("SettingFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible while logged in refreshes the banner through setLoading(false);
        // becoming visible while logged out does nothing.
        if (isVisibleToUser && HSApplication.isLoggedIn()) {
            Logger.d("loadCacheData", new Object[0]);
            setLoading(false);
        }
    }
}
