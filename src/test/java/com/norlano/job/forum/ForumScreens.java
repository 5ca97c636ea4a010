/*
 * Serves as the base for the forum and news tests, adding screen helpers on top of WithServer's
 * open, find, shown and waitUntil. Most steps end in idleBriefly so queued work runs before the
 * next assertion. The waiting helpers poll a condition rather than checking it once.
 */
package com.norlano.job.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.norlano.WithServer;
import com.norlano.activity.MainActivity;

import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The screen steps the forum and news tests share: tapping what shows a text, the next screen a
 * tap started, dialogs and toasts.
 */
abstract class ForumScreens extends WithServer {
  /** On a failure, what the app asked the server and the last toast. */
  @Rule
  public TestWatcher report = new TestWatcher() {
    // Prints the failed test's name with the paths the server has served and the latest toast; the
    // failure itself still goes to JUnit.
    @Override
    protected void failed(Throwable e, Description description) {
      System.out.println(description.getMethodName() + " served " + server.getServed()
          + ", last toast " + ShadowToast.getTextOfLatestToast());
    }
  };

  /** The launcher screen, started. */
  protected static MainActivity openMain() {
    return open(MainActivity.class, new Intent());
  }

  /** The list row (or header) that shows the text. */
  protected static View row(View root, String text) {
    // Climbs from the view that shows the text to the ancestor whose parent is the ListView, so
    // the text must lie inside a ListView.
    View view = find(root, text);
    assertNotNull("nothing shows " + text, view);
    while (!(view.getParent() instanceof ListView)) {
      view = (View) view.getParent();
    }
    return view;
  }

  /** The row under the list's last entry: its footer, when it has one. */
  protected static View footer(ListView list) {
    // Builds the view for the adapter's last position. With a footer added, ListView's adapter
    // wraps the entries and footers, so that position is the footer.
    return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
  }

  /** The screen the last tap started, checked to be of that class and opened. */
  protected static <T extends Activity> T next(Activity from, Class<T> cls) {
    // Drains started intents until one targets the class. Intents started before it, or with no
    // component, are skipped and lost, and the test fails when none matches.
    Intent intent = shadowOf(from).getNextStartedActivity();
    while (intent != null && (intent.getComponent() == null
        || !cls.getName().equals(intent.getComponent().getClassName()))) {
      intent = shadowOf(from).getNextStartedActivity();
    }
    assertNotNull("no " + cls.getSimpleName() + " started from " + from, intent);
    T opened = open(cls, intent);
    idleBriefly();
    return opened;
  }

  /** Hands the started screen's result back to the screen that started it for a result. */
  protected static void returnResult(Activity from, Activity started) {
    // Passes the started screen's own intent back as the request intent, with the result code and
    // data its shadow recorded.
    Intent request = started.getIntent();
    shadowOf(from).receiveResult(request, shadowOf(started).getResultCode(),
        shadowOf(started).getResultIntent());
    idleBriefly();
  }

  /** Confirms the dialog on screen with its positive button. */
  protected static void confirm() {
    // Waits for a dialog that exists and is still showing, so an earlier dismissed dialog does not
    // count.
    waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
        && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleBriefly();
  }

  protected static void waitShown(Activity activity, String text) {
    waitUntil(text, () -> shown(activity).contains(text));
  }

  protected static void waitToast(String text) {
    // Only the latest toast is compared, so a newer toast hides an earlier match.
    waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  protected void waitServed(String path) {
    waitUntil(path, () -> server.getServed().contains(path));
  }

  protected static String string(int res) {
    return RuntimeEnvironment.getApplication().getString(res);
  }
}
