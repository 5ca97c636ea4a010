/*
 * Checks profile editing end to end against the test server. The nick name, college, exam year,
 * target major and goal schools are changed through BasicSettingActivity, ProfileSettingActivity
 * and GoalSchoolActivity, then read back from HSApplication's user info once saved. Pickers are
 * driven as a user would: pick replays the screen's started intent into a SearchActivity, taps the
 * named row and returns its result intent, which the test hands to onActivityResult. Other tests
 * cover the avatar upload, logout, replies that end a stale session or raise a notice, and
 * HttpHelper's cache after an upload.
 */
package com.norlano.job.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.BasicSettingActivity;
import com.norlano.activity.ChangeAvatarActivity;
import com.norlano.activity.ErrorDialogActivity;
import com.norlano.activity.GoalSchoolActivity;
import com.norlano.activity.LoginActivity;
import com.norlano.activity.ProfileSettingActivity;
import com.norlano.activity.SearchActivity;
import com.norlano.common.LocalJsonCache;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.WheelPickerView;
import cn.finalteam.galleryfinal.GalleryFinal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

/** Job 24: editing the profile (user/setting, school/select, pick lists, avatar upload) and logging out. */
public class ProfileTest extends WithServer {
  @Test
  public void nickNameIsChanged() {
    login();
    ProfileSettingActivity profile = open(ProfileSettingActivity.class, new Intent());
    // Before any edit, the profile shows the logged-in user's nick name, phone and college.
    String screen = shown(profile);
    assertTrue(screen, screen.contains("小张同学"));
    assertTrue(screen, screen.contains("13800000001"));
    assertTrue(screen, screen.contains("武汉大学"));

    tap(profile, "昵称");
    BasicSettingActivity basic = open(BasicSettingActivity.class, startedBy(profile, BasicSettingActivity.class));
    EditText nick = (EditText) basic.findViewById(R.id.nick_name);
    assertEquals("小张同学", nick.getText().toString());
    nick.setText("小张");
    basic.findViewById(R.id.submit).performClick();
    // The screen finishing marks the save's reply as handled, so the toast and user info are read
    // only after it.
    waitUntil("saved", basic::isFinishing);

    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    assertEquals("小张", HSApplication.getUserInfo().getNickName());
  }

  @Test
  public void collegeIsPickedFromTheSearchList() {
    login();
    Intent edit = new Intent().putExtra("type", 2);
    BasicSettingActivity basic = open(BasicSettingActivity.class, edit);
    basic.findViewById(R.id.college).performClick();
    Intent search = startedBy(basic, SearchActivity.class);

    // The picker's result is delivered by hand with request code 0, and the picked name must show
    // before submit is pressed.
    basic.onActivityResult(0, Activity.RESULT_OK, pick(search, "浙江大学"));
    assertTrue(shown(basic).contains("浙江大学"));
    basic.findViewById(R.id.submit).performClick();
    waitUntil("saved", basic::isFinishing);

    assertEquals("浙江大学", HSApplication.getUserInfo().getCollege());
  }

  @Test
  public void examYearKeepsTheSavedYearAndFullSetupSendsThePickedOne() {
    login("13800000002", "654321");
    BasicSettingActivity year = open(BasicSettingActivity.class, new Intent().putExtra("type", 3));
    year.findViewById(R.id.exam_year).performClick();
    // Confirming the year dialog without turning the wheel must keep the year already saved for
    // this account, which the asserts show is 2026.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Lets the dialog's click handling reach the screen before its text is read.
    idleBriefly();
    assertTrue(shown(year).contains("2026"));
    year.findViewById(R.id.submit).performClick();
    waitUntil("saved", year::isFinishing);
    assertEquals(2026, HSApplication.getUserInfo().getExamYear());

    // full setup: the wheel turned by one year
    BasicSettingActivity setup = open(BasicSettingActivity.class, new Intent());
    ((EditText) setup.findViewById(R.id.nick_name)).setText("李老师");
    setup.findViewById(R.id.exam_year).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The dialog is idled before the wheel is touched, because the scroll distance is taken from
    // the wheel's height.
    idleBriefly();
    WheelPickerView wheel = (WheelPickerView) dialog.findViewById(R.id.wheel_view_wv);
    wheel.scrollBy(0, -wheel.getHeight() / 3);
    // The year is read back from the wheel's displayed values at its current index, so the checks
    // do not depend on the exact row height.
    String picked = wheel.getDisplayedValues()[wheel.getValue()];
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleBriefly();
    assertTrue(shown(setup).contains(picked));
    setup.findViewById(R.id.submit).performClick();
    waitUntil("saved", setup::isFinishing);
    assertEquals(Integer.parseInt(picked), HSApplication.getUserInfo().getExamYear());
  }

  @Test
  public void targetMajorIsPickedAndSaved() {
    login();
    ProfileSettingActivity profile = open(ProfileSettingActivity.class, new Intent());
    tap(profile, "计算机科学与技术");
    Intent search = startedBy(profile, SearchActivity.class);

    // Request code 101 carries the major pick. The save follows from the result alone, so the test
    // polls user info instead of pressing a submit button.
    profile.onActivityResult(101, Activity.RESULT_OK, pick(search, "应用数学"));
    waitUntil("saved", () -> "应用数学".equals(HSApplication.getUserInfo().getMajor()));

    assertTrue(shown(profile).contains("应用数学"));
  }

  @Test
  public void goalSchoolIsAddedAndSaved() {
    login();
    GoalSchoolActivity goals = open(GoalSchoolActivity.class, new Intent().putExtra("url", "user/setting"));
    waitUntil("goal schools", () -> shown(goals).contains("清华大学"));
    assertTrue(shown(goals).contains("北京大学"));

    goals.findViewById(R.id.btn_add).performClick();
    Intent search = startedBy(goals, SearchActivity.class);
    // Request code 102 carries the added school; the menu text then saves the list.
    goals.onActivityResult(102, Activity.RESULT_OK, pick(search, "浙江大学"));
    goals.findViewById(R.id.menu_text).performClick();
    waitUntil("saved", goals::isFinishing);

    // The two schools already saved and the new one are stored joined by 、 in this order.
    assertEquals("北京大学、清华大学、浙江大学", HSApplication.getUserInfo().getGoalSchool());
  }

  @Test
  public void goalSchoolIsPickedWhenTheListDidNotLoad() {
    login();
    // This first screen only supplies a real picker result for the second screen.
    GoalSchoolActivity loaded = open(GoalSchoolActivity.class, new Intent());
    loaded.findViewById(R.id.btn_add).performClick();
    Intent picked = pick(startedBy(loaded, SearchActivity.class), "浙江大学");
    // With the server stopped, the second screen's list request fails.
    server.stop();
    GoalSchoolActivity goals = open(GoalSchoolActivity.class, new Intent());
    // A toast marks the failed load.
    waitUntil("load failed", () -> ShadowToast.shownToastCount() > 0);

    // The same result is delivered to the screen whose list never loaded, and the pick must still
    // appear there.
    goals.onActivityResult(102, Activity.RESULT_OK, picked);
    idleBriefly();
    assertTrue(shown(goals).contains("浙江大学"));
  }

  @Test
  public void avatarIsPickedUploadedAndSaved() throws Exception {
    login();
    String before = HSApplication.getUserInfo().getAvatar();
    ProfileSettingActivity profile = open(ProfileSettingActivity.class, new Intent());
    tap(profile, "头像");
    ChangeAvatarActivity change = open(ChangeAvatarActivity.class, startedBy(profile, ChangeAvatarActivity.class));

    byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    File picked = File.createTempFile("avatar", ".png");
    // The picture bytes go into a temp file, whose path is given to GalleryFinal before the pick
    // button is tapped.
    Files.write(picked.toPath(), png);
    GalleryFinal.setPhotosForTest(Collections.singletonList(picked.getPath()));
    change.findViewById(R.id.pick).performClick();
    // Waits for the settings save, then checks that the upload was served too.
    waitUntil("saved", () -> server.getServed().contains("user/setting"));
    idleBriefly();

    assertTrue(server.getServed().contains("file/upload"));
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
    String after = HSApplication.getUserInfo().getAvatar();
    assertFalse(after, after.equals(before));
    // the new avatar is the uploaded picture, served back by the server
    try (InputStream in = new URL(after).openStream()) {
      assertArrayEquals(png, readAll(in));
    }
  }

  @Test
  public void logoutEndsTheSession() {
    login();
    ProfileSettingActivity profile = open(ProfileSettingActivity.class, new Intent());
    profile.findViewById(R.id.exit_logout).performClick();
    // The logout only happens once the confirmation dialog's positive button is pressed.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleBriefly();

    assertFalse(HSApplication.isLoggedIn());
    assertTrue(profile.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
  }

  @Test
  public void staleSessionIsSentToLogin() throws Exception {
    // a token the server no longer knows: state 2 logs out and opens the login screen
    HSApplication.updateUserInfo(new JsonObject(new JSONObject().put("user_id", "1").put("token", "stale")));
    GoalSchoolActivity goals = open(GoalSchoolActivity.class, new Intent());
    waitUntil("logged out", () -> !HSApplication.isLoggedIn());
    idleBriefly();

    assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    assertEquals(LoginActivity.class.getName(),
        shadowOf(goals).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void answersToARequestOfTheAppsContextOpenTheirScreens() throws Exception {
    // sent with the app's context, not a screen's: state 2 opens login, a notice (state 5) its dialog
    HSApplication.updateUserInfo(new JsonObject(new JSONObject().put("user_id", "1").put("token", "stale")));
    // Each post is checked right after it returns. school/select with the stale token ends the
    // session and starts login; user/level is answered with a notice that starts
    // ErrorDialogActivity.
    post(new UrlHelper("school/select"), "school/select");
    assertFalse(HSApplication.isLoggedIn());
    // No screen is involved, so the started activities are recorded on the application's shadow.
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    assertEquals(LoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    post(new UrlHelper("user/level"), "user/level");
    assertEquals(ErrorDialogActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void uploadLeavesTheCacheOfTheHelpersEarlierRequest() throws Exception {
    login();
    HttpHelper helper = new HttpHelper(RuntimeEnvironment.getApplication());
    UrlHelper paper = new UrlHelper("question/paper?section_id=1");
    helper.postJson(paper, QUIET);
    // The paper reply is served before the upload goes out on the same helper.
    waitForPath("question/paper", 1);
    File file = File.createTempFile("photo", ".png");
    Files.write(file.toPath(), new byte[] {1, 2, 3});
    helper.uploadFile(new UrlHelper("file/upload"), file.getPath(), QUIET);
    waitForPath("file/upload", 1);
    // The cache for the paper url must still hold its list after the upload.
    assertTrue(LocalJsonCache.getCache(paper).toJson().has("list"));
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // For a non-empty buffer, read returns at least one byte or -1 at the end, so the loop stops
    // only at the end of the stream.
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  /** Opens the search list the screen started, taps the row with the name, returns its result. */
  private Intent pick(Intent search, String name) {
    SearchActivity list = open(SearchActivity.class, search);
    ListView rows = (ListView) list.findViewById(R.id.list);
    // The rows come from a request, so the wait needs both an adapter and a row with the name.
    waitUntil("search rows", () -> rows.getAdapter() != null && position(rows, name) >= 0);
    int position = position(rows, name);
    // Clicks the fresh row with its position used as the id as well.
    rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    if (!list.isFinishing()) {
      // a multiple choice list: the row is checked, the menu confirms
      list.findViewById(R.id.menu_text).performClick();
    }
    // Either path must close the picker; its result intent is what the caller feeds to
    // onActivityResult.
    assertTrue(list.isFinishing());
    return shadowOf(list).getResultIntent();
  }

  /**
   * Matches the whole text of each row's name view and skips rows without one; returns -1 when no
   * row matches.
   */
  private static int position(ListView rows, String name) {
    for (int i = 0; i < rows.getAdapter().getCount(); i++) {
      View row = rows.getAdapter().getView(i, null, rows);
      TextView text = (TextView) row.findViewById(R.id.name);
      if (text != null && name.equals(text.getText().toString())) {
        return i;
      }
    }
    return -1;
  }
}
