/*
 * Builds a set of lettered answer choices for a question and reports the current answer string to
 * a MyListener each time a choice changes. Each ChoiceItem's callback passes its position to
 * onItemSelected. In radio mode that unchecks every other item; in multi mode it gathers the
 * letters of all checked items. selectByAnswer checks the items named by an answer string such as
 * "AC".
 */
package com.norlano.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.norlano.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionChoiceGroup {
	private List<ChoiceItem> choiceItems = new ArrayList<ChoiceItem>();
	private MyListener listener;
	private boolean radio;

	/**
	 * In radio mode the answer is the selected item's letter, or "" when it was unchecked. In
	 * multi mode letters are appended in item order, so with A and C checked the result is "AC".
	 * The listener must be non-null.
	 */
	public void onItemSelected( int position, boolean selected ) {
		String answer = "";
		for (int i = 0; i < choiceItems.size(); i++) {
			if (radio) {
				if (i != position) {
					choiceItems.get(i).setChecked( false );
				} else {
					answer = selected ? choiceItems.get(i).getLetter() : "";
				}
			} else {
				choiceItems.get(position).setChecked( selected );
				ChoiceItem choiceItem = choiceItems.get( i );
				answer = choiceItem.isChecked() ? answer + choiceItem.getLetter() : answer;
			}
		}
		listener.onAnswerChanged( answer );
	}

	public QuestionChoiceGroup(Context context, ViewGroup parent, List<List<Object>> items, boolean radio, int textSize, MyListener listener, int choiceSize) {
		// The parent is emptied first, so a new group replaces any choices shown before.
		parent.removeAllViews();
		this.choiceItems.clear();
		this.listener = listener;
		this.radio = radio;
		LayoutInflater inflater = LayoutInflater.from( context );
		GridLayout gridLayout = (GridLayout) inflater.inflate(R.layout.choice_cloze, null);
		gridLayout.removeAllViews();

		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			// Letters come from 'A' plus the index: index 0 gives A, index 2 gives C.
			ChoiceItem item = new ChoiceItem(context, (char) ( 'A' + i ), items.get( i ), this.radio, false, new ChoiceItem.OnChoiceListener() {
				@Override
				public void onChoiceChanged(boolean checked) {
					QuestionChoiceGroup.this.onItemSelected( position, checked );
				}
				
			}, textSize);
			// When choiceSize is 0, the items go into the grid from choice_cloze. Any other value adds
			// them straight to parent.
			if (choiceSize == 0)gridLayout.addView(item.getView());
			if (choiceSize != 0)parent.addView( item.getView() );
			this.choiceItems.add( item );
		}
		if (choiceSize == 0)parent.addView( gridLayout );
	}

	public interface MyListener {
		void onAnswerChanged( String answer );
	}
	/**
	 * Items are only checked here, never unchecked, and a letter with no matching item is skipped.
	 */
	public void selectByAnswer( String correctAnswer ) {
		for (int i = 0; i < correctAnswer.length(); i++) {
			char letter = correctAnswer.charAt( i );
			for (int j = 0; j < choiceItems.size(); j++) {
				if (choiceItems.get( j ).getLetter().charAt( 0 ) == letter) {
					choiceItems.get( j ).setChecked( true );
					break;
				}
			}
		}
	}
}
