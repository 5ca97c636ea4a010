/*
 * Follows the study-material path from the 题库 tab. The tab's menu opens the marked list and the
 * scanner, and a material opens its ChapterActivity. From there a chapter expands to sections, a
 * section's download icon opens its file, and a section opens its paper. Further tests cover a
 * single-chapter material, a material whose chapter list never arrives, and offline caching.
 * Caching writes a formula zip, unpacks formula files and stores each section's paper JSON in
 * LocalJsonCache.
 */
package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.ChapterActivity;
import com.norlano.activity.CustomCaptureActivity;
import com.norlano.activity.FileDownloadActivity;
import com.norlano.activity.MainActivity;
import com.norlano.activity.QuestionListActivity;
import com.norlano.activity.QuestionShowActivity;
import com.norlano.common.LocalJsonCache;
import com.norlano.fragment.MaterialFragment;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;

import org.junit.Test;

import java.io.File;

/** Job 8: browse study materials, open a chapter list, open a section, cache a chapter offline. */
public class MaterialTest extends StudyScreens {

  @Test
  public void materialTabOpensChapterListAndSectionPaper() {
    MainActivity main = open(MainActivity.class, new Intent());
    // openTab returns once the tab page shows the given material name.
    View page = openTab(main, "题库", MaterialFragment.class, "高等数学同步练习");
    menu(page, "我的收藏");
    assertEquals("question/markList", started(QuestionListActivity.class).getStringExtra("url"));
    menu(page, "扫码解答");
    started(CustomCaptureActivity.class);
    tap(page, "高等数学同步练习");

    ChapterActivity screen = open(ChapterActivity.class, started(ChapterActivity.class));
    waitUntil("chapters", () -> find(screen.findViewById(R.id.list), "第一章 函数与极限") != null);
    tap(screen, "第一章 函数与极限");
    View row = find(screen.findViewById(R.id.list), "1.1 数列的极限");
    // find returns the text view. Climbing parents until the direct child of the list keeps the
    // findViewById below inside this section's own row, not another row's download icon.
    while (row.getParent() != screen.findViewById(R.id.list)) {
      row = (View) row.getParent();
    }
    row.findViewById(R.id.iv_download).performClick();
    assertTrue(started(FileDownloadActivity.class).getStringExtra("url").endsWith("file/view?file_id=1"));
    tap(screen, "1.2 函数的极限");

    Intent paper = started(QuestionShowActivity.class);
    // The paper is started with the section id as its "uid", "2" for section 1.2.
    assertEquals("2", paper.getStringExtra("uid"));
    assertTrue(paper.getStringExtra("url").endsWith("question/paper?section_id=2"));
  }

  @Test
  public void singleChapterRowOpensItsPaperDirectly() {
    ChapterActivity screen = open(ChapterActivity.class,
        new Intent().putExtra("url", "material/detail?material_id=2"));
    waitUntil("chapters", () -> find(screen.findViewById(R.id.list), "阅读理解 Text 1") != null);
    tap(screen, "阅读理解 Text 1");
    assertTrue(started(QuestionShowActivity.class).getStringExtra("url").endsWith("question/paper?section_id=3"));
  }

  @Test
  public void cacheBarIsOfferedOnlyOnceTheChapterListHasArrived() {
    login();
    ChapterActivity screen = open(ChapterActivity.class,
        new Intent().putExtra("url", "material/detail?material_id=99"));
    // After the one material/detail request for material 99 has been served, no chapter list
    // shows, and the cache bar must stay hidden.
    waitForPath("material/detail", 1);
    assertEquals(View.GONE, screen.findViewById(R.id.layout_cache).getVisibility());
  }

  @Test
  public void cachingAChapterStoresSectionsAndUnpacksItsFormulas() {
    // These are the paths caching writes to: the downloaded formula zip and one unpacked .latex
    // file per formula picture.
    File zip = new File(Utils.getLatexDir() + "latex_1.zip");
    File formula = new File(Utils.getImagesDir() + "latex_q1.png.latex");
    login();
    ChapterActivity screen = open(ChapterActivity.class,
        new Intent().putExtra("url", "material/detail?material_id=1"));
    waitUntil("chapters", () -> find(screen.findViewById(R.id.list), "第一章 函数与极限") != null);

    screen.findViewById(R.id.layout_cache).performClick();

    // Tapping the cache bar asks first; caching starts only after this confirmation.
    confirm();
    // Waiting on a non-zero length also covers a file that exists but is not yet written.
    waitUntil("unpacked formulas", () -> formula.length() > 0);
    assertTrue(zip.exists());
    // The helper is rebuilt with section 2's full paper URL so that LocalJsonCache can look up the
    // JSON caching stored for it.
    UrlHelper section = new UrlHelper(HSApplication.getApiBaseUrl() + "question/paper?section_id=2", 300);
    assertTrue(LocalJsonCache.getCache(section).toJson().length() > 0);
    assertEquals(View.VISIBLE, screen.findViewById(R.id.data_cached).getVisibility());
  }
}
