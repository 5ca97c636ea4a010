/*
 * Checks how Utils.convertImgTags prepares question HTML for Html.fromHtml with LatexTagHandler.
 * An img with alt "blank" becomes a QuestionBlankSpan covering its title number in the text flow.
 * An img tag that is never closed has only its opening "<img" removed. The conversion runs on a
 * daemon thread joined for ten seconds, so a conversion that never returns leaves the result null
 * and fails instead of blocking the run.
 */
package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Html;
import android.text.Spanned;

import com.norlano.handler.LatexTagHandler;
import com.norlano.network.TagHelper;
import com.norlano.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How question HTML is laid out: blanks. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTextTest {

  @Test
  public void blankMarksItsNumberInTheText() {
    Spanned text = (Spanned) Html.fromHtml(Utils.convertImgTags("甲<img title=\"3\" alt=\"blank\"/>乙"), null,
        new LatexTagHandler());
    TagHelper.QuestionBlankSpan[] blanks = text.getSpans(0, text.length(), TagHelper.QuestionBlankSpan.class);
    assertEquals(1, blanks.length);
    // The span covers exactly the number taken from the title, "3".
    assertEquals("3", text.subSequence(text.getSpanStart(blanks[0]), text.getSpanEnd(blanks[0])).toString());
    // The number sits in place of the tag, between the neighbouring characters.
    assertTrue(text.toString().startsWith("甲3乙"));
  }

  @Test
  public void imageTagWithoutItsEndIsDropped() throws InterruptedException {
    String[] converted = new String[1];
    Thread convert = new Thread(() -> converted[0] = Utils.convertImgTags("甲<img src=\"a.png\">乙"));
    convert.setDaemon(true);
    convert.start();
    convert.join(10000);
    // Only "<img" is removed; the attributes and ">" stay as plain text.
    assertEquals("甲 src=\"a.png\">乙", converted[0]);
  }
}
