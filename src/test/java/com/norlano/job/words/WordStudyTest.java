/*
 * Checks RememberWordActivity's ViewPager of word cards, with a plan of two words set before each
 * test and auto_play off. It covers how many pages today's plan holds, where the pager opens and
 * what viewing a page stores in LitePal. It also covers the mark toggle in single-word mode
 * (key_mode 5 with a key_word). Finishing the plan also triggers a backup, seen from
 * RememberActivity.
 */
package com.norlano.job.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.RememberActivity;
import com.norlano.activity.RememberWordActivity;
import com.norlano.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 20 daily study: RememberWordActivity pages, viewed marks, word mark toggle, auto backup. */
public class WordStudyTest extends WithServer {

  @Before
  public void plan() {
    PrefHelper.putInt("plan_number", 2);
    PrefHelper.putBoolean("auto_play", false);
  }

  @Test
  public void studyingMarksWordsViewedTodayAndBacksUpWhenDone() {
    login();
    Words.add("abandon", "", false, false);
    Words.add("ability", "", false, false);
    Words.add("abstract", "", false, false);
    RememberActivity remember = open(RememberActivity.class, new Intent());
    waitUntil("statistics", () -> shown(remember).contains("已完成0/3"));
    remember.findViewById(R.id.bt_study).performClick();
    RememberWordActivity study = open(RememberWordActivity.class, shadowOf(remember).getNextStartedActivity());
    ViewPager pager = study.findViewById(R.id.viewPager);
    // Two planned words plus the closing task-done page, reached at index 2.
    assertEquals(3, pager.getAdapter().getCount());
    // The counter 1/2 marks the first of two planned words.
    assertTrue(shown(study).contains("1/2\n"));
    assertTrue(shown(study).contains("abandon"));

    pager.setCurrentItem(1);
    pager.setCurrentItem(2);
    assertTrue(shown(study).contains("任务完成"));
    // Paging stores viewed and today's date on abandon and ability; abstract, beyond the plan of
    // 2, stays unseen.
    assertTrue(Words.get("abandon").getViewed());
    assertEquals(Words.TODAY, Words.get("ability").getView_Date());
    assertFalse(Words.get("abstract").getViewed());
    // The backup runs after the last page: RememberActivity's text changes once it has answered,
    // and the server must have served dict/backup.
    waitUntil("backup", () -> shown(remember).contains("学习进度已于"));
    assertTrue(server.getServed().contains("dict/backup"));
  }

  @Test
  public void todaysPlanOpensAfterTheWordsAlreadySeenToday() {
    Words.add("abandon", Words.TODAY, false, false);
    Words.add("ability", "", false, false);
    Words.add("abstract", "", false, false);
    RememberWordActivity study = open(RememberWordActivity.class, new Intent());
    ViewPager pager = study.findViewById(R.id.viewPager);
    // abandon, already seen today, counts toward the plan of 2, so only ability is added. These 1
    // + 1 words plus the done page make 3 pages, opening at index 1 as 2/2.
    assertEquals(3, pager.getAdapter().getCount());
    assertEquals(1, pager.getCurrentItem());
    assertTrue(shown(study).contains("2/2\n"));
  }

  @Test
  public void todaysPlanAddsNoNewWordsOnceMoreThanPlannedWereSeen() {
    Words.add("abandon", Words.TODAY, false, false);
    Words.add("ability", Words.TODAY, false, false);
    Words.add("abstract", Words.TODAY, false, false);
    Words.add("academic", "", false, false);
    RememberWordActivity study = open(RememberWordActivity.class, new Intent());
    // Three words seen today already exceed the plan of 2, so the pager holds those 3 plus the
    // done page and adds no new word.
    assertEquals(4, ((ViewPager) study.findViewById(R.id.viewPager)).getAdapter().getCount());
    assertFalse(shown(study).contains("academic"));
  }

  @Test
  public void markToggleSavesAndClearsTheMark() {
    Intent intent = new Intent().putExtra("key_mode", 5).putExtra("key_word", Words.add("abandon", "", false, false));
    RememberWordActivity study = open(RememberWordActivity.class, intent);
    study.findViewById(R.id.iv_mark).performClick();
    waitUntil("marked", () -> Words.get("abandon").getMarked());
    study.findViewById(R.id.iv_mark).performClick();
    waitUntil("unmarked", () -> !Words.get("abandon").getMarked());
  }

  @Test
  public void markSavedAfterTheCardIsLeft() {
    Intent intent = new Intent().putExtra("key_mode", 5).putExtra("key_word", Words.add("abandon", "", false, false));
    ActivityController<RememberWordActivity> study = Robolectric.buildActivity(RememberWordActivity.class, intent).setup();
    study.get().findViewById(R.id.iv_mark).performClick();
    // The activity is torn down right after the tap, and the mark must still be saved once it is
    // gone.
    study.pause().stop().destroy();
    waitUntil("marked", () -> Words.get("abandon").getMarked());
    idleBriefly();
  }

  @Test
  public void storedAdThatIsNotJsonStillShowsTheWord() {
    // word_ad holds plain text, not JSON, and the card must still show the word.
    PrefHelper.putString("word_ad", "每日推荐");
    Intent intent = new Intent().putExtra("key_mode", 5).putExtra("key_word", Words.add("abandon", "", false, false));
    RememberWordActivity study = open(RememberWordActivity.class, intent);
    assertTrue(shown(study).contains("abandon"));
  }
}
