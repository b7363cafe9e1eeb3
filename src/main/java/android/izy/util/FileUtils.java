package android.izy.util;

import java.text.DecimalFormat;

public class FileUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/** A byte count as text with at most two decimals, e.g. 1536 gives "1.5KB". */
	public static String makeSizeString(long size) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.##").format(value) + UNITS[unit];
	}
}
