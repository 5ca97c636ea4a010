/*
 * Opens the 学习 tab and waits for the first board's courses. It checks the menu entries for
 * claiming a course and the help article, switches to the 专业课 board, and opens a course from that
 * board's own list.
 */
package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.norlano.activity.ArticleViewActivity;
import com.norlano.activity.CourseDetailActivity;
import com.norlano.activity.MainActivity;
import com.norlano.activity.ReceiveCourseActivity;
import com.norlano.fragment.StudyFragment;

import org.junit.Test;

/** Job 17: the study tab, one course list per study board, rows opening their course. */
public class StudyTabTest extends StudyScreens {

  @Test
  public void studyTabListsEachBoardsCoursesAndOpensOne() {
    MainActivity main = open(MainActivity.class, new Intent());
    View page = openTab(main, "学习", StudyFragment.class, "考研英语全程班");
    menu(page, "领取课程");
    started(ReceiveCourseActivity.class);
    menu(page, "帮助中心");
    // The help entry opens the study guide article by its relative path.
    assertEquals("article/guide?type=study", started(ArticleViewActivity.class).getStringExtra("url"));
    tap(page, "专业课");
    // The second board's courses load only after switching to it, hence the wait.
    waitUntil("second board", () -> find(page, "高等数学精讲") != null);
    tap(page, "高等数学精讲");

    // The tapped course opens CourseDetailActivity with its own course id, 3.
    assertTrue(started(CourseDetailActivity.class).getStringExtra("url").endsWith("course/detail?course_id=3"));
  }
}
