package com.valrezo.tools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * <b>Filename manipulation utilities.</b>
 * </p>
 * <p>
 * This class offers a variety of tools and checking methods to make sure that
 * file and folder names are valid and got escaped and converted properly.
 * </p>
 */

public class FileNames {
	/**
	 * Replacement characters used to escape characters that are not allowed
	 * in file names, each paired with the character it stands for.
	 */

	static final String quoteEscape = Character.toString((char) 0x07C0);
	static final String quote = Character.toString((char) 34);
	static final String starEscape = Character.toString((char) 0x07C1);
	static final String star = Character.toString((char) 42);
	static final String colonEscape = Character.toString((char) 0x07C2);
	static final String colon = Character.toString((char) 58);
	static final String lessEscape = Character.toString((char) 0x07C3);
	static final String less = Character.toString((char) 60);
	static final String greaterEscape = Character.toString((char) 0x07C4);
	static final String greater = Character.toString((char) 62);
	static final String questionEscape = Character.toString((char) 0x07C5);
	static final String question = Character.toString((char) 63);
	static final String pipeEscape = Character.toString((char) 0x07C6);
	static final String pipe = Character.toString((char) 124);
	static final String backslashEscape = Character.toString((char) 0x07C7);
	static final String backslash = Character.toString((char) 92);
	static final String slashEscape = Character.toString((char) 0x07C8);
	static final String slash = Character.toString((char) 47);

	/**
	 * Converts the given file and folder name to an alternative name in which
	 * the characters " * : < > ? | \ and / are replaced by escape characters.
	 * Control characters are removed and the result is trimmed.
	 * 
	 * @param name
	 *            a string to convert to an escaped name.
	 * 
	 * @return the escaped file name as a string
	 */
	public static String escapeFileName(String name) {
		name = stripControlChars(name).trim();

		if (name.contains(quote))
			name = name.replace('"', '\u07C0');
		if (name.contains(star))
			name = name.replace('*', '\u07C1');
		if (name.contains(colon))
			name = name.replace(':', '\u07C2');
		if (name.contains(less))
			name = name.replace('<', '\u07C3');
		if (name.contains(greater))
			name = name.replace('>', '\u07C4');
		if (name.contains(question))
			name = name.replace('?', '\u07C5');
		if (name.contains(pipe))
			name = name.replace('|', '\u07C6');
		if (name.contains(backslash))
			name = name.replace('\\', '\u07C7');
		if (name.contains(slash))
			name = name.replace('/', '\u07C8');

		return name;
	}

	/**
	 * Converts the given file and folder name to another name that has been
	 * un-escaped such that any standard ASCII character that had been escaped
	 * when calling the escapeFileName method, will be converted back to its
	 * original form.
	 * 
	 * @param name
	 *            a string to convert from an escaped name back to the original
	 *            name.
	 * 
	 * @return the un-escaped file name as a string
	 */
	public static String unescapeFileName(String name) {
		if (name == null)
			return null;

		name = name.trim();

		if (name.contains(quoteEscape))
			name = name.replace('\u07C0', '"');
		if (name.contains(starEscape))
			name = name.replace('\u07C1', '*');
		if (name.contains(colonEscape))
			name = name.replace('\u07C2', ':');
		if (name.contains(lessEscape))
			name = name.replace('\u07C3', '<');
		if (name.contains(greaterEscape))
			name = name.replace('\u07C4', '>');
		if (name.contains(questionEscape))
			name = name.replace('\u07C5', '?');
		if (name.contains(pipeEscape))
			name = name.replace('\u07C6', '|');
		if (name.contains(backslashEscape))
			name = name.replace('\u07C7', '\\');
		if (name.contains(slashEscape))
			name = name.replace('\u07C8', '/');

		return name;
	}

	/**
	 * Removes all non-printable control characters from the given name, as
	 * well as characters outside the valid ranges.
	 * 
	 * @param name
	 *            the input string to filter out control characters in.
	 * 
	 * @return the given string without the control characters.
	 */
	public static String stripControlChars(String name) {
		if (name == null)
			return null;
		StringBuilder stringBuilder = new StringBuilder();
		char c;
		int i;
		for (i = 0; i < name.length(); i++) {
			c = name.charAt(i);
			if (Character.isHighSurrogate(c) && i + 1 < name.length()
					&& Character.isLowSurrogate(name.charAt(i + 1))) {
				stringBuilder.append(c).append(name.charAt(++i));
				continue;
			}
			// The ranges do not include control characters, except for tab,
			// line feed and carriage return which are kept.
			if ((c >= 0x0020 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
					|| c == 0x0009 ||
					c == 0x000A ||
					c == 0x000D) {
				stringBuilder.append(c);
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * This method returns an empty string if the input name string is null,
	 * else returns the String according to the toFileName method.
	 */

	public static String fileNameOrEmpty(String name) {
		return ((name != null) ? (toFileName(name)) : (""));
	}

	/**
	 * This method returns an empty string if the input name string is null,
	 * else returns the String according to the toPathName method.
	 */

	public static String pathNameOrEmpty(String path) {
		return ((path != null) ? (toPathName(path)) : (""));
	}

	/**
	 * This method returns a modified version of the given String that will be
	 * make it safe to be used as a file name on most file systems. This means
	 * that any potentially dangerous characters will be removed, in addition to
	 * any control characters. This method will also replace '.' characters
	 * with "_".
	 */

	public static String toFileName(String name) {
		return ((name != null) ? (removeFileNameChars(stripControlChars(name))
				.replace(".", "_").trim()) : (""));
	}

	/**
	 * This method returns a modified version of the given String that will be
	 * make it safe to be used as a path on most file systems. This means that
	 * any potentially dangerous characters will be removed, in addition to any
	 * control characters, but the '/' path separator is kept. This method will
	 * also replace '.' characters with "_".
	 */

	public static String toPathName(String name) {
		return ((name != null) ? (removePathChars(stripControlChars(name))
				.replace(".", "_").trim()) : (""));
	}

	/**
	 * This method behaves the same as the toFileName method, but keeps '.'
	 * characters.
	 * 
	 * @param name
	 *            The input string which may contain invalid characters.
	 * 
	 * @return A file name that contains only valid characters and does not have
	 *         any leading or trailing white space.
	 */

	public static String toFileNameTrimmed(String name) {
		return ((name != null) ? (removeFileNameChars(stripControlChars(name))
				.trim()) : (""));
	}

	/**
	 * Removes a well defined set of characters from a string to make a safe
	 * file name.
	 * 
	 * @param name
	 *            The input string which may contain invalid characters.
	 * 
	 * @return A file name that contains only valid characters.
	 */

	public static String removeFileNameChars(String name) {
		return removeChars(name, "\u0000\"*?<>|\\:/");
	}

	/**
	 * Removes a well defined set of characters from a string to make a safe
	 * path.
	 * 
	 * @param path
	 *            The input string which may contain invalid characters.
	 * 
	 * @return A path that contains only valid characters.
	 */

	public static String removePathChars(String path) {
		return removeChars(path, "\u0000\"*?<>|\\:");
	}

	/**
	 * Removes the given string of characters from a given string of characters
	 * to remove.
	 * 
	 * @param name
	 *            The input string which may contain invalid characters.
	 * @param chars
	 *            The string of characters that should be removed from the name
	 *            string (if they appear in the name string.)
	 * 
	 * @return A string which contains only valid characters, or an empty string
	 *         if any parameter is null.
	 */

	public static String removeChars(String name, String chars) {
		return ((name != null && chars != null) ? (removeChars(name,
				chars.toCharArray())) : (""));
	}

	/**
	 * Removes the given array of characters from a given string of characters
	 * that may contain the given invalid characters.
	 * 
	 * @param name
	 *            The input string which may contain invalid characters.
	 * @param chars
	 *            The array of characters that should be removed from the name
	 *            string (if they appear in the name string.)
	 * 
	 * @return A string which contains only valid characters, or an empty string
	 *         if any parameter is null.
	 */

	public static String removeChars(String name, char[] chars) {
		String retString = "";

		if (name != null && chars != null) {
			StringBuilder builder = new StringBuilder();

			char tempName, tempFilter;
			boolean didDelete;
			int i, j, nameLength, filterLength;

			nameLength = name.length();
			filterLength = chars.length;

			for (i = 0; i < nameLength; i++) {
				didDelete = false;
				tempName = name.charAt(i);
				for (j = 0; j < filterLength; j++) {
					tempFilter = chars[j];
					if (tempFilter == tempName) {
						didDelete = true;
						break;
					}
				}
				if (didDelete == false) {
					builder.append(tempName);
				}
			}
			retString = builder.toString();
		}
		return retString;
	}

	/**
	 * Converts the given throwable object into a meaningful string looking as
	 * much as it would look if it were to be given as a error log print out.
	 * 
	 * @param exc
	 *            a throwable to convert into a string.
	 * 
	 * @return A throwable turned into a string which looks like what you would
	 *         see in an error log print out, or "bad stack2String" is returned
	 *         if some kind of bad error occurred while converting the
	 *         throwable.
	 */

	public static String stackTraceToString(Throwable exc) {
		String retString = "bad stack2String";
		try {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);

			exc.printStackTrace(printWriter);

			printWriter.flush();
			stringWriter.flush();

			retString = stringWriter.toString();
		} catch (Exception e) {
		}

		return retString;
	}

	/**
	 * Tests and determines if the given String is a valid email address or not.
	 * 
	 * @param email
	 *            a string that may or may not be an email address.
	 * 
	 * @return A boolean value that simply indicates if the string can be used
	 *         as a valid email address.
	 */

	public static boolean isValidEmail(String email) {
		Pattern pattern = Pattern.compile(
				"^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher;
		boolean matchFound;

		matcher = pattern.matcher(email);
		matchFound = matcher.matches();

		return matchFound;
	}
}
