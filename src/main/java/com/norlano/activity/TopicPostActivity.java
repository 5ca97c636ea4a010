/*
 * Lets the user write a new topic or edit an existing one, then posts the title, the content and
 * the uploaded image URLs to a server address. onCreate picks the mode from the "is_edit" extra.
 * Edit mode fills the fields from extras and posts to topic/post with the topic id. New mode
 * restores the saved draft and posts to the address in the "url" extra. onCreate's draft lookup
 * depends on draftKeyPrefix, which only onPrepare sets, and onStop saves the drafts under that
 * prefix outside edit mode. A failure with state 102 asks the user to pick a board through
 * SearchActivity, and each board returned in onActivityResult triggers another post to that
 * board's URL. A success clears the form and the draft and closes the screen.
 */
package com.norlano.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonUploadActivity;
import com.norlano.common.DraftCache;
import com.norlano.entity.SelectResult;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomToast;

import java.util.ArrayList;

/** 发表/编辑帖子 */
public class TopicPostActivity extends CommonUploadActivity
		implements HttpHelper.HttpListener
{
	private EditText titleEdit;
	private EditText contentEdit;
	/**
	 * This view is hidden in edit mode.
	 */
	private View uploadView;

	/**
	 * Null in new mode; postTopic still passes it as a parameter.
	 */
	private String topicId;

	private String postUrl;             // 发帖url
	/**
	 * Set only in onPrepare; onCreate and onStop build the "title" and "content" draft keys from
	 * it.
	 */
	private String draftKeyPrefix;

	/** 把标题、内容和已上传的图片提交到指定地址 */
	private void postTopic(String url)
	{
		// topic_id is only set in edit mode.
		String content = contentEdit.getText().toString();
		// url is either postUrl or a board address taken from onActivityResult.
		UrlHelper urlHelper = new UrlHelper(url);
		urlHelper.putParam("title", titleEdit.getText().toString());
		urlHelper.putParam("content", content);
		urlHelper.putParam("images", getUploadedUrls());
		urlHelper.putParam("topic_id", topicId);

		// No request id is given, so onSucceed and onFailed handle every reply the same way.
		new HttpHelper(getHostActivity()).postJson(urlHelper, this);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.topic_post_view;
	}

	@Override
	public void onSucceed(JsonObject jsonObject, int reqId)
	{
		// On success the upload list and both fields are reset, RESULT_OK goes back to the caller,
		// the draft is cleared, and the screen closes.
		stopLoading();

		resetList();
		titleEdit.setText(null);
		contentEdit.setText(null);
		CustomToast.show(jsonObject.getString("msg"));
		setResult(RESULT_OK);
		clearDraft();

		finish();
	}

	@Override
	public boolean onFinish(int reqId)
	{
		stopLoading();
		return false;
	}

	@Override
	public boolean onFailed(final JsonObject errObj, int reqId, boolean hasCache)
	{
		boolean handled = false;
		// State 102 is the only code handled here; any other failure returns false.
		int errCode = errObj.getInt("state");

		if (errCode == 102)
		{
			new CustomDialog.Builder(this)
					.setNegativeButton(R.string.cancel, null)
					.setMessage(errObj.getString("msg"))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(TopicPostActivity.this, SearchActivity.class);
							intent.putExtra("isSingle", true);
							intent.putExtra("title", "请选择版面");
							// The selection screen loads its choices from the error's action_url
							// and allows a single pick.
							intent.putExtra("url", errObj.getString("action_url"));
							launchIntent(intent);
						}
					})
					.create()
					.show();


			handled = true;
		}

		return handled;
	}

	@Override
	public void onPrepare()
	{
		draftKeyPrefix = "topic_";
		// setDraftKey receives only the prefix.
		setDraftKey(draftKeyPrefix);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any result that carries a "selectResult" list posts the topic once per entry, whatever
		// the request and result codes are.
		if (data != null)
		{
			ArrayList<SelectResult> selectResults = data.getParcelableArrayListExtra("selectResult");
			if (null != selectResults && selectResults.size() > 0)
			{
				for (SelectResult selectResult : selectResults)
				{
					postTopic(selectResult.getUrl());
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_post_new_topic);

		titleEdit = (EditText) findViewById(R.id.title);
		titleEdit.setVisibility(View.VISIBLE);
		contentEdit = (EditText) findViewById(R.id.content);
		uploadView = findViewById(R.id.upload_view);

		boolean isEdit = getIntent().getBooleanExtra("is_edit", false);
		if (isEdit)
		{
			setTitle("编辑主题");
			uploadView.setVisibility(View.GONE);

			String title = getIntent().getStringExtra("title");
			String value = getIntent().getStringExtra("value");
			titleEdit.setText(title);
			contentEdit.setText(value);

			topicId = getIntent().getStringExtra("topic_id");
			// Edit mode always posts to topic/post and ignores any url extra.
			postUrl = "topic/post";
		}
		else
		{
			// The draft keys are the prefix plus "title" or "content", the same keys onStop
			// writes.
			titleEdit.setText(DraftCache.getDraft(draftKeyPrefix + "title"));
			contentEdit.setText(DraftCache.getDraft(draftKeyPrefix + "content"));
			postUrl = getIntent().getStringExtra("url");

			// The post address is parsed only to read a "message" parameter; when that parameter
			// is non-empty, a notice is shown with both flags set to true.
			UrlHelper urlHelper = new UrlHelper(postUrl);
			String message = urlHelper.getParams().get("message");
			if (!TextUtils.isEmpty(message))
			{
				showNoticeIgnoringPref(message, true, true);
			}
		}

		setMenuTextRes(R.string.submit, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in order: a title is required, then either content or at least one
				// uploaded image, then no upload may still be running.
				if (TextUtils.isEmpty(titleEdit.getText()))
				{
					CustomToast.show(R.string.post_empty_title);
				}
				else if (TextUtils.isEmpty(contentEdit.getText().toString()) &&
						TextUtils.isEmpty(getUploadedUrls()))
				{
					CustomToast.show(R.string.post_empty_content);
				}
				else if (isUploading())
				{
					CustomToast.show(R.string.toast_is_uploading);
				}
				else
				{
					// showLoading is paired with stopLoading in onSucceed and in onFinish.
					showLoading();
					postTopic(postUrl);
				}
			}
		});

	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("TopicPostActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("TopicPostActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Drafts are saved on every stop outside edit mode, whose fields hold an existing topic.
		if (!getIntent().getBooleanExtra("is_edit", false))
		{
			DraftCache.saveDraft(draftKeyPrefix + "title", titleEdit.getText().toString());
			DraftCache.saveDraft(draftKeyPrefix + "content", contentEdit.getText().toString());
		}
	}
}
