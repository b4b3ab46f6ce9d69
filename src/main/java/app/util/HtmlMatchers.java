/*
 * Precompiled regex matchers for HTML entities, several tags, a charset declaration and line
 * breaks, plus trimBlankLines for trimming text. Each matcher is created on an empty string, so
 * callers must reset it with their input before matching. Each is a single shared Matcher object
 * whose state changes with every reset and find.
 */
package app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlMatchers {
	public static final Matcher nbspPattern = Pattern.compile("\\&nbsp;", Pattern.CASE_INSENSITIVE).matcher("");

	public static final Matcher gtPattern = Pattern.compile("\\&gt;", Pattern.CASE_INSENSITIVE).matcher("");

	public static final Matcher ltPattern = Pattern.compile("\\&lt;", Pattern.CASE_INSENSITIVE).matcher("");

	public static final Matcher quotPattern = Pattern.compile("\\&quot;", Pattern.CASE_INSENSITIVE).matcher("");

	public static final Matcher apostrophePattern = Pattern.compile("\\&\\#39;", Pattern.CASE_INSENSITIVE).matcher("");

	/**
	 * The greedy .* without DOTALL stays within one line, stretching from the first opening title
	 * tag to the last closing one on that line.
	 */
	public static final Matcher titlePattern = Pattern.compile("<\\s*title\\s*>.*<\\s*/title\\s*>",
			Pattern.CASE_INSENSITIVE).matcher("");

	public static final Matcher bodyOpenPattern = Pattern.compile("<\\s*body\\s*", Pattern.CASE_INSENSITIVE).matcher("");

	/**
	 * The empty whitespace branch is tried first, so in charset="utf-8" the match ends right after
	 * '=' and does not consume the quote.
	 */
	public static final Matcher charsetPattern = Pattern.compile("charset\\s*=(\\s*|\")", Pattern.CASE_INSENSITIVE).matcher("");

	public static final Matcher preOpenPattern = Pattern.compile("<\\s*pre\\s*>", Pattern.CASE_INSENSITIVE).matcher("");
	/**
	 * The greedy .* runs to the last '>' on the line, so trailing markup after the closing pre tag
	 * is included.
	 */
	public static final Matcher preClosePattern = Pattern.compile("<\\s*\\/pre\\s*.*>", Pattern.CASE_INSENSITIVE).matcher("");

	public static final Matcher leadingWhitespacePattern = Pattern.compile("^\\s+").matcher("");

	public static final Matcher spaceOrTabPattern = Pattern.compile("( |\t)").matcher("");

	/**
	 * The tag name must be followed by whitespace, so "<td>" without attributes does not match.
	 */
	public static final Matcher layoutTagPattern = Pattern.compile("<\\s*(table|td|div)\\s", Pattern.CASE_INSENSITIVE).matcher("");

	/**
	 * Requires a non-word character on each side, as in " width=", so "maxwidth" does not match.
	 */
	public static final Matcher widthAttrPattern = Pattern.compile("\\Wwidth\\W", Pattern.CASE_INSENSITIVE).matcher("");

	public static final Matcher newlinePattern = Pattern.compile("(\\r\\n|\\r|\\n)", Pattern.CASE_INSENSITIVE).matcher("");

	/**
	 * Trims surrounding whitespace, then removes any carriage returns and line feeds left at
	 * either end. Returns "" when nothing remains; null input throws.
	 */
	public static String trimBlankLines(String text) {
		text = text.trim();
		int length = text.length();
		int head;
		for (head = 0; head < length; head++) {
			char c = text.charAt(head);
			if ('\r' != c && '\n' != c) {
				break;
			}
		}

		if (head >= length) {
			return "";
		} else if (head > 0) {
			text = text.substring(head);
		}

		int tail;
		for (tail = text.length() - 1; tail >= 0; tail--) {
			char c = text.charAt(tail);
			if ('\r' != c && '\n' != c) {
				break;
			}
		}

		if (tail < 0) {
			return "";
		}

		return text.substring(0, tail + 1);
	}

}
