/*
 * Shows one teacher's profile, loaded from the address in the "url" extra, with an optional share
 * item and an error-report item in the menu. onCreate builds the views and starts a cached load
 * through a UrlHelper kept in a field, and each refresh through setLoading posts that same helper
 * again as request 2. onSucceed routes each reply by request id: 1 opens the share popup and 2
 * fills the profile through onJsonLoaded. The teacherId field stays empty until a profile has
 * loaded, and both menu actions check it before doing anything. onFailed swaps in the empty view
 * when request 2 fails without a cache.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CircleImageView;
import com.norlano.widget.CustomToast;

public class TeacherViewActivity extends CommonActivity
		implements HttpHelper.HttpListener
{
	private CircleImageView avatarView;
	private TextView nameView;
	private TextView genderView;
	private TextView bornDateView;
	private TextView schoolView;
	private TextView collegeView;
	private TextView emailView;
	private TextView phoneView;
	private TextView locationView;
	private TextView guideView;
	private TextView titleView;
	private TextView introduceView;

	/**
	 * Raw address from the launching intent, read only in onCreate to build urlHelper.
	 */
	private String url;
	private View contentView;
	private View emptyView;
	private View parentView;
	/**
	 * Built once in onCreate and reused by every refresh, so a data_ver value set in setLoading
	 * stays on it for later requests.
	 */
	private UrlHelper urlHelper;
	/**
	 * Taken from the "uid" field of each loaded profile; it is empty until then, and that is what
	 * the menu handlers test.
	 */
	private String teacherId;


	private void initViews()
	{
		// 初始化标题
		setTitle(R.string.title_teacher_info);

		contentView = findViewById(R.id.content_view);
		emptyView = findViewById(R.id.empty_view);
		parentView = findViewById(R.id.ll_parent_view);

		nameView = (TextView) findViewById(R.id.name);
		genderView = (TextView) findViewById(R.id.gender);
		bornDateView = (TextView) findViewById(R.id.born_date);
		schoolView = (TextView) findViewById(R.id.school);
		collegeView = (TextView) findViewById(R.id.college);
		emailView = (TextView) findViewById(R.id.email);
		phoneView = (TextView) findViewById(R.id.phone);
		locationView = (TextView) findViewById(R.id.location);
		guideView = (TextView) findViewById(R.id.guide);
		titleView = (TextView) findViewById(R.id.title);
		introduceView = (TextView) findViewById(R.id.introduce);
		avatarView = (CircleImageView) findViewById(R.id.iv_head);
		avatarView.setImageResource(R.drawable.default_profile);

		// The share item is added only when the stored "show_share_teacher" preference is true; it
		// defaults to hidden.
		if (PrefHelper.getBoolean("show_share_teacher", false))
		{
			addMenuItem(R.string.share_teacher, R.drawable.share, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Until onJsonLoaded sets teacherId there is nothing to share, so a toast
					// tells the user to wait for loading to finish.
					if (TextUtils.isEmpty(teacherId))
					{
						CustomToast.show("请耐心等待数据加载完毕！");
					}
					else
					{
						UrlHelper urlHelper = new UrlHelper("share/shareInfo");
						urlHelper.putParam("teacher_id", teacherId);
						// Request id 1 makes onSucceed open the share popup with this reply.
						new HttpHelper(1, TeacherViewActivity.this).postJson(urlHelper, TeacherViewActivity.this);
					}
				}
			});
		}
		addMenuItem(R.string.news_menu_item_error, R.drawable.menu_image_report, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (TextUtils.isEmpty(teacherId))
				{
					CustomToast.show("请耐心等待数据加载完毕！");
				}
				else
				{
					// The report goes to SuggestionActivity with type "23" and the teacher id as
					// refer_id.
					Intent intent = new Intent(getHostContext(), SuggestionActivity.class);
					intent.putExtra("type", "23");
					intent.putExtra("refer_id", teacherId);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.teacher_view;
	}

	@Override
	public void onJsonLoaded(JsonObject jsonObject)
	{
		// This undoes the swap made by onFailed, so a later successful load brings the content
		// back.
		if (emptyView.getVisibility() == View.VISIBLE)
		{
			emptyView.setVisibility(View.GONE);
		}

		if (contentView.getVisibility() == View.GONE)
		{
			contentView.setVisibility(View.VISIBLE);
		}

		nameView.setText(jsonObject.getString("name"));
		genderView.setText(jsonObject.getGenderText());
		bornDateView.setText(jsonObject.getString("born_date"));
		schoolView.setText(jsonObject.getString("school"));
		collegeView.setText(jsonObject.getString("college"));
		guideView.setText(jsonObject.getString("guide"));
		titleView.setText(jsonObject.getString("title"));
		emailView.setText(jsonObject.getString("email"));
		phoneView.setText(jsonObject.getString("office_tel"));
		locationView.setText(jsonObject.getString("location"));
		// introduce is the only field read with getHtml instead of getString.
		introduceView.setText(jsonObject.getHtml("introduce"));
		// teacherId is set only after the views are filled; from here on, the menu items stop
		// showing the wait toast.
		teacherId = jsonObject.getString("uid");

		// The image path goes through Utils.resolveUrl, and default_profile is passed for both
		// drawable arguments.
		loadImageSized(Utils.resolveUrl(jsonObject.getString("image")), avatarView,
				R.drawable.default_profile, R.drawable.default_profile);
	}

	@Override
	public void onSucceed(JsonObject jsonObject, int reqId)
	{
		// These ids match the ones given to HttpHelper in this class: 1 from the share menu and 2
		// from setLoading.
		if (reqId == 1)
		{
			Utils.showSharePopup(getHostContext(), parentView, jsonObject, this, "teacher", teacherId);
		}
		else if (reqId == 2)
		{
			onJsonLoaded(jsonObject);
		}
		else if (reqId == 123456)
		{
			CustomToast.show(jsonObject.getString("msg"));
		}
	}

	@Override
	public void setLoading(boolean isLoading)
	{
		super.setLoading(isLoading);

		if (isLoading)
		{
			// A forced load sets data_ver to 0 on the shared helper; the request below is posted
			// whether isLoading is true or false.
			urlHelper.putIntParam("data_ver", 0);
		}

		new HttpHelper(2, this).postJson(urlHelper, this);
	}

	@Override
	public boolean onFinish(int reqId)
	{
		// hideLoading runs after every request, whether it is the share request or the profile
		// request.
		hideLoading();
		return false;
	}

	@Override
	public boolean onFailed(JsonObject errObj, int reqId, boolean hasCache)
	{
		// Only a failure of the profile request (id 2) with no cache switches to the empty view.
		// With a cache, and for share failures, the screen stays as it is.
		if (reqId == 2 && !hasCache)
		{
			if (emptyView.getVisibility() == View.GONE)
			{
				emptyView.setVisibility(View.VISIBLE);
			}

			if (contentView.getVisibility() == View.VISIBLE)
			{
				contentView.setVisibility(View.GONE);
			}
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initViews();

		// The launcher must supply url; it is wrapped once here and kept for later refreshes.
		url = getIntent().getStringExtra("url");
		urlHelper = new UrlHelper(url, 300);
		// This cached load is the first one; later refreshes come through setLoading as request 2.
		loadJsonCached(urlHelper);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Page tracking is paired: onPageEnd here and onPageStart in onResume, both under the
		// class name.
		MobclickAgent.onPageEnd("TeacherViewActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("TeacherViewActivity");
		MobclickAgent.onResume(this);
	}
}
