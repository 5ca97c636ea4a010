package com.norlano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norlano.activity.LoginActivity;
import com.norlano.common.ActivityStack;
import com.norlano.common.ImageFileCache;
import com.norlano.database.DBHelper;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.database.QuestionAnswerDBHelper;
import com.norlano.network.HttpQueueHelper;
import com.norlano.server.Server;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Base of the tests that run the app against the replacement server (stubs/server): a fresh
 * server and store for each test, the app's host setting pointed at it, and ways to wait for the
 * replies that NoHttp's threads post to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
  protected Server server;

  @Before
  public void startServer() throws Exception {
    mountStorage();
    server = Server.start(new File("stubs/server"), 0, true);
    HSApplication.getPrefs().edit().putString("api_host", server.getHost()).commit();
    HSApplication.setApiHost(false);
    // The device trusts the server's certificate too (as if installed on it): the app's own
    // requests trust only hs.cer, and its downloads (videos, dictionary, APK) use the default.
    HttpsURLConnection.setDefaultSSLSocketFactory(HttpQueueHelper.createSslContext().getSocketFactory());
  }

  @After
  public void stopServer() throws Exception {
    server.stop();
    // A new test is a new process to the app: drop what its statics kept from this one.
    reset(HSApplication.class, "prefs", null);
    reset(HSApplication.class, "prefsEditor", null);
    reset(HSApplication.class, "currentUser", null);
    reset(HSApplication.class, "downloadBinder", null);
    reset(HSApplication.class, "wordBinder", null);
    reset(HSApplication.class, "timestamp", 0L);
    reset(DBHelper.class, "instance", null);
    reset(DBHelperVideoDownload.class, "instance", null);
    reset(QuestionAnswerDBHelper.class, "instance", null);
    reset(QuestionAnswerDBHelper.class, "db", null);
    reset(ImageFileCache.class, "instance", null);
    reset(ActivityStack.class, "activityStack", null);
    reset(EventBus.class, "defaultInstance", null);
    reset(HttpQueueHelper.class, "requestQueue", null);
    reset(HttpQueueHelper.class, "downloadQueue", null);
    // a click's re-enabling is posted to a looper that this test's end discards
    reset(DebouncingOnClickListener.class, "enabled", true);
  }

  private static void reset(Class<?> owner, String name, Object value) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  /** A mounted primary volume (Robolectric starts with none), taken as the app's storage. */
  private static void mountStorage() throws Exception {
    File root = Files.createTempDirectory("sdcard").toFile();
    StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.STORAGE_SERVICE);
    shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "sdcard",
        android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
    HSApplication.setStorageDir(true);
  }

  /** Runs the main looper until the condition holds (at most 20 s). */
  protected static void waitUntil(String what, BooleanSupplier done) {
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
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until the server has served {@code count} more requests than before. */
  protected void waitForRequests(int before, int count) {
    waitUntil(count + " requests", () -> server.getServed().size() >= before + count);
    idleBriefly();
  }

  /** Lets replies already on their way reach the screen. */
  protected static void idleBriefly() {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  /** Logs in through the app's own login screen with a user of the server's data file. */
  protected void login() {
    LoginActivity login = open(LoginActivity.class, new Intent());
    ((EditText) login.findViewById(R.id.phone)).setText("13800000001");
    ((EditText) login.findViewById(R.id.password)).setText("123456");
    login.findViewById(R.id.submit).performClick();
    waitUntil("login", HSApplication::isLoggedIn);
  }

  /** Every visible text on the screen, one per line. */
  protected static String shown(Activity activity) {
    StringBuilder out = new StringBuilder();
    collect(activity.getWindow().getDecorView(), out);
    return out.toString();
  }

  private static void collect(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), out);
      }
    }
  }
}
