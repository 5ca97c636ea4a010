/*
 * Opens each server-driven screen with its start Intent and waits until the expected server text
 * shows. It then checks that the goods buy button starts checkout for that goods id. Course
 * management is driven from the 题库 tab: subjects are toggled, the screen saves and finishes, and a
 * broadcast tells the open material tab to reload for the new subject.
 */
package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norlano.R;
import com.norlano.activity.ArticleViewActivity;
import com.norlano.activity.CourseManageActivity;
import com.norlano.activity.GoodsDetailActivity;
import com.norlano.activity.MainActivity;
import com.norlano.activity.PayCourseActivity;
import com.norlano.activity.ScoreListActivity;
import com.norlano.activity.SeriesCourseActivity;
import com.norlano.activity.SurveyViewActivity;
import com.norlano.fragment.MaterialFragment;

import org.junit.Test;

/** Job 33: the server-driven screens (meal, goods, help, scores, survey) and course management. */
public class ServerScreensTest extends StudyScreens {

  @Test
  public void eachScreenShowsTheServersData() {
    login();
    // Each row holds the screen class, its start Intent and a text that must appear. The survey is
    // started by an int "uid" rather than a URL.
    Object[][] screens = {
        {SeriesCourseActivity.class, new Intent().putExtra("url", "meal/detail?meal_id=1"), "英语+政治全程套餐"},
        {GoodsDetailActivity.class, new Intent().putExtra("url", "goods/detail?goods_id=1"), "收录考研大纲全部词汇"},
        {ArticleViewActivity.class, new Intent().putExtra("url", "article/guide?type=material"), "答题卡可快速跳题"},
        {ScoreListActivity.class, new Intent().putExtra("url", "user/score"), "注册及历史积分：120分"},
        {SurveyViewActivity.class, new Intent().putExtra("uid", 1), "2027考研备考情况调查"},
    };
    for (Object[] s : screens) {
      @SuppressWarnings("unchecked")
      Activity screen = open((Class<? extends Activity>) s[0], (Intent) s[1]);
      // The wait message names both the text and the screen, so a timeout tells which row stalled.
      waitUntil(s[2] + " on " + ((Class<?>) s[0]).getSimpleName(), () -> shown(screen).contains((String) s[2]));
    }
  }

  @Test
  public void goodsBuyButtonOpensCheckoutForTheGoods() {
    GoodsDetailActivity goods = open(GoodsDetailActivity.class, new Intent().putExtra("url", "goods/detail?goods_id=1"));
    // The buy button stays hidden until the goods data has loaded, so clicking earlier would test
    // nothing.
    waitUntil("goods", () -> goods.findViewById(R.id.buy).getVisibility() == View.VISIBLE);
    goods.findViewById(R.id.buy).performClick();
    assertTrue(started(PayCourseActivity.class).getStringExtra("url").endsWith("order/purchase?goods_id=1"));
  }

  @Test
  public void courseManagementSavesSubjectsAndTheMaterialTabFollows() {
    login();
    MainActivity main = open(MainActivity.class, new Intent());
    View page = openTab(main, "题库", MaterialFragment.class, "高等数学同步练习");
    page.findViewById(R.id.image_action).performClick();

    CourseManageActivity manage = open(CourseManageActivity.class, started(CourseManageActivity.class));
    waitUntil("subjects", () -> find(manage.findViewById(android.R.id.content), "英语") != null);
    tap(manage, "数学");
    tap(manage, "英语");
    // Tapping 英语 twice toggles it off and back on, so only its final state is saved.
    tap(manage, "英语");
    // menu_text saves the choice, and the screen finishes once saving is done.
    manage.findViewById(R.id.menu_text).performClick();
    waitUntil("saved", manage::isFinishing);

    // The update broadcast is picked out by its action; get() throws if none was sent.
    Intent update = shadowOf(manage.getApplication()).getBroadcastIntents().stream()
        .filter(i -> "com.zalsaro.anim_broadcast.update_material_top".equals(i.getAction())).findFirst().get();
    assertEquals("8", update.getStringExtra("subject_id"));
    // The tab page opened before managing must reload itself: the English material appears and the
    // math one is gone.
    waitUntil("material tab reloaded", () -> find(page, "考研英语阅读真题") != null && find(page, "高等数学同步练习") == null);
  }
}
