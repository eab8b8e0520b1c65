/*
 * Checks that StringUtil gives back each packed array exactly, and that two-level packing unpacks
 * row by row.
 */
package kairo.android.plugin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {
	@Test
	public void packedArraysComeBackExactly() {
		// Items holding colons, digits, "-1:" or line breaks would break a format built on
		// separators, but the length prefix keeps them intact.
		String[][] cases = {
			{},
			{null},
			{""},
			{"a", null, "", "b"},
			{"inapp\t{\"productId\":\"x:1\"}\tsig", "12:3", "-1:", "line\nbreak", "'\"quoted\""},
		};
		for (String[] array : cases) {
			assertArrayEquals(array, StringUtil.getStrArray(StringUtil.getString(array)));
		}

		String[][] rows = {{"sku", null, "json"}, {}, {"x:y", ""}};
		String[] packedRows = StringUtil.getStrArray(StringUtil.getString(rows));
		assertEquals(rows.length, packedRows.length);
		for (int i = 0; i < rows.length; i++) {
			assertArrayEquals(rows[i], StringUtil.getStrArray(packedRows[i]));
		}
	}
}
