package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.WithServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screen steps the study tests share: tabs, taps, the next screen started, dialogs. */
abstract class StudyScreens extends WithServer {

  /** The screen the last tap started, checked to be of that class. */
  protected static Intent started(Class<? extends Activity> screen) {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull("no screen started", intent);
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /** Presses the positive button of the dialog on top. */
  protected static void confirm() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull("no dialog", dialog);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleBriefly();
  }

  /** Opens the "more" menu of the screen and picks the item of that title. */
  protected static void menu(Activity screen, String title) {
    menu(screen.getWindow().getDecorView(), title);
  }

  /** Opens the "more" menu under root (a screen or a tab page) and picks the item of that title. */
  protected static void menu(View root, String title) {
    root.findViewById(R.id.menu_more).performClick();
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ListView list = popup.getContentView().findViewById(R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      if (((TextView) row.findViewById(R.id.text)).getText().toString().equals(title)) {
        list.performItemClick(row, i, i);
        idleBriefly();
        return;
      }
    }
    throw new AssertionError("no menu item " + title);
  }
}
