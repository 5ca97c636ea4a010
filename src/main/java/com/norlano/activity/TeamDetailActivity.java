/*
 * Shows a team's name, avatar, HTML description and course list, fetched by team id from the
 * team/view endpoint. onCreate reads the "team_id" extra and calls loadTeam, which posts request
 * 1. onSucceed then fills the header and hands the list in the response to a FavorCourseAdapter.
 * Each refresh through setLoading repeats loadTeam. If request 1 fails without a cache, the
 * content is hidden and the empty view is shown; a later success reverses that swap.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.adapter.FavorCourseAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CircleImageView;
import com.norlano.widget.CustomListView;

import java.util.ArrayList;

public class TeamDetailActivity extends CommonActivity implements HttpHelper.HttpListener
{
	private View contentView;
	private View emptyView;
	// 老师名和标题
	private TextView teacherNameView;
	private TextView introduceView;
	private TextView courseTitleView;

	private String teamId;       // 团队id
	private CustomListView courseListView;      // 老师课程列表
	private CircleImageView teacherAvatar;      // 老师头像
	/**
	 * The list from the last successful response; each load replaces it whole.
	 */
	private ArrayList<JsonObject> teamCourses;

	/**
	 * 显示老师的全部课程
	 *
	 * @param teamCourses 老师课程列表
	 */
	private void showCourses(ArrayList<JsonObject> teamCourses)
	{
		// A new adapter is built on every load, so the list view shows only the latest response.
		FavorCourseAdapter favorCourseAdapter = new FavorCourseAdapter(this, teamCourses);
		courseListView.setAdapter(favorCourseAdapter);
	}

	/** 加载团队 */
	private void loadTeam()
	{
		showLoading();
		// team_id comes from the intent, and the reply reaches onSucceed as request 1.
		UrlHelper urlHelper = new UrlHelper("team/view");
		urlHelper.putParam("team_id", teamId);
		new HttpHelper(1, this).postJson(urlHelper, this);
	}

	/** 初始化控件 */
	private void initViews()
	{
		setTitle("主讲老师");

		contentView = findViewById(R.id.content_view);
		emptyView = findViewById(R.id.empty_view);
		TextView emptyText = (TextView) findViewById(R.id.empty_text);
		// The empty view shows this generic notice text whenever onFailed reveals it.
		emptyText.setText(R.string.text_empty_notice);

		teacherAvatar = (CircleImageView) findViewById(R.id.civ_teacher_img);
		teacherNameView = (TextView) findViewById(R.id.tv_teacher_name);
		introduceView = (TextView) findViewById(R.id.tv_teacher_introduce);
		courseTitleView = (TextView) findViewById(R.id.tv_course_title);

		courseListView = (CustomListView) findViewById(R.id.clv_course_container);


	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_teacher_detail;
	}

	@Override
	public void onSucceed(JsonObject jsonObject, int reqId)
	{
		if (reqId == 1)
		{
			// This reverses the swap made by onFailed, so a retry after a failure brings the
			// content back.
			if (emptyView.getVisibility() == View.VISIBLE)
			{
				emptyView.setVisibility(View.GONE);
			}

			if (contentView.getVisibility() == View.GONE)
			{
				contentView.setVisibility(View.VISIBLE);
			}

			loadImage(Utils.resolveUrl(jsonObject.getString("image")), teacherAvatar);

			String teacherName = jsonObject.getString("name");
			teacherNameView.setText(teacherName);

			String introduce = jsonObject.getString("description");
			// description is parsed as HTML before it is displayed.
			introduceView.setText(Html.fromHtml(introduce));

			// The list header reads as the teacher's name followed by "all courses".
			courseTitleView.setText(teacherName + "的全部课程");

			// getList's result is cast to ArrayList, and the adapter receives this same list
			// object.
			teamCourses = (ArrayList<JsonObject>) jsonObject.getList();

			showCourses(teamCourses);
		}
	}

	@Override
	public void setLoading(boolean isLoading)
	{
		super.setLoading(isLoading);

		// Every setLoading call starts a fresh loadTeam, whether isLoading is true or false.
		loadTeam();
	}

	@Override
	public boolean onFinish(int reqId)
	{
		// stopLoading ends the indicator that showLoading started in loadTeam.
		stopLoading();
		return false;
	}

	@Override
	public boolean onFailed(JsonObject errObj, int reqId, boolean hasCache)
	{
		// Only a failure of request 1 with no cache shows the empty view; with a cache it is ignored.
		if (reqId == 1 && !hasCache)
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
		teamId = getIntent().getStringExtra("team_id");

		loadTeam();

		initViews();

	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("TeamDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("TeamDetailActivity");
		MobclickAgent.onResume(this);
	}
}
