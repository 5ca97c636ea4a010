/*
 * Checks that Utils.buildIntentForUrl turns an action name, a URL and optional extras into an
 * Intent for the matching screen, or into nothing. The first test feeds every plain action the
 * same URL and checks the target class and the "url" extra. It then covers the special cases:
 * "webview", "news_detail" with an extras bundle and the last flag set, and "phone" with and
 * without a number. The second test shows that an unknown action yields null and raises a dialog
 * whose positive button starts UpgradeActivity.
 */
package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlano.activity.ArticleViewActivity;
import com.norlano.activity.ChapterActivity;
import com.norlano.activity.CustomCaptureActivity;
import com.norlano.activity.EmptyActivity;
import com.norlano.activity.FileDownloadActivity;
import com.norlano.activity.FileManageActivity;
import com.norlano.activity.GoodsDetailActivity;
import com.norlano.activity.LoginActivity;
import com.norlano.activity.NewsViewActivity;
import com.norlano.activity.QRCodeAnswerActivity;
import com.norlano.activity.QuestionShowActivity;
import com.norlano.activity.ReceiveCourseActivity;
import com.norlano.activity.ScanLoginActivity;
import com.norlano.activity.ScoreListActivity;
import com.norlano.activity.SeriesCourseActivity;
import com.norlano.activity.TeacherViewActivity;
import com.norlano.activity.UpgradeActivity;
import com.norlano.activity.WebViewActivity;
import com.norlano.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The action table every server-driven row goes through (Utils.buildIntentForUrl). */
public class ActionTableTest extends StudyScreens {

  @Test
  public void actionsPickTheirScreensAndCarryUrlAndExtras() {
    // A bare Activity, built and set up by Robolectric, is only the context the builder needs, so
    // no app screen runs.
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // Each row pairs an action name with the screen class it must resolve to. "guide" and
    // "article_detail" share ArticleViewActivity, so the mapping is many-to-one.
    Object[][] table = {
        {"browser", WebViewActivity.class}, {"material_detail", ChapterActivity.class},
        {"meal_detail", SeriesCourseActivity.class}, {"goods_detail", GoodsDetailActivity.class},
        {"material_manage", FileManageActivity.class}, {"article_detail", ArticleViewActivity.class},
        {"question_detail", QuestionShowActivity.class}, {"playcode", ReceiveCourseActivity.class},
        {"qrcode", CustomCaptureActivity.class}, {"teacher_detail", TeacherViewActivity.class},
        {"guide", ArticleViewActivity.class}, {"answer_detail", QRCodeAnswerActivity.class},
        {"web_login", ScanLoginActivity.class}, {"score", ScoreListActivity.class},
        {"self", EmptyActivity.class}, {"file", FileDownloadActivity.class},
        {"profile_setting", LoginActivity.class},
    };
    for (Object[] row : table) {
      Intent intent = Utils.buildIntentForUrl(host, (String) row[0], "x/y?id=1", null, false);
      // The action name is the assertion message, so a failing row names itself.
      assertEquals((String) row[0], ((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
      assertEquals("x/y?id=1", intent.getStringExtra("url"));
    }

    Intent webview = Utils.buildIntentForUrl(host, "webview", "u", null, false);
    // The extra's default here is true, so this passes only if the builder writes false explicitly
    // for "webview".
    assertFalse(webview.getBooleanExtra("show_title", true));
    Bundle extras = new Bundle();
    extras.putString("title", "标题");
    // The bundle's own "url" wins over the url argument "u", as the "override" assertion below
    // shows.
    extras.putString("url", "override");
    Intent news = Utils.buildIntentForUrl(host, "news_detail", "u", extras, true);
    assertEquals(NewsViewActivity.class.getName(), news.getComponent().getClassName());
    assertEquals("override", news.getStringExtra("url"));
    assertEquals("标题", news.getStringExtra("title"));
    // Passing true as the last argument is what must add FLAG_ACTIVITY_NEW_TASK.
    assertTrue((news.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    // The number becomes the Intent's data with a "tel:" prefix, giving "tel:4000000000".
    assertEquals("tel:4000000000", Utils.buildIntentForUrl(host, "phone", "4000000000", null, false).getDataString());
    // An empty number gives no Intent at all rather than a bare "tel:".
    assertNull(Utils.buildIntentForUrl(host, "phone", "", null, false));
  }

  @Test
  public void unknownActionAsksToUpgrade() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // The null return is paired with a dialog, and confirm() presses its positive button.
    assertNull(Utils.buildIntentForUrl(host, "hologram", "u", null, false));
    confirm();
    assertEquals(UpgradeActivity.class.getName(), started(UpgradeActivity.class).getComponent().getClassName());
  }
}
