package kairo.android.plugin.util;

/**
 * Packs string arrays into one string for the game and back. Each item is written as its length
 * (-1 for null), a colon, then its characters, so items may hold any character unescaped.
 */
public class StringUtil {
	public static String getString(String[] array) {
		StringBuilder builder = new StringBuilder();
		for (String item : array) {
			if (item == null) {
				builder.append("-1:");
			}
			else {
				builder.append(item.length()).append(':').append(item);
			}
		}
		return builder.toString();
	}

	/**
	 * Each row is packed first, then the rows, so the game unpacks twice.
	 */
	public static String getString(String[][] array) {
		String[] rows = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			rows[i] = getString(array[i]);
		}
		return getString(rows);
	}

	public static String[] getStrArray(String string) {
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		int index = 0;
		while (index < string.length()) {
			int colon = string.indexOf(':', index);
			int length = Integer.parseInt(string.substring(index, colon));
			index = colon + 1;
			if (length < 0) {
				list.add(null);
			}
			else {
				list.add(string.substring(index, index + length));
				index += length;
			}
		}
		return list.toArray(new String[list.size()]);
	}
}
