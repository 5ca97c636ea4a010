/*
 * Boots the app's launcher activity under Robolectric against the local server WithServer sets up,
 * waits until the request count and the visible texts both stop changing, then prints the served
 * requests and a tree of the text-bearing views. visibleTexts drives the waiting and also prunes
 * the printed tree; print walks the views depth first and expands lists row by row.
 */
package com.norlano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norlano.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * "Starts the app": the replacement server (stubs/server) on 127.0.0.1, the app's host setting
 * pointed at it, then the manifest's MAIN/LAUNCHER activity with the real HSApplication under
 * Robolectric; once the screen has loaded from the server it prints what the screen shows. Not
 * a test by name (surefire's default includes skip it); run it with
 * {@code mvn -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends WithServer {
  /**
   * Upper bound on the wait, whether or not the screen settles.
   */
  private static final long LIMIT_MS = 30_000;
  /**
   * How long requests and screen must stay unchanged before the wait ends.
   */
  private static final long QUIET_MS = 1_500;

  @Test
  public void launch() throws Exception {
    // WithServer has started the server, pointed the app's host pref at it and let the
    // device trust its certificate.
    System.out.println("Server " + HSApplication.getApiBaseUrl());

    String pkg = RuntimeEnvironment.getApplication().getPackageName();
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
    // The launch intent names the MAIN/LAUNCHER activity; its class is loaded from the component
    // name.
    Class<? extends Activity> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup drives the activity through creation to the resumed, visible state.
    Activity activity = Robolectric.buildActivity(cls, intent).setup().get();

    // Requests run on NoHttp's threads and post their replies to the main looper: idle it until
    // the server has been quiet and the screen unchanged for a while (bounded).
    long start = System.currentTimeMillis();
    long quietSince = start;
    // Starting at -1 makes the first pass always count as a change.
    int served = -1;
    List<String> shown = null;
    while (System.currentTimeMillis() - start < LIMIT_MS) {
      // idleFor moves the main looper's clock 100 ms and runs what falls due; the real sleep gives
      // the request threads time to answer.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
      List<String> now = visibleTexts(activity.getWindow().getDecorView());
      if (server.getServed().size() != served || !now.equals(shown)) {
        served = server.getServed().size();
        shown = now;
        quietSince = System.currentTimeMillis();
      } else if (served > 0 && System.currentTimeMillis() - quietSince > QUIET_MS) {
        break;
      }
    }

    System.out.println("Launched " + cls.getName() + " (application "
        + activity.getApplication().getClass().getName() + ")");
    System.out.println("Requests served: " + server.getServed());
    System.out.println("Screen:");
    print(activity.getWindow().getDecorView(), "  ");
  }

  private static List<String> visibleTexts(View view) {
    List<String> texts = new ArrayList<>();
    // A hidden view hides its whole subtree, so nothing under it is counted.
    if (view.getVisibility() != View.VISIBLE) {
      return texts;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        texts.addAll(visibleTexts(group.getChildAt(i)));
      }
    }
    return texts;
  }

  /**
   * The visible views that hold text, indented by depth (tab titles and the rest); a list prints
   * all its rows, one line each.
   */
  private static void print(View view, String indent) {
    // Subtrees with no visible text print nothing, which keeps the tree to text-bearing branches.
    if (view.getVisibility() != View.VISIBLE || visibleTexts(view).isEmpty()) {
      return;
    }
    StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
    if (view.getId() != View.NO_ID) {
      try {
        // An id with no resource entry makes the lookup throw and is printed as hex instead.
        line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
      } catch (RuntimeException noName) {
        line.append(" #0x").append(Integer.toHexString(view.getId()));
      }
    }
    if (view instanceof TextView) {
      line.append(" \"").append(((TextView) view).getText()).append('"');
    }
    System.out.println(line);
    if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
      // every row of the list, also those below the fold, one line each
      Adapter adapter = ((AdapterView<?>) view).getAdapter();
      for (int i = 0; i < adapter.getCount(); i++) {
        // Rows are built fresh from the adapter with no recycled view, so off-screen rows print
        // too, and the AdapterView's own children are not walked.
        View row = adapter.getView(i, null, (ViewGroup) view);
        System.out.println(indent + "  row " + i + ": " + String.join(" | ", visibleTexts(row)));
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
