/*
 * Walks the marked-question review path: mark list, then the materials holding marks, then that
 * material's sections, then the section's paper. Each screen is opened with the very Intent the
 * previous tap started, as taken by started(). The second test first marks question 2 through the
 * server so material 1 has two marked sections. It then checks that a recycled section row shows
 * its own section.
 */
package com.norlano.job.study;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norlano.R;
import com.norlano.activity.MarkListActivity;
import com.norlano.activity.MarkSectionListActivity;
import com.norlano.activity.QuestionListActivity;
import com.norlano.activity.QuestionShowActivity;
import com.norlano.network.UrlHelper;

import org.junit.Test;

/** Job 10: review marked questions, material by material and section by section. */
public class MarkedQuestionsTest extends StudyScreens {

  @Test
  public void markedQuestionsLeadFromMaterialToSectionToPaper() {
    login();
    MarkListActivity marks = open(MarkListActivity.class, new Intent());
    // The tap starts QuestionListActivity; started() consumes that Intent and open() launches it.
    marks.findViewById(R.id.mark_question).performClick();

    QuestionListActivity materials = open(QuestionListActivity.class, started(QuestionListActivity.class));
    waitUntil("marked materials", () -> find(materials.findViewById(android.R.id.content), "高等数学同步练习") != null);
    tap(materials, "高等数学同步练习");

    MarkSectionListActivity sections = open(MarkSectionListActivity.class, started(MarkSectionListActivity.class));
    waitUntil("marked sections", () -> find(sections.findViewById(android.R.id.content), "1.1 数列的极限") != null);
    // A section row also shows how many marked questions it holds ("1道题").
    assertTrue(shown(sections).contains("1道题"));
    tap(sections, "1.1 数列的极限");

    assertTrue(started(QuestionShowActivity.class).getStringExtra("url").endsWith("question/paper?section_id=1"));
  }

  @Test
  public void aRecycledSectionRowShowsItsOwnSection() {
    login();
    // Marking question 2 adds section 1.2, which is why the list below must reach two rows.
    UrlHelper mark = new UrlHelper("question/mark");
    mark.putParam("question_id", "2");
    mark.putBoolParam("value", true);
    post(mark, "question/mark");
    MarkSectionListActivity sections = open(MarkSectionListActivity.class,
        new Intent().putExtra("url", "question/markList?material_id=1").putExtra("title", "高等数学同步练习"));
    ListView list = (ListView) sections.findViewById(R.id.list);
    waitUntil("marked sections", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

    View first = list.getAdapter().getView(0, null, list);
    assertTrue(texts(first).contains("1.1 数列的极限"));
    // Handing row 0's view back as convertView for position 1 checks that the adapter rebinds the
    // recycled row instead of keeping section 1.1's text.
    assertTrue(texts(list.getAdapter().getView(1, first, list)).contains("1.2 函数的极限"));
  }
}
