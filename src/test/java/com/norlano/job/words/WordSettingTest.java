/*
 * Backs up four words' study states through WordSettingActivity, then changes and deletes rows
 * locally. It then restores and checks that each surviving row matches the backup again; login
 * comes first, and each step waits for its toast.
 */
package com.norlano.job.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.WordSettingActivity;
import com.norlano.entity.H_Dict_Word;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 20 settings: backup of the study state to the server and restore over the local state. */
public class WordSettingTest extends WithServer {

  @Test
  public void restoreReplacesLocalProgressWithTheBackup() {
    login();
    H_Dict_Word abandon = Words.add("abandon", "", true, false);
    Words.add("ability", "2026-01-02", false, true);
    H_Dict_Word abstr = Words.add("abstract", "", false, false);
    Words.add("absent", "", true, false);
    WordSettingActivity settings = open(WordSettingActivity.class, new Intent());
    settings.findViewById(R.id.ll_backup).performClick();
    confirm();
    waitUntil("backup", () -> "备份成功！".equals(ShadowToast.getTextOfLatestToast()));

    // Local changes after the backup (abandon unkilled, abstract killed), which the restore must
    // undo.
    abandon.setKilled(false);
    abandon.save();
    abstr.setKilled(true);
    abstr.save();
    // a backed-up word the local dictionary no longer has is skipped
    LitePal.getDatabase().delete("h_dict_word", "name = ?", new String[] {"absent"});
    settings.findViewById(R.id.ll_recovery).performClick();
    confirm();
    // Two records restored, abandon and ability, since absent's row is gone. abstract, killed only
    // locally, ends unkilled, so the restore overwrites rather than merges.
    waitUntil("restore", () -> "成功恢复2条数据".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(Words.get("abandon").getKilled());
    assertTrue(Words.get("ability").getMarked());
    assertEquals("2026-01-02", Words.get("ability").getView_Date());
    assertFalse(Words.get("abstract").getKilled());
  }

  /**
   * Presses the positive button of the latest dialog, the backup or restore confirmation.
   */
  private static void confirm() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }
}
