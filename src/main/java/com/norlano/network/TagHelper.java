/*
 * Defines span classes that mark parts of parsed HTML, and a tag handler for Html.fromHtml that
 * turns custom pic, vid and code tags into single placeholder characters carrying the tag's text.
 * An opening tag leaves a zero-width mark at the current end of the output. The closing tag finds
 * the latest mark of that type, takes everything written since as the payload and replaces it with
 * U+FFFC. A clickable blank span reports taps, with its index, to a question fragment.
 */
package com.norlano.network;

import android.graphics.Color;
import android.os.Parcel;
import android.text.Editable;
import android.text.Html;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.norlano.fragment.QuestionComplexFragment;
import com.norlano.util.Utils;

import org.xml.sax.XMLReader;

public class TagHelper {

  public static class AnswerSpan {

  }

  public static class AnalysisSpan {

  }

  public static class LoadedSpan {

  }

  public static class LatexSpan {
    public String formula = null;
  }

  public static class PictureSpan {
    /**
     * Set from the text between pic tags when the closing tag is handled.
     */
    public String url = null;
  }

  /**
   * 视频
   */
  public static class VideoSpan extends PictureSpan {
    public String videoInfo = null;
  }

  public static class CodeSpan extends PictureSpan {
    public String text = null;
  }

  public static class QuestionSpan {

  }

  public static class ChoiceSpan {

  }

  public static class SepSpan {

  }

  public static class BaseHtmlHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
      // Tags other than pic, vid and code are not touched here.
      if ("pic".equals(tag)) {
        int length = output.length();
        if (opening) {
          // SPAN_MARK_MARK keeps the zero-width mark at its offset while text is appended after
          // it, so getSpanStart later gives where the payload began.
          output.setSpan(new PictureSpan(), length, length, Spannable.SPAN_MARK_MARK);
        } else {
          Object span = Utils.findLastSpan(output, PictureSpan.class);
          if (span != null) {
            PictureSpan s = (PictureSpan) span;
            int start = output.getSpanStart(s);
            // Example: <pic>a.png</pic> leaves one U+FFFC in output and sets url to a.png.
            String url = output.subSequence(start, output.length()).toString();
            output.replace(start, length, "\uFFFC");
            s.url = url;
          }
        }
      } else if ("vid".equals(tag)) {
        int length = output.length();
        if (opening) {
          output.setSpan(new VideoSpan(), length, length, Spannable.SPAN_MARK_MARK);
        } else {
          Object span = Utils.findLastSpan(output, VideoSpan.class);
          if (span != null) {
            VideoSpan s = (VideoSpan) span;
            int start = output.getSpanStart(s);
            String url = output.subSequence(start, output.length()).toString();
            output.replace(start, length, "\uFFFC");
            // The video's fields go into videoInfo, leaving the inherited url null.
            s.videoInfo = url;
          }
        }
      } else if ("code".equals(tag)) {
        Log.e("log_network", "find code tag");
        int length = output.length();
        if (opening) {
          output.setSpan(new CodeSpan(), length, length, Spannable.SPAN_MARK_MARK);
        } else {
          Object span = Utils.findLastSpan(output, CodeSpan.class);
          if (span != null) {
            CodeSpan s = (CodeSpan) span;
            int start = output.getSpanStart(s);
            String text = output.subSequence(start, output.length()).toString();
            output.replace(start, length, "\uFFFC");
            Log.e("log_network", "find code tag, text = " + text);
            s.text = text;
          }
        }
      }
    }
  }

  /**
   * Draws the blank's text in white, and because super is not called, without ClickableSpan's
   * default link color and underline. A tap passes index to the fragment's onBlankClicked.
   */
  public static class QuestionBlankSpan extends ClickableSpan implements ParcelableSpan {

    private QuestionComplexFragment fragment;
    /**
     * Identifies which blank was tapped.
     */
    private int index = 0;

    public QuestionBlankSpan(int index, QuestionComplexFragment fragment) {
      this.index = index;
      this.fragment = fragment;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
      tp.density = 3;
      tp.setColor(Color.WHITE);
    }

    @Override
    public int getSpanTypeId() {
      return 0;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }

    @Override
    public int getSpanTypeIdInternal() {
      return getSpanTypeId();
    }

    @Override
    public void writeToParcelInternal(Parcel parcel, int flags) {
      writeToParcel(parcel, flags);
    }

    @Override
    public void onClick(View view) {
      if (fragment != null) fragment.onBlankClicked(index);
    }
  }
}
