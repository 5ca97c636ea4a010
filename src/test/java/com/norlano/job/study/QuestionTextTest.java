package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Html;
import android.text.Spanned;

import com.norlano.adapter.BaseComplexTextAdapter;
import com.norlano.handler.LatexTagHandler;
import com.norlano.network.TagHelper;
import com.norlano.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** How question HTML is laid out: text pieces around formula and image pictures, and blanks. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTextTest {

  @Test
  public void formulasAndImagesSplitTheTextIntoPieces() {
    List<Object> pieces = BaseComplexTextAdapter.toSpans("<p>求极限</p><img src=\"https://h/v3/img/latex_q1.png\" alt=\"latex\"/>"
        + "<p>如图</p><img src=\"img/fig.png\" alt=\"image\"/><img src=\"x.png\" alt=\"other\"/>");
    assertEquals(4, pieces.size());
    assertEquals("求极限", pieces.get(0).toString().trim());
    assertEquals("latex_q1.png", ((TagHelper.PictureSpan) pieces.get(1)).url);
    assertEquals("如图", pieces.get(2).toString().trim());
    assertEquals("img/fig.png", ((TagHelper.PictureSpan) pieces.get(3)).url);
  }

  @Test
  public void blankMarksItsNumberInTheText() {
    Spanned text = (Spanned) Html.fromHtml(Utils.convertImgTags("甲<img title=\"3\" alt=\"blank\"/>乙"), null,
        new LatexTagHandler());
    TagHelper.QuestionBlankSpan[] blanks = text.getSpans(0, text.length(), TagHelper.QuestionBlankSpan.class);
    assertEquals(1, blanks.length);
    assertEquals("3", text.subSequence(text.getSpanStart(blanks[0]), text.getSpanEnd(blanks[0])).toString());
    assertTrue(text.toString().startsWith("甲3乙"));
  }
}
