package dk.cyvatec.util;

import java.util.ArrayList;

public class StringUtils
{
	/**
	 * Index where the last readQuotedField call stopped. splitQuoted uses it to find the next
	 * item; it is shared across all calls, so splitQuoted runs one call at a time.
	 */
	private static int cursor = 0;

	public static boolean isEmpty(String string)
	{
		return (string == null || string.length() == 0);
	}

	/**
	 * Split a line of quoted items into an array of strings.
	 *
	 * Each item is enclosed in quotes ("); a doubled quote inside an item
	 * stands for a single quote.
	 *
	 * @param s The quoted line.
	 * @return The unquoted items, or an empty array if the line has no quote.
	 */
	public static synchronized String[] splitQuoted(String s)
	{
		ArrayList items = new ArrayList();
		int start = s.indexOf('"');

		// No items?
		if (start == -1)
		{
			return new String[0];
		}

		// Loop through items
		while (start > -1)
		{
			// Example: "a","b""c" gives a and b"c. The search resumes at cursor, which is the
			// character just after the closing quote.
			String item = readQuotedField(s, start + 1);
			start = s.indexOf('"', cursor);
			items.add(item);
		}
		return (String[]) items.toArray(new String[0]);
	}

	// Returns true if this String ends with the specified suffix, ignoring case.
	public static final boolean endsWith(String string, String suffix)
	{
		if ((string == null) || (suffix == null))
		{
			return false;
		}
		int suffixLen = suffix.length();
		int slen = string.length();
		if (slen < suffixLen)
		{
			return false;
		}
		for (int k = 0; k < suffixLen; k++)
		{
			if (Character.toLowerCase(string.charAt(slen - suffixLen + k)) != Character
					.toLowerCase(suffix.charAt(k)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if this String object starts with specified string, ignoring case.
	 */
	public static final boolean startsWith(String string, String prefix)
	{
		if ((string == null) || (prefix == null))
		{
			return false;
		}
		int preflen = prefix.length();
		int slen = string.length();

		// Shortcut: we cannot start if there is not space
		if (slen < preflen)
		{
			return false;
		}
		for (int k = 0; k < preflen; k++)
		{
			if (Character.toLowerCase(string.charAt(k)) != Character
					.toLowerCase(prefix.charAt(k)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads from just after an opening quote up to the first character that follows a single
	 * quote. An unterminated item runs to the end of the string.
	 */
	private static String readQuotedField(String s, int start)
	{
		int quoteCount = 0;
		char chr;
		int length = s.length();
		StringBuffer buf = new StringBuffer();
		int index = start;

		for (; index != length; index++)
		{
			chr = s.charAt(index);

			if (chr == '"')
			{
				quoteCount++;

				// Two quotes in a row stand for one literal quote.
				if (quoteCount == 2)
				{
					quoteCount = 0;
					buf.append('"');
				}
			}
			else
			{
				if (quoteCount == 1)
				{
					break;
				}
				buf.append(chr);
			}
		}

		// Save cursor for next separator
		cursor = index;

		return buf.toString();
	}

	/**
	 * Join an array of strings into one string, seperated by commas and with
	 * quotes around items.
	 *
	 * If a string in the input array contains a quote, it is writen twice ("b""c").
	 */
	public static String joinQuoted(Object[] ary)
	{
		// Each element is cast to String, so each must be a non-null String.
		int cnt = ary.length;
		StringBuffer buf = new StringBuffer();

		for (int index = 0; index < cnt; index++)
		{
			String item = (String) ary[index];

			// Add seperator
			if (index > 0)
			{
				buf.append(",");
			}

			// Start quote
			buf.append("\"");

			for (int p = 0; p < item.length(); p++)
			{
				char ch = item.charAt(p);

				if (ch == '"')
				{
					// Example: {"a", "b\"c"} gives "a","b""c", which splitQuoted turns back into
					// the same two items.
					buf.append("" + ch + ch);
				}
				else
				{
					buf.append(ch);
				}
			}
			// End quotes
			buf.append("\"");
		}

		return buf.toString();
	}

	public static String replaceAll(String string, String searchFor,
			String replaceWith)
	{
		// Matches do not overlap and scanning resumes after each one. Example: "a-b-c" with "-"
		// and "+" gives "a+b+c"; "aaa" with "aa" and "x" gives "xa".
		int e = string.indexOf(searchFor, 0);
		// Nothing to replace: return the string itself
		if (e == -1)
			return string;
		int s = 0;
		StringBuilder result = new StringBuilder(string.length());
		do
		{
			result.append(string.substring(s, e));
			result.append(replaceWith);
			s = e + searchFor.length();
		}
		while ((e = string.indexOf(searchFor, s)) != -1);
		// Add the trailing characters from the string
		if (s < string.length())
			result.append(string.substring(s, string.length()));
		return result.toString();
	}

	/**
	 * Returns the first index of a case-insensitive match, or -1 if there is none. Neither
	 * argument may be null.
	 */
	public static int indexOfIgnoreCase(String string, String searchFor)
	{
		// Matching empty string matches all
		if (searchFor.length() == 0)
			return 0;
		// Nothing to find in an empty string
		if (string.length() == 0)
			return -1;

		for (int index = 0; index < string.length(); index++)
		{
			// If the search term does not fit in the rest, there is no match
			if (index + searchFor.length() > string.length())
				return -1;

			// Get case-insensitive match
			boolean success = true;
			for (int k = 0; k < searchFor.length(); k++)
			{
				if (Character.toLowerCase(string.charAt(index + k)) != Character
						.toLowerCase(searchFor.charAt(k)))
				{
					success = false;
					break;
				}
			}

			// Return match
			if (success == true)
				return index;
		}
		return -1;
	}

	/**
	 * Return the parent path of the path given, or null if none.
	 */
	public static String parentPath(String iPath)
	{
		// Look either for backward or forward slashes
		int index = iPath.lastIndexOf('\\');
		if (index == -1)
		{
			index = iPath.lastIndexOf('/');
		}
		// No separator found?
		if (index == -1)
		{
			return null;
		}
		// Strip the file
		return iPath.substring(0, index);
	}
}
