/*
 * Shows one question group: the title comes from the arguments, the group text from setTitleSpans,
 * and the questions from the page list set by setPages, shown in a child pager. setPages must run
 * before the view is created, since the pager's adapter takes the list then, and setTitleSpans
 * only works once the view exists. showQuestion records the index so a call made before the view
 * exists is applied when the pager is built.
 */
package com.norlano.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.adapter.CustomFragmentStateAdapter;
import com.norlano.common.CommonFragment;
import com.norlano.common.QuestionViewBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of a question group: the paper name, the group text with its numbered blanks, and a pager
 * with one QuestionContentFragment per question of the group. ComplexContentAdapter hands over
 * the pages and the group text.
 */
public class QuestionComplexFragment extends CommonFragment {
	/**
	 * Starts empty so the pager can be built even if setPages was never called.
	 */
	private List<CommonFragment> pages = new ArrayList<CommonFragment>();
	private ViewPager pager;
	private LinearLayout titleLayout;
	private int currentQuestion = 0;

	public static QuestionComplexFragment newInstance(String testName) {
		QuestionComplexFragment f = new QuestionComplexFragment();
		Bundle b = new Bundle();
		b.putString("title", testName);
		f.setArguments(b);
		return f;
	}

	public void setPages(List<CommonFragment> pages) {
		this.pages = pages;
	}

	public void setTitleSpans(List<Object> spans, int textSize) {
		// Before onCreateView the layout is null and the spans are dropped, not kept for later.
		if (titleLayout != null) {
			new QuestionViewBuilder(getContext(), textSize).addSpans(titleLayout, spans);
		}
	}

	/**
	 * index is the question within this group, from 0.
	 */
	@Override
	public void showQuestion(int index) {
		currentQuestion = index;
		if (pager != null) {
			pager.setCurrentItem(index);
		}
	}

	/**
	 * Blanks are numbered from 1 in the order of the group's questions.
	 */
	public void onBlankClicked(int index) {
		// E.g. blank 3 selects pager page 2.
		showQuestion(index - 1);
	}

	@Override
	public void onDataRefresh() {
		// The refresh is passed to every question page, shown or not.
		for (CommonFragment page : pages) {
			page.onDataRefresh();
		}
	}

	/**
	 * The question pages are always the adapter's own instances, so saved child pages are not
	 * restored (null state), and the inner pager keeps no state of its own.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_complex_fragment, container, false);
		TextView nameView = (TextView) view.findViewById(R.id.title);
		nameView.setText(getArguments().getString("title"));
		titleLayout = (LinearLayout) view.findViewById(R.id.question);
		pager = (ViewPager) view.findViewById(R.id.child_pager);
		// With saving off, the pager does not restore its own position; currentQuestion sets it
		// instead.
		pager.setSaveEnabled(false);
		pager.setAdapter(new CustomFragmentStateAdapter(getChildFragmentManager(), pages));
		pager.setCurrentItem(currentQuestion);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("QuestionComplexFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("QuestionComplexFragment");
	}
}
