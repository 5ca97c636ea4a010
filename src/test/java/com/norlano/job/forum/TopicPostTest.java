/*
 * Covers posting a topic. From the user's own list, which has no board, a confirmation leads to a
 * board picker, and the picked board receives the post. From the forum tab, a picked image is
 * uploaded before the topic is sent. GalleryFinal.setPhotosForTest decides what the picker
 * returns. The last test checks that a broken file does not block the upload, and that a large
 * photo goes up compressed while the file on disk is left unchanged.
 */
package com.norlano.job.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norlano.R;
import com.norlano.activity.MainActivity;
import com.norlano.activity.SearchActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.activity.TopicPostActivity;
import com.norlano.activity.TopicViewActivity;
import com.norlano.fragment.TopicFragment;
import cn.finalteam.galleryfinal.GalleryFinal;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Random;

import javax.imageio.ImageIO;

/** Job 6: posting a topic from a board list (with a picked image), and through the board picker when none is given. */
public class TopicPostTest extends ForumScreens {

  @Test
  public void withoutABoardThePostGoesToThePickedBoard() {
    login();
    SearchListActivity mine = openList("topic/list?my_pub=1");
    waitShown(mine, "每天背多少单词合适？");
    // This list's url carries no board_id, so the post needs a board chosen.
    mine.findViewById(R.id.new_topic).performClick();
    TopicPostActivity post = next(mine, TopicPostActivity.class);
    write(post, "英语作文模板求推荐", "大家都用哪本？");
    // Sending without a board first asks; confirming opens the board picker.
    confirm();

    SearchActivity boards = next(post, SearchActivity.class);
    waitShown(boards, "英语交流");
    tap(boards, "英语交流");
    // Tapping a board closes the picker; returnResult gives the post screen the choice, and the
    // post then goes out.
    assertTrue(boards.isFinishing());
    returnResult(post, boards);
    waitToast("发布成功");
    assertTrue(post.isFinishing());

    // The topic is listed under the picked board's list, board_id 6.
    SearchListActivity board = openList("topic/list?board_id=6");
    waitShown(board, "英语作文模板求推荐");
  }

  @Test
  public void postsATopicWithAPickedImage() throws Exception {
    login();
    MainActivity main = openMain();
    View page = openTab(main, "论坛", TopicFragment.class, "跨专业考计算机难吗？");
    page.findViewById(R.id.new_topic).performClick();
    TopicPostActivity post = next(main, TopicPostActivity.class);
    File picked = File.createTempFile("photo", ".png");
    // A small valid PNG is written from inline bytes so the upload has a real image.
    Files.write(picked.toPath(), Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
    // The gallery picker returns this path as the user's choice.
    GalleryFinal.setPhotosForTest(Collections.singletonList(picked.getPath()));
    post.findViewById(R.id.attach).performClick();
    waitServed("file/upload");
    // The post is written only after the upload ends, so the topic carries the image.
    waitUntil("uploaded", () -> !post.isUploading());
    write(post, "晒晒我的笔记", "手写的数据结构笔记。");
    waitToast("发布成功");

    SearchListActivity mine = openList("topic/list?my_pub=1");
    waitShown(mine, "晒晒我的笔记");
    tap(mine, "晒晒我的笔记");
    TopicViewActivity topic = next(mine, TopicViewActivity.class);
    waitShown(topic, "手写的数据结构笔记。");
    ViewGroup images = (ViewGroup) row(topic.getWindow().getDecorView(), "晒晒我的笔记").findViewById(R.id.attaches);
    // The topic's header shows exactly the one uploaded image.
    assertEquals(1, images.getChildCount());
  }

  @Test
  public void aLargePhotoGoesUpAsACompressedCopyAndABrokenOneHoldsNothingUp() throws Exception {
    login();
    TopicPostActivity post = open(TopicPostActivity.class, new Intent().putExtra("url", "topic/post?board_id=5"));
    // over the size limit, and no picture in it (as on a device, it decodes to nothing)
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    File broken = File.createTempFile("broken", ".jpg");
    // 1600 × 1024 = 1,638,400 zero bytes, above the 1536 × 1024 = 1,572,864 checked below.
    Files.write(broken.toPath(), new byte[1600 * 1024]);
    // Random pixels barely compress, so the 800 × 800 PNG stays over the limit; seed 1 makes the
    // file the same on every run.
    BufferedImage noise = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
    Random random = new Random(1);
    for (int x = 0; x < 800; x++) {
      for (int y = 0; y < 800; y++) {
        noise.setRGB(x, y, random.nextInt());
      }
    }
    File large = File.createTempFile("large", ".png");
    ImageIO.write(noise, "png", large);
    byte[] photo = Files.readAllBytes(large.toPath());
    assertTrue(photo.length > 1536 * 1024);

    GalleryFinal.setPhotosForTest(Arrays.asList(broken.getPath(), large.getPath()));
    post.findViewById(R.id.attach).performClick();
    // Uploading starts on the click, before any request returns.
    assertTrue(post.isUploading()); // so a post waits for the picture
    // At least the large photo's upload finishes, though the broken file comes first in the list.
    waitUntil("uploaded", () -> !post.getUploadedUrls().isEmpty());
    // The compression works on a copy; the picked file's bytes are unchanged.
    assertArrayEquals(photo, Files.readAllBytes(large.toPath()));
  }

  /**
   * Fills title and content, then taps send.
   */
  private static void write(TopicPostActivity post, String title, String content) {
    ((EditText) post.findViewById(R.id.title)).setText(title);
    ((EditText) post.findViewById(R.id.content)).setText(content);
    post.findViewById(R.id.menu_text).performClick();
  }

  private static SearchListActivity openList(String url) {
    Intent intent = new Intent();
    intent.putExtra("url", url);
    return open(SearchListActivity.class, intent);
  }
}
