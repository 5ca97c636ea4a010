/*
 * Runs the app's real screens under Robolectric against a local server that is started from
 * stubs/server before each test and stopped after it, with static singletons cleared between
 * tests. startServer mounts a temporary primary volume, starts the server on port 0, stores its
 * host in the app's prefs and installs its SSL factory as the default. Replies come back on
 * background threads and are posted to the main looper, so tests advance with waitUntil,
 * waitForRequests, waitForPath and idleBriefly. Each of these alternately idles the shadow main
 * looper and sleeps. The view helpers find TextViews by text with a depth-first walk, tap the
 * nearest clickable ancestor or list row, pick popup menu items, and dump screen texts for
 * contains checks.
 */
package com.norlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlano.activity.LoginActivity;
import com.norlano.activity.MainActivity;
import com.norlano.common.ActivityStack;
import com.norlano.common.ImageFileCache;
import com.norlano.database.DBHelper;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.database.QuestionAnswerDBHelper;
import com.norlano.network.HttpHelper;
import com.norlano.network.HttpQueueHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.server.Server;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Base of the tests that run the app against the replacement server (stubs/server): a fresh
 * server and store for each test, the app's host setting pointed at it, and ways to wait for the
 * replies that NoHttp's threads post to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
  /**
   * Replaced by restartServer, so the waiting lambdas read this field each time rather than
   * holding one instance.
   */
  protected Server server;

  /**
   * Storage is mounted first so setStorageDir sees the temporary volume before the app writes any
   * files. Port 0 lets the OS choose a free port, and getHost reports the one chosen.
   */
  @Before
  public void startServer() throws Exception {
    mountStorage();
    server = Server.start(new File("stubs/server"), 0, true);
    // commit writes synchronously, so setApiHost on the next line runs after the new host is
    // stored.
    HSApplication.getPrefs().edit().putString("api_host", server.getHost()).commit();
    HSApplication.setApiHost(false);
    // The device trusts the server's certificate too (as if installed on it): the app's own
    // requests trust only hs.cer, and its downloads (videos, dictionary, APK) use the default.
    HttpsURLConnection.setDefaultSSLSocketFactory(HttpQueueHelper.createSslContext().getSocketFactory());
  }

  /**
   * Every reset names a static field by its exact declared name. A renamed field makes
   * getDeclaredField throw NoSuchFieldException, which fails the test in teardown.
   */
  @After
  public void stopServer() throws Exception {
    server.stop();
    // A new test is a new process to the app: drop what its statics kept from this one.
    reset(HSApplication.class, "prefs", null);
    reset(HSApplication.class, "prefsEditor", null);
    reset(HSApplication.class, "currentUser", null);
    reset(HSApplication.class, "downloadBinder", null);
    reset(HSApplication.class, "wordBinder", null);
    // The value is a boxed Long so Field.set can unbox it into a long field; a boxed Integer 0
    // would be rejected with IllegalArgumentException.
    reset(HSApplication.class, "timestamp", 0L);
    reset(DBHelper.class, "instance", null);
    reset(DBHelperVideoDownload.class, "instance", null);
    reset(QuestionAnswerDBHelper.class, "instance", null);
    reset(QuestionAnswerDBHelper.class, "db", null);
    reset(ImageFileCache.class, "instance", null);
    reset(ActivityStack.class, "activityStack", null);
    // With the default bus nulled, EventBus.getDefault builds a new one, so subscribers registered
    // by this test's activities never receive the next test's events.
    reset(EventBus.class, "defaultInstance", null);
    reset(HttpQueueHelper.class, "requestQueue", null);
    reset(HttpQueueHelper.class, "downloadQueue", null);
    // a click's re-enabling is posted to a looper that this test's end discards
    reset(DebouncingOnClickListener.class, "enabled", true);
  }

  /** The server's data file, to change and hand to {@link #restartServer}. */
  protected static JSONObject serverData() throws Exception {
    return new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
        StandardCharsets.UTF_8));
  }

  /** Restarts the server on that data, with the app pointed at it. */
  protected void restartServer(JSONObject data) throws Exception {
    // Each restart gets its own temporary directory holding the edited data.json plus hs.p12
    // copied beside it, because the server is started from that directory alone.
    File dir = Files.createTempDirectory("server").toFile();
    Files.write(new File(dir, "data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    Files.copy(new File("stubs/server/hs.p12").toPath(), new File(dir, "hs.p12").toPath());
    // The old server is stopped only after the new files are written. The new one may listen on
    // another port, so the host is stored and applied again.
    server.stop();
    server = Server.start(dir, 0, true);
    HSApplication.getPrefs().edit().putString("api_host", server.getHost()).commit();
    HSApplication.setApiHost(false);
  }

  /**
   * getDeclaredField sees only fields declared on owner itself, not inherited ones. The receiver
   * is null because every field reset here is static, and setAccessible lets private fields be
   * written.
   */
  private static void reset(Class<?> owner, String name, Object value) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  /** A mounted primary volume (Robolectric starts with none), taken as the app's storage and reported as mounted. */
  private static void mountStorage() throws Exception {
    // A fresh temporary directory per test, so files written by one test never appear in the next.
    File root = Files.createTempDirectory("sdcard").toFile();
    StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.STORAGE_SERVICE);
    shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "sdcard",
        android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
    // Environment.getExternalStorageState reports this value to the app independently of the
    // volume added above, so both are set.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    HSApplication.setStorageDir(true);
  }

  /** Runs the main looper until the condition holds (at most 20 s). */
  protected static void waitUntil(String what, BooleanSupplier done) {
    // Each round advances the main looper by 50 ms of simulated time, then sleeps 10 ms of real
    // time so server and request threads can progress. The deadline is 20 000 ms of real time. A
    // timeout fails with "timed out waiting for" plus the label, and an interrupt becomes an
    // AssertionError.
    long end = System.currentTimeMillis() + 20_000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    // After the condition holds, this runs whatever is already due on the main looper without
    // advancing the clock further.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until the server has served {@code count} more requests than before. */
  protected void waitForRequests(int before, int count) {
    // before is a count of served requests the caller read earlier. For example, before 3 and
    // count 2 waits until 5 entries are served. idleBriefly follows because a served request may
    // still have its reply callback pending on the looper.
    waitUntil(count + " requests", () -> server.getServed().size() >= before + count);
    idleBriefly();
  }

  /** Waits until the server has answered the path the given number of times in all. */
  protected void waitForPath(String path, int times) {
    // Counts occurrences of the path across everything this server instance has served. For
    // example, waitForPath("course/video", 3) returns once the third such request is answered; a
    // count already reached returns at once.
    waitUntil(path, () -> Collections.frequency(server.getServed(), path) >= times);
    idleBriefly();
  }

  /** A listener that leaves every reply unread. */
  protected static final HttpHelper.HttpListener QUIET = new HttpHelper.HttpListener() {
    @Override
    public void onSucceed(JsonObject json, int reqCode) {
    }

    @Override
    public boolean onFailed(JsonObject json, int reqCode, boolean hasCache) {
      return false;
    }

    @Override
    public boolean onFinish(int reqCode) {
      return false;
    }
  };

  /** Sends the request as the app does, leaves its reply unread, and waits until it is answered. */
  protected void post(UrlHelper request, String path) {
    // Waits for only one answer to the path in total, so a second post to a path already served
    // does not wait for its own answer.
    new HttpHelper(RuntimeEnvironment.getApplication()).postJson(request, QUIET);
    waitForPath(path, 1);
  }

  /** Lets replies already on their way reach the screen. */
  protected static void idleBriefly() {
    // Twenty rounds advance the looper by one simulated second in total and take at least 200 ms
    // of real time.
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /**
   * setup drives the activity through create, start, post-create, resume and becoming visible
   * before it is returned.
   */
  protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  /** Logs in through the app's own login screen with a user of the server's data file. */
  protected void login() {
    // These credentials must match a user in stubs/server/data.json, or the wait below times out.
    login("13800000001", "123456");
  }

  protected void login(String phone, String password) {
    // A new LoginActivity is built on every call. The wait ends on the app's own logged-in state,
    // not on any screen change.
    LoginActivity login = open(LoginActivity.class, new Intent());
    ((EditText) login.findViewById(R.id.phone)).setText(phone);
    ((EditText) login.findViewById(R.id.password)).setText(password);
    login.findViewById(R.id.submit).performClick();
    waitUntil("login", HSApplication::isLoggedIn);
  }

  /** The screen the activity started last, checked to be of that class. */
  protected static Intent startedBy(Activity activity, Class<?> cls) {
    // getNextStartedActivity removes the intent from the shadow's queue, so a second call returns
    // the activity started after it.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /**
   * Taps the launcher's bottom tab of that title and waits until the page (a fragment of that
   * class) shows the text; returns the page's view.
   */
  protected static View openTab(MainActivity main, String tab, Class<? extends Fragment> page,
      String text) {
    View tabs = main.findViewById(R.id.ll_container);
    // The tab label is waited for before tapping because it may not be on screen yet.
    waitUntil("tab " + tab, () -> find(tabs, tab) != null);
    tap(tabs, tab);
    Fragment fragment = null;
    // If several fragments match the class, the last one in the manager's list is taken.
    for (Fragment f : main.getSupportFragmentManager().getFragments()) {
      if (page.isInstance(f)) {
        fragment = f;
      }
    }
    assertNotNull("no page " + page.getSimpleName(), fragment);
    // The fragment's view is captured once. The wait then searches only that view, so text
    // elsewhere on the screen does not end it.
    View view = fragment.getView();
    waitUntil(text, () -> find(view, text) != null);
    return view;
  }

  /** Opens the "more" menu under root (a screen or a tab page) and picks the item of that title. */
  protected static void menu(View root, String title) {
    // getLatestPopupWindow is the popup the menu_more click just opened. Rows are built with
    // getView and a null convertView to read each title, and the item id passed is the position,
    // not the adapter's id.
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

  /**
   * Uses the window's decor view, so menu_more is found anywhere on the screen.
   */
  protected static void menu(Activity activity, String title) {
    menu(activity.getWindow().getDecorView(), title);
  }

  /** Taps the view showing the text (or the first clickable view or list row around it). */
  protected static void tap(Activity activity, String text) {
    tap(activity.getWindow().getDecorView(), text);
  }

  protected static void tap(View root, String text) {
    // find prefers an exact text match anywhere over a partial one, so the tapped view may lie
    // later in the tree than the first partial match.
    View view = find(root, text);
    assertNotNull("nothing shows " + text, view);
    click(view);
  }

  protected static void click(View view) {
    // Walks from the view up through View parents and stops at the window root, whose parent is
    // not a View. On each step a click listener on the view itself wins over its being a row of an
    // AdapterView. If neither is found anywhere, the test fails.
    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v.hasOnClickListeners()) {
        v.performClick();
        idleBriefly();
        return;
      }
      if (v.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        // The row's position comes from the adapter view, and its id is looked up for that
        // position, so the item click gets the same arguments a real tap would.
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        idleBriefly();
        return;
      }
    }
    throw new AssertionError("nothing to tap around " + view);
  }

  /** The visible TextView whose text is the given text, else the first that contains it. */
  protected static TextView find(View view, String text) {
    // Two full passes: an exact match anywhere in the tree wins over an earlier view that only
    // contains the text.
    TextView exact = find(view, text, true);
    return exact != null ? exact : find(view, text, false);
  }

  private static TextView find(View view, String text, boolean exact) {
    // Only the view's own visibility is checked. A non-visible view prunes its whole subtree, so
    // anything under a hidden group is never found.
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    // The walk is depth-first in child order and returns the first match. Buttons and EditTexts
    // are TextViews, so they can match too.
    if (view instanceof TextView && (exact ? ((TextView) view).getText().toString().equals(text)
        : ((TextView) view).getText().toString().contains(text))) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        TextView found = find(group.getChildAt(i), text, exact);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Every visible text on the screen, one per line. */
  protected static String shown(Activity activity) {
    // Visible texts only, so text on gone tabs or hidden parts of the screen cannot satisfy a
    // contains check.
    StringBuilder out = new StringBuilder();
    collect(activity.getWindow().getDecorView(), out, true);
    return out.toString();
  }

  /** Every text under the view, shown or hidden, one per line. */
  protected static String texts(View view) {
    // Includes hidden views. Tests use it on a dialog's decor view, whose texts the activity's
    // shown would not reach.
    StringBuilder out = new StringBuilder();
    collect(view, out, false);
    return out.toString();
  }

  private static void collect(View view, StringBuilder out, boolean visibleOnly) {
    // Each TextView's text is followed by a newline, so a contains check for a single label cannot
    // match across two views unless it includes that newline.
    if (visibleOnly && view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), out, visibleOnly);
      }
    }
  }
}
