/*
 * Walks the start of word study through its activities under Robolectric. RememberActivity,
 * finding no dictionary, starts DownloadWordsActivity for a result. The test opens that intent
 * itself, waits for the import into LitePal and hands the result back with receiveResult; the plan
 * and backup screens then follow the same way. In the tests that download, serveWordService runs
 * before RememberActivity opens. Statistics are read from the shown text against the plan size
 * kept in PrefHelper.
 */
package com.norlano.job.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.DownloadWordsActivity;
import com.norlano.activity.RememberActivity;
import com.norlano.activity.RememberWordActivity;
import com.norlano.activity.SetupPlanActivity;
import com.norlano.activity.WordSettingActivity;
import com.norlano.entity.H_Dict_Word;
import com.norlano.fragment.WordDetailFragment;
import com.norlano.service.DownLoadWordService;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;

import org.junit.Test;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Job 20 start: no words → dictionary download and import → plan size → statistics. */
public class WordPlanStartTest extends WithServer {

  @Test
  public void downloadsDictionaryThenSetsPlanThenShowsProgress() {
    serveWordService();
    RememberActivity remember = open(RememberActivity.class, new Intent());
    ShadowActivity shadow = shadowOf(remember);
    // peek leaves the started intent queued, so getNextStartedActivityForResult below still
    // returns it; waitUntil polls because the dictionary check against the server finishes later.
    waitUntil("dict/view", () -> shadow.peekNextStartedActivityForResult() != null);

    ShadowActivity.IntentForResult download = shadow.getNextStartedActivityForResult();
    assertEquals(DownloadWordsActivity.class.getName(), download.intent.getComponent().getClassName());
    // down_url points at the dictionary archive; the opened DownloadWordsActivity fetches and
    // imports it, then finishes with RESULT_OK.
    assertTrue(download.intent.getStringExtra("down_url").endsWith("files/dict.hs"));
    DownloadWordsActivity downloading = open(DownloadWordsActivity.class, download.intent);
    waitUntil("import", downloading::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(downloading).getResultCode());
    List<H_Dict_Word> words = DataSupport.where("name = ?", "abandon").find(H_Dict_Word.class);
    assertEquals("v. 放弃；抛弃", words.get(0).getMean());
    // The archive holds 25 words, the figure the statistics below count against.
    assertEquals(25, DataSupport.count(H_Dict_Word.class));

    // No backup on the server: straight on to the plan screen.
    shadow.receiveResult(download.intent, Activity.RESULT_OK, null);
    // receiveResult delivers at once, so the plan intent is already queued when read here.
    ShadowActivity.IntentForResult plan = shadow.getNextStartedActivityForResult();
    assertEquals(SetupPlanActivity.class.getName(), plan.intent.getComponent().getClassName());
    SetupPlanActivity setup = open(SetupPlanActivity.class, plan.intent);
    ((RadioButton) setup.findViewById(20)).setChecked(true);
    setup.findViewById(R.id.submit).performClick();
    assertEquals(20, PrefHelper.getInt("plan_number"));

    // The setup screen's own result code is passed back, so RememberActivity sees whatever submit
    // set.
    shadow.receiveResult(plan.intent, shadowOf(setup).getResultCode(), null);
    waitUntil("statistics", () -> shown(remember).contains("已完成0/25"));
    // 25 words at 20 a day: 25 / 20 = 1.25, rounded up to 2 days.
    assertTrue(shown(remember).contains("预计2天背完"));
    assertEquals(View.VISIBLE, remember.findViewById(R.id.ll_start).getVisibility());

    // The first card of the day shows the word's picture and speaks its sound from the download.
    remember.findViewById(R.id.bt_study).performClick();
    RememberWordActivity study = open(RememberWordActivity.class, shadowOf(remember).getNextStartedActivity());
    // The first fragment is the card of the first planned word.
    WordDetailFragment card = (WordDetailFragment) study.getSupportFragmentManager().getFragments().get(0);
    assertTrue(((ImageView) card.getView().findViewById(R.id.iv_image)).getDrawable() instanceof BitmapDrawable);
    card.getView().findViewById(R.id.iv_broadcast).performClick();
    // The private fields word and soundPool are read by reflection. The sound path is the
    // dictionary dir plus audios/<name>.mp3, and the downloaded file must be non-empty and be the
    // path the shadow SoundPool recorded as played.
    String sound = Utils.getDictDir() + "audios/" + ((H_Dict_Word) ReflectionHelpers.getField(card, "word")).getName() + ".mp3";
    assertTrue(new File(sound).length() > 0);
    assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(card, "soundPool")).wasPathPlayed(sound));
  }

  @Test
  public void offersTheServerBackupAfterAFreshDownload() {
    // Logs in, kills abandon and backs it up, so the server holds one word's state.
    login();
    Words.add("abandon", "", true, false);
    WordSettingActivity backup = open(WordSettingActivity.class, new Intent());
    backup.findViewById(R.id.ll_backup).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitUntil("backup", () -> "备份成功！".equals(ShadowToast.getTextOfLatestToast()));
    // A new install: the dictionary is gone, the backup is on the server.
    LitePal.getDatabase().delete("h_dict_word", null, null);

    serveWordService();
    RememberActivity remember = open(RememberActivity.class, new Intent());
    ShadowActivity shadow = shadowOf(remember);
    waitUntil("dict/view", () -> shadow.peekNextStartedActivityForResult() != null);
    ShadowActivity.IntentForResult download = shadow.getNextStartedActivityForResult();
    DownloadWordsActivity downloading = open(DownloadWordsActivity.class, download.intent);
    waitUntil("import", downloading::isFinishing);
    // The download's own result code is fed back; with a backup on the server, RememberActivity
    // offers it in a dialog whose view is a TextView.
    shadow.receiveResult(download.intent, shadowOf(downloading).getResultCode(), null);
    AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(((TextView) shadowOf(offer).getView()).getText().toString().contains("已有备份"));
    offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the main looper briefly so the accepted offer has started WordSettingActivity for a
    // result before that intent is read.
    idleBriefly();

    ShadowActivity.IntentForResult restore = shadow.getNextStartedActivityForResult();
    WordSettingActivity settings = open(WordSettingActivity.class, restore.intent);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // One record is restored: abandon, whose killed flag returns on the freshly imported row,
    // while all 25 dictionary rows stay.
    waitUntil("restore", () -> "成功恢复1条数据".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(Words.get("abandon").getKilled());
    assertEquals(25, DataSupport.count(H_Dict_Word.class));

    // Back from the settings: on to the plan.
    shadow.receiveResult(restore.intent, shadowOf(settings).getResultCode(), null);
    // After the restore returns, the plan screen follows just as it does with no backup.
    assertEquals(SetupPlanActivity.class.getName(),
        shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
  }

  @Test
  public void statisticsCountStudyDaysTodayProgressAndSwitchToReviewAtThePlanSize() {
    // Plan of 2 a day: abandon and ability seen today, abstract unseen, academic killed after a
    // view on an earlier day.
    PrefHelper.putInt("plan_number", 2);
    Words.add("abandon", Words.TODAY, false, false);
    Words.add("ability", Words.TODAY, false, false);
    Words.add("abstract", "", false, false);
    Words.add("academic", "2026-01-01", true, false);
    RememberActivity remember = open(RememberActivity.class, new Intent());
    // Expected figures: killed academic drops out, so 2 of 3 are done. Study days are the two
    // distinct view dates, today's count is 2, and the 1 word left at 2 a day takes 1 day. The bar
    // shows 2/3 = 66.7, rounded to 67.
    waitUntil("statistics", () -> shown(remember).contains("已完成2/3"));
    String shown = shown(remember);
    assertTrue(shown, shown.contains("2天\n") && shown.contains("2个\n") && shown.contains("预计1天背完"));
    assertEquals(67, ((ProgressBar) remember.findViewById(R.id.progressBar)).getProgress());
    // Today's 2 words reach the plan size, so the complete panel replaces the start panel.
    assertEquals(View.VISIBLE, remember.findViewById(R.id.ll_complete).getVisibility());
    assertEquals(View.GONE, remember.findViewById(R.id.ll_start).getVisibility());
  }

  /** Robolectric binds no service by itself: hand the app the real word service's binder. */
  static void serveWordService() {
    // The service is created, not started, and its onBind(null) binder is what a bindService for
    // DownLoadWordService then receives.
    Application app = RuntimeEnvironment.getApplication();
    DownLoadWordService service = Robolectric.buildService(DownLoadWordService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, DownLoadWordService.class), service.onBind(null));
  }
}
