/*
 * Turns plain source text into an HTML page: it escapes the text first, then wraps whole-word
 * keyword matches in bold tags, so the added tags are not escaped.
 */
package com.norlano.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeUtils {

	private static Pattern keywordPattern;

	/**
	 * Wraps a code snippet in an HTML page for a WebView: the text is escaped, kept as laid out
	 * in a monospace block, and the words in Const.KEYWORDS are shown bold in colour.
	 */
	public static String toHtml(String code) {
		// The pattern is built once, on first use, from Const.KEYWORDS; word boundaries limit
		// matches to whole words, so a keyword inside a longer identifier is left plain.
		if (keywordPattern == null) {
			keywordPattern = Pattern.compile("\\b(" + TextUtils.join("|", Const.KEYWORDS) + ")\\b");
		}
		// A null code gives an empty page body.
		String escaped = TextUtils.htmlEncode(code == null ? "" : code);
		Matcher matcher = keywordPattern.matcher(escaped);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, "<b style=\"color:#0033b3\">$1</b>");
		}
		matcher.appendTail(sb);
		return "<html><head><meta charset=\"UTF-8\"></head><body>"
				+ "<pre style=\"font-family:monospace;font-size:14px;white-space:pre-wrap\">"
				+ sb.toString() + "</pre></body></html>";
	}
}
