/*
 * Shows another user's public profile from the address in the "url" extra: nickname, college, exam
 * year, a list of link rows and a send-message button. onCreate sets up the views and calls
 * setLoading(true), which posts the request. onSucceed passes the reply to onJsonLoaded, which
 * rebuilds the rows in the container from scratch. onJsonLoaded also sets the userId field, which
 * openMessage hands to MessagePostActivity. The message button appears only after a load.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CircleImageView;
import com.norlano.widget.SettingItem;

import java.util.List;

public class UserInfoActivity extends CommonActivity
		implements HttpHelper.HttpListener
{
	private CircleImageView avatarView;

	private ViewGroup container;
	private String url;
	/**
	 * Set from user_id on each load and read by openMessage.
	 */
	private String userId;


	private void openMessage()
	{
		Intent intent = new Intent(getHostContext(), MessagePostActivity.class);
		// The recipient is passed under the "user_read" key.
		intent.putExtra("user_read", userId);
		startActivity(intent);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.user_info_view;
	}

	@Override
	public void onJsonLoaded(JsonObject jsonObject)
	{
		userId = jsonObject.getString("user_id");
		String avatar = jsonObject.getString("avatar");

		// An empty avatar keeps the default_profile image that onCreate set.
		if (!TextUtils.isEmpty(avatar))
		{
			loadImageSized(avatar, avatarView, R.drawable.default_profile,
					R.drawable.default_profile);
		}

		// The rows are cleared first, so repeated loads do not stack duplicate rows.
		container.removeAllViews();
		String nickName = jsonObject.getString("nick_name");
		String college = jsonObject.getString("college");
		String examYear = jsonObject.getString("exam_year");

		new SettingItem(0, R.string.setting_item_nickname,
				nickName, true, null).addTo(container);
		new SettingItem(0, R.string.setting_item_college,
				college, false, null).addTo(container);
		new SettingItem(0, R.string.setting_item_exam_year,
				examYear, false, null).addTo(container);

		List<JsonObject> list = jsonObject.getList();
		// A blank spacer 15dp high separates the fixed rows from the rows the server supplies.
		View moreView = new View(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.dpToPx(this, 15.0F));
		moreView.setLayoutParams(layoutParams);
		container.addView(moreView);
		// Each list item becomes a row named by its title, and a tap opens its action and
		// action_url with that title passed in a bundle.
		for (final JsonObject item : list)
		{
			new SettingItem(0, item.getString("title"), null,
					false, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle params = new Bundle();
					params.putString("title", item.getString("title"));
					Utils.openUrlWithData(getHostContext(), item.getString("action"),
							item.getString("action_url"), params, null);
				}
			}).addTo(container);
		}

		TextView messageBtn = (TextView) findViewById(R.id.send_message);
		messageBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openMessage();
			}
		});

		// The button becomes visible only once a profile has loaded and userId is set.
		messageBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSucceed(JsonObject jsonObject, int reqId)
	{
		onJsonLoaded(jsonObject);
	}

	@Override
	public void setLoading(boolean isLoading)
	{
		super.setLoading(isLoading);

		// A new helper is built from url on every call, whatever the value of isLoading.
		UrlHelper urlHelper = new UrlHelper(url);
		new HttpHelper(this).postJson(urlHelper, this);
	}

	@Override
	public boolean onFinish(int reqId)
	{
		stopLoading();
		return false;
	}

	@Override
	public boolean onFailed(JsonObject errObj, int reqId, boolean hasCache)
	{
		// Failures are ignored here, and the screen stays as it was.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_user_info);
		url = getIntent().getStringExtra("url");
		container = (ViewGroup) findViewById(R.id.container);

		avatarView = (CircleImageView) findViewById(R.id.avatar);
		avatarView.setImageResource(R.drawable.default_profile);

		// This is the first load, and it needs url and container, both set above.
		setLoading(true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("UserInfoActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("UserInfoActivity");
		MobclickAgent.onResume(this);
	}
}
