/*
 * Turns the question, blank, choice, sep, answer, analysis and tex tags into spans on the text
 * being built, and passes any other tag to the base handler. An opening tag places a zero-width
 * marker span at the current end of the output. The closing tag finds the last marker of that
 * class, removes it and sets a fresh span of the same class from the marker's start to the current
 * end. A closing tag with no marker does nothing; tex instead cuts its text out and keeps it on
 * the span.
 */
package com.norlano.handler;

import android.text.Editable;
import android.text.Spannable;

import com.norlano.network.TagHelper;
import com.norlano.util.Utils;

import org.xml.sax.XMLReader;

public class LatexTagHandler extends TagHelper.BaseHtmlHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // On a closing tag this is the end of the tagged content.
        int len = output.length();
        if ("question".equals(tag)) {
            if (opening) {
                // SPAN_MARK_MARK keeps the zero-length marker at the point where the tag opened as
                // content is appended.
                output.setSpan(new TagHelper.QuestionSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object span = Utils.findLastSpan(output, TagHelper
                        .QuestionSpan.class);
                if (span != null) {
                    int start = output.getSpanStart(span);
                    output.removeSpan(span);
                    output.setSpan(new TagHelper.QuestionSpan(), start, len, Spannable
                            .SPAN_MARK_MARK);
                }
            }
        } else if ("blank".equals(tag)) {
            if (opening) {
                // The id 1 is a placeholder; the closing tag swaps in a span carrying the real id.
                output.setSpan(new TagHelper.QuestionBlankSpan(1, null), len, len, Spannable
                        .SPAN_MARK_MARK);
            } else {
                Object span = Utils.findLastSpan(output, TagHelper
                        .QuestionBlankSpan.class);
                if (span != null) {
                    int start = output.getSpanStart(span);
                    output.removeSpan(span);
                    // 获得空白编号
                    int id = Utils.toInt(output.charAt(output.length() - 1));
                    output.setSpan(new TagHelper.QuestionBlankSpan(id, null), start, len,
                            Spannable.SPAN_MARK_MARK);
                }
            }
        } else if ("choice".equals(tag)) {
            if (opening) {
                output.setSpan(new TagHelper.ChoiceSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object span = Utils.findLastSpan(output, TagHelper.ChoiceSpan.class);
                if (span != null) {
                    int start = output.getSpanStart(span);
                    output.removeSpan(span);
                    output.setSpan(new TagHelper.ChoiceSpan(), start, len, Spannable.SPAN_MARK_MARK);
                }
            }
        } else if ("sep".equals(tag)) {
            if (opening) {
                output.setSpan(new TagHelper.SepSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object span = Utils.findLastSpan(output, TagHelper.SepSpan.class);
                if (span != null) {
                    int start = output.getSpanStart(span);
                    output.removeSpan(span);
                    output.setSpan(new TagHelper.SepSpan(), start, len, Spannable.SPAN_MARK_MARK);
                }
            }
        } else if ("answer".equals(tag)) {
            if (opening) {
                output.setSpan(new TagHelper.AnswerSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object span = Utils.findLastSpan(output, TagHelper.AnswerSpan.class);
                if (span != null) {
                    int start = output.getSpanStart(span);
                    output.removeSpan(span);
                    output.setSpan(new TagHelper.AnswerSpan(), start, len, Spannable
                            .SPAN_MARK_MARK);
                }
            }
        } else if ("analysis".equals(tag)) {
            if (opening) {
                output.setSpan(new TagHelper.AnalysisSpan(), len, len, Spannable
                        .SPAN_MARK_MARK);
            } else {
                Object span = Utils.findLastSpan(output, TagHelper
                        .AnalysisSpan.class);
                if (span != null) {
                    int start = output.getSpanStart(span);
                    output.removeSpan(span);
                    output.setSpan(new TagHelper.AnalysisSpan(), start, len, Spannable
                            .SPAN_MARK_MARK);
                }
            }
        } else if ("tex".equals(tag)) { // 公式解析逻辑
            if (opening) {
                output.setSpan(new TagHelper.LatexSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object found = Utils.findLastSpan(output, TagHelper.LatexSpan.class);
                if (found != null) {
                    TagHelper.LatexSpan span = (TagHelper.LatexSpan) found;
                    int where = output.getSpanStart(span);
                    // Nothing has changed since len was read, so this is the raw text inside the
                    // tex tag.
                    CharSequence formula = output.subSequence(where, output.length());
                    // The formula text becomes a single U+FFFC object replacement character, and
                    // the text itself lives on only in the span's formula field.
                    output.replace(where, len, "\ufffc");
                    span.formula = formula.toString();
                }
            }
        } else {
            super.handleTag(opening, tag, output, xmlReader);
        }
    }
}
