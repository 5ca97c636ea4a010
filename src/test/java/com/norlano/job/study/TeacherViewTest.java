/*
 * Opens TeacherViewActivity for a teacher the server knows and checks that the profile text shows.
 * The 纠错 menu then opens a report against that teacher. A teacher id the server does not have
 * shows the empty view instead.
 */
package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.norlano.R;
import com.norlano.activity.SuggestionActivity;
import com.norlano.activity.TeacherViewActivity;

import org.junit.Test;

/** Job 27: a teacher's profile, reporting an error in it, and a teacher that is gone. */
public class TeacherViewTest extends StudyScreens {

  @Test
  public void profileShowsTheTeacherAndReportsAgainstIt() {
    TeacherViewActivity screen = open(TeacherViewActivity.class,
        new Intent().putExtra("url", "teacher/view?teacher_id=1"));
    waitUntil("profile", () -> shown(screen).contains("王老师"));
    String text = shown(screen);
    // The whole shown text is the failure message, so a missing field can be read off it.
    assertTrue(text, text.contains("副教授") && text.contains("北京大学") && text.contains("主讲考研英语阅读与写作"));

    menu(screen, "纠错");
    Intent report = started(SuggestionActivity.class);
    // Teacher reports use type "23" with the teacher id as refer_id.
    assertEquals("23", report.getStringExtra("type"));
    assertEquals("1", report.getStringExtra("refer_id"));
  }

  @Test
  public void missingTeacherShowsTheEmptyView() {
    TeacherViewActivity screen = open(TeacherViewActivity.class,
        new Intent().putExtra("url", "teacher/view?teacher_id=99"));
    // Teacher 99 has no profile, and the empty view is shown in its place.
    waitUntil("empty view", () -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
  }
}
