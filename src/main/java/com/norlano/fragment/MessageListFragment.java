/*
 * Lists messages of one type from message/list, each row showing sender avatar, name, title, time
 * and an unread dot. onCreateView builds the request with the type argument and starts the first
 * load itself, which is why onLazyLoad is empty. Opening a row launches the message view, marks
 * that row read in memory and drops the cached response so the next load refetches the read state.
 */
package com.norlano.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.activity.MessageViewActivity;
import com.norlano.activity.UserInfoActivity;
import com.norlano.common.CommonListFragment;
import com.norlano.common.LocalJsonCache;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;

public class MessageListFragment extends CommonListFragment {

    private String type;
    /**
     * Request used for loading and refreshing; created in onCreateView, so setLoading must not run
     * earlier.
     */
    private UrlHelper urlHelper;

    public static MessageListFragment newInstance(Boolean isMark, String type) {
        MessageListFragment messageListFragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("is_marked", isMark);
        messageListFragment.setArguments(bundle);
        return messageListFragment;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, final JsonObject json) {
        TextView userName;
        TextView titleView;
        ImageView ivUnread;
        TextView tvTime;
        ImageView imageView;

        // A recycled row without a title view comes from some other layout and is replaced by a
        // fresh message row.
        if (convertView == null || convertView.findViewById(R.id.title) == null) {
            convertView = getInflater().inflate(R.layout.list_line_message, parent, false);
        }
        userName = (TextView) convertView.findViewById(R.id.name);
        titleView = (TextView) convertView.findViewById(R.id.title);
        ivUnread = (ImageView) convertView.findViewById(R.id.indicator);
        tvTime = (TextView) convertView.findViewById(R.id.edit_time);
        imageView = (ImageView) convertView.findViewById(R.id.image);

        // Tapping the avatar opens the sender's profile by user_id instead of the message.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("url", "user/userInfo?user_id=" + json.getString("user_id"));
                launchIntent(intent);
            }
        });

        titleView.setText(json.getString("title"));

        // is_read true hides the dot; onFirstPageData sets it after a click.
        ivUnread.setVisibility(json.getFlag("is_read") ? View.GONE : View.VISIBLE);
        tvTime.setText(json.getTimeText("edit_time"));

        String nickname = json.getString("nick_name");
        String img_url = json.getString("avatar");

        // Resetting to the default first keeps a recycled row from showing the previous sender's
        // avatar while the new one loads.
        imageView.setImageResource(R.drawable.default_profile);
        userName.setText("来自：" + nickname);
        loadImageSized(Utils.resolveUrl(img_url), imageView, R.drawable.default_profile,
                R.drawable.default_profile);

        return convertView;
    }

    @Override
    public void onListItemClick(View view, int position, long id, JsonObject json) {
        Intent intent = new Intent(getContext(), MessageViewActivity.class);
        intent.putExtra("uid", json.getString("uid"));
        intent.putExtra("type", type);
        startActivity(intent);
        // Called here with the clicked row, which it marks read.
        onFirstPageData(json);
        LocalJsonCache.removeCache(urlHelper);
    }

    @Override
    public void setLoading(boolean animate) {
        super.setLoading(animate);
        // A forced refresh resets data_ver to 0 before posting; other calls send the request with
        // its current parameters.
        if (animate) {
            urlHelper.putIntParam("data_ver", 0);
        }

        new HttpHelper(getActivity()).postJson(urlHelper, this);
    }

    @Override
    public void onFirstPageData(JsonObject json) {
        // Changes the in-memory row only, then redraws the list so its unread dot disappears.
        json.putBoolean("is_read", true);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_swipe_fragment, container, false);
        type = getArguments().getString("type");
        bindViews(view);
        setEmptyTextResource(R.string.empty_message_message);
        urlHelper = new UrlHelper("message/list", 300);
        urlHelper.putParam("type", type);
        loadJson(urlHelper);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MessageListFragment");
    }

    @Override
    public UrlHelper createUrlHelper() {
        UrlHelper helper = new UrlHelper("message/list");
        helper.putParam("type", type);
        return helper;
    }
}
