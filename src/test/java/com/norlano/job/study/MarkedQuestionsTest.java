package com.norlano.job.study;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norlano.R;
import com.norlano.activity.MarkListActivity;
import com.norlano.activity.MarkSectionListActivity;
import com.norlano.activity.QuestionListActivity;
import com.norlano.activity.QuestionShowActivity;

import org.junit.Test;

/** Job 10: review marked questions, material by material and section by section. */
public class MarkedQuestionsTest extends StudyScreens {

  @Test
  public void markedQuestionsLeadFromMaterialToSectionToPaper() {
    login();
    MarkListActivity marks = open(MarkListActivity.class, new Intent());
    marks.findViewById(R.id.mark_question).performClick();

    QuestionListActivity materials = open(QuestionListActivity.class, started(QuestionListActivity.class));
    waitUntil("marked materials", () -> find(materials.findViewById(android.R.id.content), "高等数学同步练习") != null);
    tap(materials, "高等数学同步练习");

    MarkSectionListActivity sections = open(MarkSectionListActivity.class, started(MarkSectionListActivity.class));
    waitUntil("marked sections", () -> find(sections.findViewById(android.R.id.content), "1.1 数列的极限") != null);
    assertTrue(shown(sections).contains("1道题"));
    tap(sections, "1.1 数列的极限");

    assertTrue(started(QuestionShowActivity.class).getStringExtra("url").endsWith("question/paper?section_id=1"));
  }
}
