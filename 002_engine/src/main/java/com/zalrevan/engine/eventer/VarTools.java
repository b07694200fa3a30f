/*
 * Expands placeholders in event descriptions in one pass over the text, tracking a pending '$' and
 * whether the scan is inside braces.
 */
package com.zalrevan.engine.eventer;

import com.zalrevan.engine.entries.LogEntry;

public final class VarTools
{
	// Replaces ${field} with the entry's field value; "$$" yields a literal '$'.
	public static String evalVars(String text, LogEntry entry)
	{
		StringBuilder result = new StringBuilder();
		StringBuilder var = new StringBuilder();
		char[] txt = text.toCharArray();
		boolean prevd = false;
		boolean inVar = false;
		
		for (int i = 0; i < txt.length; i++) {
			if (inVar) {
				if (txt[i] == '}') {
					inVar = false;
					// The name is everything between the braces; a null value from the entry is
					// appended by StringBuilder as the text "null".
					String fieldValue = entry.getFieldAsString(var.toString());
					result.append(fieldValue);
					var.setLength(0);
				}
				else
					var.append(txt[i]);
			}
			else if (txt[i] == '$') {
				if (prevd) {
					result.append('$');
					prevd = false;
				}
				else
					prevd = true;
			}
			else if (txt[i] == '{') {
				// "$${x}" yields "${x}", since the second '$' clears the flag before the brace
				// arrives.
				if (prevd) {
					inVar = true;
					prevd = false;
				}
				else
					result.append('{');
			}
			else {
				prevd = false;
				result.append(txt[i]);
			}
		}
		
		return result.toString();
	}

	private VarTools()
	{
	}
}
