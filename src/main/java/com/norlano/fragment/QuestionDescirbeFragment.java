/*
 * Shows a title and a description passed as fragment arguments: newInstance bundles both strings,
 * and onCreateView reads them back into two text views. Page start and end are reported to
 * analytics on resume and pause.
 */
package com.norlano.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonFragment;

public class QuestionDescirbeFragment extends CommonFragment{
	private TextView titleView,describeView;

	/**
	 * @param title 题的标题
	 * @param content 描述
	 */
	public static QuestionDescirbeFragment newInstance(String title,String content){
		QuestionDescirbeFragment f = new QuestionDescirbeFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("content", content);
		f.setArguments(b);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.question_describe_fragment, container,false);
		// Arguments are present only when the fragment was built through newInstance; b is used
		// without a null check.
		Bundle b = getArguments();
		titleView = (TextView)v.findViewById(R.id.title);
		describeView = (TextView)v.findViewById(R.id.describe);
		titleView.setText(b.getString("title"));
		describeView.setText(b.getString("content"));
		return v;
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("QuestionDescirbeFragment"); 
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("QuestionDescirbeFragment"); 
	}
}
