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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screen steps the study tests share: tabs, taps, the next screen started, dialogs. */
abstract class StudyScreens extends WithServer {

  /** Taps the launcher's bottom tab and waits until its page shows the text; returns the page. */
  protected static View openTab(MainActivity main, String tab, Class<? extends Fragment> page, String text) {
    View tabs = main.findViewById(R.id.ll_container);
    waitUntil("tab " + tab, () -> find(tabs, tab) != null);
    tap(tabs, tab);
    Fragment fragment = null;
    for (Fragment f : main.getSupportFragmentManager().getFragments()) {
      if (page.isInstance(f)) {
        fragment = f;
      }
    }
    assertNotNull("no page " + page.getSimpleName(), fragment);
    View view = fragment.getView();
    waitUntil(text, () -> find(view, text) != null);
    return view;
  }

  protected static void tap(Activity activity, String text) {
    tap(activity.getWindow().getDecorView(), text);
  }

  /** Taps the nearest clickable view (or list row) around the visible text. */
  protected static void tap(View root, String text) {
    View view = find(root, text);
    assertNotNull("nothing shows " + text, view);
    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v.hasOnClickListeners()) {
        v.performClick();
        idleBriefly();
        return;
      }
      if (v.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        idleBriefly();
        return;
      }
    }
    throw new AssertionError("nothing to tap around " + text);
  }

  protected static TextView find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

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
