/*
 * Displays one question in a paged question viewer. The host first calls setQuestionInfo or
 * setQuestionInfoWithLabel so that onCreateView can fill the index header. It then calls
 * showQuestion with pre-parsed spans and choice lists, which fill the stem, choices, answer,
 * analysis and an optional video thumbnail. Picking a choice writes the user's answer to the local
 * answer database, reports it to QuestionShowActivity and to the host's next-item listener, and
 * records it in the question JSON so it can be reselected. The mark and share buttons post
 * requests whose reply codes 1 and 2 are handled in onSucceed, while the report and topic buttons
 * open other screens with the question id.
 */
package com.norlano.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.QuestionShowActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.activity.SuggestionActivity;
import com.norlano.activity.VideoDetailActivity;
import com.norlano.common.CommonFragment;
import com.norlano.common.LocalJsonCache;
import com.norlano.common.QuestionChoiceGroup;
import com.norlano.common.QuestionViewBuilder;
import com.norlano.database.QuestionAnswerDBHelper;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;
import com.norlano.widget.ImageTextView;

import java.util.List;
import java.util.Map;

//获题目内容
public class QuestionContentFragment extends CommonFragment implements HttpHelper.HttpListener {

	private LinearLayout progressView;// 正常浏览页的进度条视图
	private View failView;
	private ScrollView scrollView;// 正常浏览页
	private TextView emptyText;
	private View relativeView;

	private LinearLayout extraLayout;
	private View answerImageLayout;
	private View answerVideoLayout;
	private ImageView answerImageView;

	private LinearLayout shareLayout, markLayout, reportLayout, redirectLayout;
	private TextView topicCountView;
	private ImageTextView shareButton, markButton, reportButton, redirectButton;

	private LinearLayout questionLayout;
	private LinearLayout choiceLayout;
	private LinearLayout answerLayout;
	private LinearLayout analysisLayout;
	private LinearLayout bottomLayout;
	private TextView materialText;

	private View answerTitle, analysisTitle;

	/**
	 * The null check lets showQuestion call this before onCreateView has assigned markButton.
	 */
	private void setMarkFocused(boolean focused) {
		if (markButton != null) {
			markButton.setFocused(focused);
		}
	}

	/**
	 * Opens the feedback screen with the question id as refer_id, and does nothing while the
	 * fragment is detached.
	 */
	private void openSuggestion(){
		if (getActivity() != null){
			Intent intent = new Intent(getContext(), SuggestionActivity.class);
			intent.putExtra("type", "21");
			intent.putExtra("refer_id", questionId);
			startActivity(intent);
		}
	}

	private JsonObject questionJson;
	/**
	 * Both stay -1 until setQuestionInfo runs, and a total of -1 makes onCreateView show
	 * indexLabel instead of "position/total".
	 */
	private int position = -1; // 在列表中的位置
	private int total = -1; // 一共多少道题
	private String questionId = "";
	private String sourceId = "";
	private String sourceName = "";
	private String indexLabel;
	/**
	 * showQuestion skips rendering while this is true unless isDownload is set; onCreateView
	 * resets it to false for each new view.
	 */
	private boolean loaded = false;

	private Map<String, String> answerCache = new ArrayMap<String, String>();

	/**
	 * Assigned in onCreateView and used by the choice listener to store the user's answer per
	 * question id.
	 */
	private QuestionAnswerDBHelper answerDbHelper;

	/**
	 * Must run before onCreateView for the header to show these values; it leaves indexLabel
	 * unchanged.
	 */
	public void setQuestionInfo(int position, int total, String questionId,
			String sourceId, String sourceName) {
		this.position = position;
		this.total = total;
		this.questionId = questionId;
		this.sourceId = sourceId;
		this.sourceName = sourceName;
	}

	/**
	 * The label is shown in the header only when total is -1.
	 */
	public void setQuestionInfoWithLabel(int position, int total,
			String questionId, String sourceId, String sourceName, String label) {
		this.position = position;
		this.total = total;
		this.questionId = questionId;
		this.sourceId = sourceId;
		this.sourceName = sourceName;
		this.indexLabel = label;
	}

	public void showQuestion(final QuestionShowActivity.OnClickItemToNext itemNextListener,
			 JsonObject json,List<Object> questionSpans,
			List<List<Object>> choices,List<Object> answerSpans,
			List<Object> analysisSpans, boolean hasMarked, int textSize, int choiceSize,
			boolean isDownload, final String position, int imgFailCount, boolean hasLatex) {

		// The mark state is applied first, so it is refreshed even when the rest of the rendering
		// is skipped below.
		setMarkFocused(hasMarked);

		if (loaded && !isDownload) {
			return;
		}
		questionJson = json;
		// The passed flag is replaced by a scan of the JSON text for an escaped alt="latex"
		// attribute, and the result is only logged.
		hasLatex =  questionJson.toString().contains("alt=\\\"latex\\\"");

		materialText.setText(questionJson.getString("material"));

		int count = json.getInt("topic_count");
		// The topic badge is made visible only for a nonzero count; at zero it keeps its layout
		// default.
		if (count != 0) {
			topicCountView.setText(String.valueOf(count));
			topicCountView.setVisibility(View.VISIBLE);
		}

		final String  videoUrl = questionJson.getString("video_url");
		final String videoImage = questionJson.getString("video_image");
		// The thumbnail is shown only when both the video URL and the image are present, and a tap
		// opens VideoDetailActivity with the URL.
		if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(videoImage)){
			loadImageSized(videoImage, answerImageView,R.drawable.video_default_img,R.drawable.video_default_img);
			answerImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(videoUrl)) {
						Intent intent = new Intent(getContext(),VideoDetailActivity.class);
						intent.putExtra("url", videoUrl);
						startActivity(intent);
					} else {
						CustomToast.show(R.string.video_path_null);
					}
				}
			});
			answerVideoLayout.setVisibility(View.VISIBLE);
		} else {
			answerVideoLayout.setVisibility(View.GONE);
		}

		Logger.i("  position   == "+ position +"  hasLatex  == "+hasLatex+ "  isDownload  == true  imgFailCount  == "+imgFailCount);
		boolean typeSame = true;
		QuestionViewBuilder viewBuilder = new QuestionViewBuilder(getContext(), textSize);
		viewBuilder.addSpans(questionLayout, questionSpans);
		viewBuilder.addSpans(answerLayout, answerSpans);
		viewBuilder.addSpans(analysisLayout, analysisSpans);
		// Each heading is hidden when its span list is null or empty, so no empty section titles
		// appear.
		if (answerSpans != null && answerSpans.size() != 0) {
			answerTitle.setVisibility(View.VISIBLE);
		} else {
			answerTitle.setVisibility(View.GONE);
		}
		if (analysisSpans != null && analysisSpans.size() != 0) {
			analysisTitle.setVisibility(View.VISIBLE);
		} else {
			analysisTitle.setVisibility(View.GONE);
		}
		// The choice group and the swap from progress to content both happen only when choices is
		// non-null; otherwise the progress view stays up.
		if (choices != null && choiceLayout != null) {
			if (choices.size() > 0) {

				// The correct answer is captured here so that it is stored next to the user's
				// selection on every change.
				final String answer = questionJson.getString("answer");

				// Type 2 gives false and any other type gives true; the value goes to the choice
				// group and to the next-item listener.
				typeSame = questionJson.getInt("question_type") != 2;
				final boolean finalType = typeSame;
				choiceLayout.setVisibility(View.VISIBLE);
				// Clears choiceLayout before a new group is built on it, since a
				// download-triggered call can render the same fragment again.
				choiceLayout.removeAllViews();
				QuestionChoiceGroup questionChoiceGroup = new QuestionChoiceGroup(getContext(),
						choiceLayout, choices, typeSame, textSize, new QuestionChoiceGroup.MyListener() {
					@Override
					public void onAnswerChanged(String selectedAnswer) {
						// Looks up a stored row by question id and inserts (id, answer, selection)
						// when none exists, or updates it with arguments in the order answer,
						// selection, id. When the cursor is null nothing is saved and no callbacks
						// run.
						Cursor cursor = answerDbHelper.queryUserAnswer(new String[]{String.valueOf(questionId)});
						if (cursor != null) {
							if (cursor.getCount() == 0) {
								answerDbHelper.insertAnswer(new String[]{String.valueOf(questionId), answer, selectedAnswer});
							} else {
								answerDbHelper.updateAnswer(new String[]{answer, selectedAnswer, String.valueOf(questionId)});
							}
							cursor.close();
							onAnswerSelected(selectedAnswer);
							// The position passed on is showQuestion's String parameter, not the
							// int field of the same name.
							itemNextListener.onItemNext(String.valueOf(questionId), selectedAnswer, finalType, position);
							// Keeping the selection in the JSON lets selectByAnswer restore it
							// when the question is rendered again.
							questionJson.put("DBAnswer_id", selectedAnswer);
						}
					}
				}, choiceSize);
				questionChoiceGroup.selectByAnswer(questionJson.getString("DBAnswer_id"));
			} else {
				choiceLayout.setVisibility(View.GONE);
			}

			// A null progressView means the view was never created, so the visibility swap is
			// skipped.
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
				failView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				// Share is hidden only when the question has no share_url and the
				// show_share_question preference is off.
				if (questionJson != null && TextUtils.isEmpty(questionJson.getString("share_url"))
						&& !PrefHelper.getBoolean("show_share_question", false)){
					shareLayout.setVisibility(View.GONE);
				}else {
					shareLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	/**
	 * The header shows position as-is, so one is subtracted for the activity, e.g. position 3 is
	 * stored at index 2; the host must be a QuestionShowActivity.
	 */
	public void onAnswerSelected(String newAnswer) {
		((QuestionShowActivity) getActivity()).setAnswer(position - 1, newAnswer);
	}

	@Override
	public boolean onFailed(JsonObject error, int what, boolean hasCache) {
		return false;
	}

	@Override
	public void onSucceed(JsonObject json, int what) {
		if (what == 1){
			CustomToast.show(json.getString("msg"));
			((QuestionShowActivity)getActivity()).clearCache();
			UrlHelper urlHelper = new UrlHelper("mark_list.php");
			urlHelper.putIntParam("type", 0);
			LocalJsonCache.removeCache(urlHelper);
			// The button flips only here, after the server confirmed, and the new state is copied
			// into is_marked.
			setMarkFocused(!markButton.getFocused());
			questionJson.putBoolean("is_marked", markButton.getFocused());
		}else if (what == 2){
			Utils.showSharePopup(getContext(), relativeView, json, this, "question", questionId);
		}else if (what == 123456){
			CustomToast.show(json.getString("msg"));
		}
	}

	@Override
	public boolean onFinish(int what) {
		// Ends the loading indicator started by the mark click.
		stopLoading();
		return false;
	}

	@Override
	public void onDataRefresh(){
		if (extraLayout != null){
			boolean showAnswer = PrefHelper.getBoolean("show_answer", true);
			extraLayout.setVisibility(showAnswer ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		answerDbHelper = QuestionAnswerDBHelper.getInstance(getContext());
		View view = inflater.inflate(R.layout.question_content_fragment, container, false);
		loaded = false;

		relativeView = view.findViewById(R.id.relative);
		scrollView = (ScrollView) view.findViewById(R.id.scroll);
		progressView = (LinearLayout) view.findViewById(R.id.progress);
		// The progress view stays visible until showQuestion swaps in the content.
		progressView.setVisibility(View.VISIBLE);
		failView = view.findViewById(R.id.fail);
		emptyText = (TextView) view.findViewById(R.id.empty_text);

		extraLayout = (LinearLayout) view.findViewById(R.id.extra_layout);

		answerTitle = view.findViewById(R.id.answer_title);

		answerImageLayout = view.findViewById(R.id.rl_answer_img);
		answerVideoLayout = view.findViewById(R.id.ll_answer_video);
		// 16:9 area across the full screen width
		int screenWidth = HSApplication.getScreenWidth();
		// With a 1080 px screen this gives 1080 × 607, since 1080*9/16 = 607.5 and integer
		// division drops the fraction.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth,
				screenWidth*9/16);
		answerImageLayout.setLayoutParams(lp);

		answerImageView = (ImageView) view.findViewById(R.id.iv_answer_img);

		analysisTitle = view.findViewById(R.id.analysis_title);

		questionLayout = (LinearLayout) view.findViewById(R.id.question);
		choiceLayout = (LinearLayout) view.findViewById(R.id.choice);
		answerLayout = (LinearLayout) view.findViewById(R.id.answer);
		analysisLayout = (LinearLayout) view.findViewById(R.id.analysis);

		bottomLayout = (LinearLayout)view.findViewById(R.id.bottom_layout);
		markLayout = (LinearLayout)view.findViewById(R.id.mark_layout);
		shareLayout = (LinearLayout)view.findViewById(R.id.share_layout);
		redirectLayout = (LinearLayout)view.findViewById(R.id.redirect_layout);
		topicCountView = (TextView)view.findViewById(R.id.tv_topic_count);
		reportLayout = (LinearLayout) view.findViewById(R.id.report_layout);

		reportButton = (ImageTextView) view.findViewById(R.id.report);
		reportButton.setNormalState(R.drawable.question_report, getString(R.string.menu_item_question_report), R.color.text_color_white, 2);

		redirectButton = (ImageTextView) view.findViewById(R.id.redirect);
		redirectButton.setNormalState(R.drawable.question_topic, getString(R.string.menu_item_question_topic), R.color.text_color_white, 2);

		markLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				UrlHelper urlHelper = new UrlHelper("question/mark");
				urlHelper.putParam("question_id", questionId);
				// Requests the opposite of the current state. The button only flips in onSucceed
				// after success.
				urlHelper.putBoolParam("value", !markButton.getFocused());
				// Code 1 routes the reply to the mark branch of onSucceed.
				new HttpHelper(1, getActivity()).postJson(urlHelper, QuestionContentFragment.this);
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UrlHelper urlHelper = new UrlHelper("share/shareInfo");
				urlHelper.putParam("question_id", questionId);
				// Code 2 routes the reply to the share popup branch of onSucceed.
				new HttpHelper(2, getContext()).postJson(urlHelper, QuestionContentFragment.this);
			}
		});

		redirectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SearchListActivity.class);
				intent.putExtra("title", "题目相关主题");
				intent.putExtra("url", new StringBuilder().append("topic/list").append("?").append("question_id").append("=")
						.append(questionId).toString());
				startActivity(intent);
			}
		});

		reportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSuggestion();
			}
		});

		shareButton = (ImageTextView) view.findViewById(R.id.share);
		shareButton.setNormalState(R.drawable.question_share, getString(R.string.menu_item_question_share), R.color.text_color_white, 2);
		markButton = (ImageTextView) view.findViewById(R.id.mark);
		markButton.setNormalState(R.drawable.question_mark_no, getString(R.string.menu_item_question_mark), R.color.text_color_white, 2);
		markButton.setFocusedStyle(R.drawable.question_mark_yes, getString(R.string.menu_item_question_mark), R.color.text_color_white);

		TextView indexView = (TextView) view.findViewById(R.id.index);
		TextView totalText = (TextView) view.findViewById(R.id.total);
		materialText = (TextView) view.findViewById(R.id.title);

		// Label mode prints indexLabel plus a space; otherwise position 3 of 20 prints "3" and
		// "/20".
		if (total == -1) {
			indexView.setText(indexLabel + " ");
		} else {
			indexView.setText("" + position);
			totalText.setText("/" + total);
		}
		
		materialText.requestFocus();

		onDataRefresh();

		// The button starts unmarked until showQuestion passes the stored state.
		setMarkFocused(false);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume bracket this page for the analytics page-time statistics.
		MobclickAgent.onPageEnd("QuestionContentFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("QuestionContentFragment");
	}
}
