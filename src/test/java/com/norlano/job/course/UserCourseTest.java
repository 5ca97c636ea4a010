/*
 * Checks the user's course tabs. An invalid play code is refused and leaves the claim screen open,
 * while a valid one claims the course, finishes the screen and opens the course's detail page. The
 * claimed tab then lists that course. The course_type extra picks the opening tab, and visiting a
 * course's detail page adds it to the browsed tab.
 */
package com.norlano.job.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.CourseDetailActivity;
import com.norlano.activity.ReceiveCourseActivity;
import com.norlano.activity.UserCourseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 16: my courses (bought / claimed / browsed) and claiming a course with a play code. */
public class UserCourseTest extends WithServer {

  /** The text of each tab page, in tab order. */
  private static String page(UserCourseActivity activity, int index) {
    // Looks the page up by its FragmentPagerAdapter tag. A page whose view is not yet created
    // reads as empty text, so waitUntil keeps polling instead of failing.
    Fragment page = activity.getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.vp_fragment_container + ":" + index);
    View view = page.getView();
    return view == null ? "" : texts(view);
  }

  @Test
  public void playCodeClaimsACourseThatThenShowsUnderClaimed() {
    login();
    ReceiveCourseActivity receive = open(ReceiveCourseActivity.class, new Intent());
    ((EditText) receive.findViewById(R.id.code)).setText("NOSUCHCODE");
    receive.findViewById(R.id.submit).performClick();
    // The unknown code is refused with a toast, and the screen stays open for another try.
    waitUntil("refused", () -> ShadowToast.showedToast("播放码无效"));
    assertFalse(receive.isFinishing());

    ((EditText) receive.findViewById(R.id.code)).setText("hs2027math");
    receive.findViewById(R.id.submit).performClick();
    waitUntil("claimed", receive::isFinishing);
    assertTrue(ShadowToast.showedToast("领取成功：高等数学精讲"));
    assertEquals(CourseDetailActivity.class.getName(),
        shadowOf(receive).getNextStartedActivity().getComponent().getClassName());

    UserCourseActivity mine = open(UserCourseActivity.class, new Intent().putExtra("course_type", "myPlaycode"));
    // myPlaycode opens on tab 1, the claimed courses.
    assertEquals(1, ((ViewPager) mine.findViewById(R.id.vp_fragment_container)).getCurrentItem());
    waitUntil("claimed tab", () -> page(mine, 1).contains("高等数学精讲"));
    assertTrue(page(mine, 1).contains("考研政治速成课"));
    // both are claimed, none bought
    ((ViewPager) mine.findViewById(R.id.vp_fragment_container)).setCurrentItem(0);
    // The bought tab is polled only after the switch to it, and passes on the empty-result
    // message.
    waitUntil("bought tab", () -> page(mine, 0).contains("没有找到相关课程"));
  }

  @Test
  public void browsedCoursesShowUnderBrowsed() {
    login();
    CourseDetailActivity course = open(CourseDetailActivity.class,
        new Intent().putExtra("url", HSApplication.getApiBaseUrl() + "course/detail?course_id=3"));
    waitUntil("course page", () -> shown(course).contains("高等数学精讲"));

    UserCourseActivity mine = open(UserCourseActivity.class, new Intent().putExtra("course_type", "myBrowse"));
    // myBrowse opens on tab 2, where the course viewed just before must appear.
    assertEquals(2, ((ViewPager) mine.findViewById(R.id.vp_fragment_container)).getCurrentItem());
    waitUntil("browsed tab", () -> page(mine, 2).contains("高等数学精讲"));
  }
}
