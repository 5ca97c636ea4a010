/*
 * Static values shared across the app: a base URL that starts from HSApplication and can be
 * reassigned at run time, and a fixed keyword list for highlighting code. Because BASE_URL is a
 * non-final static, code should read it at each use rather than keep a copy, so that a later host
 * change is seen.
 */
package com.norlano.util;

import com.norlano.HSApplication;

public class Const {

	/**
	 * Base of relative image and resource paths: the API base HSApplication builds in onCreate,
	 * read when this class is first used and set again by every later HSApplication.setApiHost.
	 */
	public static String BASE_URL = HSApplication.getApiBaseUrl();

	/**
	 * Lower-case keywords of the C-family languages in the code snippets of questions; CodeUtils
	 * highlights them.
	 */
	public static final String[] KEYWORDS = {"auto", "bool", "boolean", "break", "case", "catch",
			"char", "class", "const", "continue", "default", "define", "delete", "do", "double",
			"else", "enum", "extends", "extern", "false", "final", "finally", "float", "for", "goto",
			"if", "implements", "import", "include", "int", "interface", "long", "new", "null",
			"package", "private", "protected", "public", "register", "return", "short", "signed",
			"sizeof", "static", "struct", "switch", "template", "this", "throw", "throws", "true",
			"try", "typedef", "union", "unsigned", "using", "virtual", "void", "volatile", "while"};
}
