/*
 * Adds two steps the study tests share on top of WithServer: started() takes and checks the next
 * screen the app launched, and confirm() presses a dialog's positive button and lets the result
 * run.
 */
package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norlano.WithServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screen steps the study tests share: tabs, taps, the next screen started, dialogs. */
abstract class StudyScreens extends WithServer {

  /** The screen the last tap started, checked to be of that class. */
  protected static Intent started(Class<? extends Activity> screen) {
    // getNextStartedActivity removes the Intent it returns. Each call therefore consumes one
    // launch, and tests must call started() once per screen, in launch order.
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull("no screen started", intent);
    // The class name is compared, so a launch of the wrong screen fails here with both names.
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /** Presses the positive button of the dialog on top. */
  protected static void confirm() {
    // Only the most recently shown dialog is pressed, so the dialog in question must be the last
    // one raised.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull("no dialog", dialog);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling after the click lets the work the button posts run before the test goes on.
    idleBriefly();
  }
}
