/*
 * Drives the app's web and detail screens under Robolectric against the test server. A
 * WebViewActivity is opened with a url extra; the test reads its WebView's last loaded address and
 * the JavaScript bridge registered under "controller" through shadows, and judges each bridge call
 * by the activity it starts or the dialog it shows. The article, section-file, full-image,
 * share-post and error-dialog screens are each opened with their intent extras and waited on until
 * server data shows. They are then tapped and judged by the next started intent, a toast, a saved
 * file or the request paths the server served.
 */
package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.ArticleViewActivity;
import com.norlano.activity.EmptyActivity;
import com.norlano.activity.ErrorDialogActivity;
import com.norlano.activity.FileDownloadActivity;
import com.norlano.activity.FullImageViewActivity;
import com.norlano.activity.TeacherViewActivity;
import com.norlano.activity.VideoPlayActivity;
import com.norlano.activity.WebViewActivity;
import com.norlano.common.JavaScriptInterface;
import com.norlano.util.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Job 30: web pages and their JS bridge, articles, section files, the "self" and error screens. */
public class WebPagesTest extends StudyScreens {

  @Test
  public void browserLoadsThePageAndItsBridgeOpensVideosAndActions() {
    WebViewActivity browser = open(WebViewActivity.class,
        new Intent().putExtra("url", HSApplication.getApiBaseUrl() + "material/page?chapter_id=1"));
    WebView web = (WebView) browser.findViewById(R.id.webview);
    String loaded = shadowOf(web).getLastLoadedUrl();
    // Checked by prefix and substring, not equality: as the next test shows, the loaded address
    // carries an added query, so chapter_id=1 need not end it.
    assertTrue(loaded, loaded.startsWith(HSApplication.getApiBaseUrl() + "material/page?") && loaded.contains("chapter_id=1"));

    // The bridge is fetched by the name the activity registers it under, and its methods are
    // called directly, as the page would call them.
    JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("controller");
    // openVideo takes url, title and id; url and id must arrive as the url and video_id extras of
    // VideoPlayActivity.
    bridge.openVideo("https://v.example/1.mp4", "第1讲", "4");
    Intent video = started(VideoPlayActivity.class);
    assertEquals("https://v.example/1.mp4", video.getStringExtra("url"));
    assertEquals("4", video.getStringExtra("video_id"));

    // operation takes a JSON string; the teacher_detail action routes its action_url unchanged
    // into TeacherViewActivity's url extra.
    bridge.operation("{\"action\":\"teacher_detail\",\"action_url\":\"teacher/view?teacher_id=2\"}");
    assertEquals("teacher/view?teacher_id=2", started(TeacherViewActivity.class).getStringExtra("url"));
  }

  @Test
  public void anAddressWithoutSchemeLoadsOverHttpAndOpensSoInTheBrowser() {
    WebViewActivity browser = open(WebViewActivity.class, new Intent().putExtra("url", "www.example.com/help"));
    String loaded = shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
    assertTrue(loaded, loaded.startsWith("http://www.example.com/help?"));
    menu(browser, "在浏览器中打开");
    assertEquals("http://www.example.com/help", shadowOf(browser).getNextStartedActivity().getDataString());
  }

  @Test
  public void bridgeCallsFromThePageThreadShowTheirMessages() throws Exception {
    WebViewActivity browser = open(WebViewActivity.class,
        new Intent().putExtra("url", HSApplication.getApiBaseUrl() + "material/page?chapter_id=1"));
    JavaScriptInterface bridge = (JavaScriptInterface) shadowOf((WebView) browser.findViewById(R.id.webview))
        .getJavascriptInterface("controller");
    // Three bridge calls, each paired by index with the dialog text expected: no map app, QQ
    // missing or too old, and an action (live_room) this app version does not support.
    Runnable[] calls = {() -> bridge.openMap("geo:0,0?q=北京大学"), () -> bridge.openQQ("10000"),
        () -> bridge.operation("{\"action\":\"live_room\",\"action_url\":\"live/view?room_id=1\"}")};
    String[] messages = {"您的设备尚未安装地图应用", "您还未安装QQ，或者当前版本过低", "您的版本不支持该功能，请升级APP至最新版！"};
    for (int i = 0; i < calls.length; i++) {
      // the page's calls arrive on the bridge's own thread
      Thread bridgeThread = new Thread(calls[i]);
      bridgeThread.start();
      bridgeThread.join();
      // join only waits for the bridge thread; idleBriefly then lets the main looper run whatever
      // that thread posted before the dialog is looked up.
      idleBriefly();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(messages[i], dialog != null && find(dialog.getWindow().getDecorView(), messages[i]) != null);
      dialog.dismiss();
    }
  }

  @Test
  public void aVideoTagShortOfItsThreePartsOpensNothingWhenTapped() {
    ArticleViewActivity article = open(ArticleViewActivity.class, new Intent().putExtra("url", "article/view?article_id=7"));
    waitUntil("article", () -> shown(article).contains("先看视频。"));
    ViewGroup content = (ViewGroup) article.findViewById(R.id.container);
    View video = null;
    // The loop keeps the last ImageView child of the article body as the video's view.
    for (int i = 0; i < content.getChildCount(); i++) {
      if (content.getChildAt(i) instanceof ImageView) {
        video = content.getChildAt(i);
      }
    }
    video.performClick();
    assertNull(shadowOf(article).getNextStartedActivity());
  }

  @Test
  public void articleShowsItsTitleAndContent() {
    ArticleViewActivity article = open(ArticleViewActivity.class, new Intent().putExtra("url", "article/view?article_id=2"));
    waitUntil("article", () -> shown(article).contains("选择章节开始练习"));
    assertTrue(shown(article).contains("题库使用帮助"));
  }

  @Test
  public void sectionFileShowsItsInfoAndHandsItsUrlToAViewer() {
    FileDownloadActivity file = open(FileDownloadActivity.class, new Intent().putExtra("url", "file/view?file_id=1"));
    waitUntil("file info", () -> shown(file).contains("数列极限讲义.zip"));
    assertTrue(shown(file).contains("第一节配套讲义"));
    // The download button fetches nothing here: it starts an ACTION_VIEW intent whose data is the
    // file's address, checked only by how its path ends.
    file.findViewById(R.id.bt_download).performClick();
    Intent view = shadowOf(file).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertTrue(view.getDataString().endsWith("/v3/files/latex_1.zip"));
  }

  @Test
  public void fullImageSavesTheShownPicture() {
    String url = HSApplication.getApiBaseUrl() + "img/material1.png";
    FullImageViewActivity viewer = open(FullImageViewActivity.class,
        new Intent().putStringArrayListExtra("image_urls", new ArrayList<>(Collections.singletonList(url))));
    // The test waits for the disk-cache file under the Md5FileNameGenerator name of the url, so
    // that save has a loaded picture to write.
    File loaded = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), new Md5FileNameGenerator().generate(url));
    waitUntil("picture loaded", loaded::exists);
    viewer.findViewById(R.id.save).performClick();
    // The save counts once material1.png, the last path part of the url, is non-empty in the app's
    // external directory.
    waitUntil("saved", () -> new File(Utils.getExternalAppDir(), "material1.png").length() > 0);
  }

  @Test
  public void selfActionPostsItsUrlToastsTheReplyAndCloses() {
    // Only create() is run, so the activity must post, toast and finish from onCreate alone; the
    // test waits for isFinishing.
    EmptyActivity self = Robolectric.buildActivity(EmptyActivity.class,
        new Intent().putExtra("url", "share/post?category=app&share_type=1")).create().get();
    waitUntil("closed", self::isFinishing);
    assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    // The post must also appear among the paths the test server answered.
    assertTrue(server.getServed().contains("share/post"));
  }

  @Test
  public void errorDialogShowsTheMessageAndOpensItsAction() {
    ErrorDialogActivity error = open(ErrorDialogActivity.class, new Intent().putExtra("msg", "请先完善资料")
        .putExtra("action", "teacher_detail").putExtra("action_url", "teacher/view?teacher_id=1"));
    // The dialog shows the msg extra on open; confirming it must start action_url in
    // TeacherViewActivity and finish the activity.
    assertTrue(find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "请先完善资料") != null);
    confirm();
    assertEquals("teacher/view?teacher_id=1", started(TeacherViewActivity.class).getStringExtra("url"));
    assertTrue(error.isFinishing());
  }
}
