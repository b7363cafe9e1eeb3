package android.studio.os;

import android.util.Log;

/**
 * android.util.Log with the calling class's simple name as the tag and optional format arguments.
 */
public class LogCat {

	public static void d(String msg) {
		Log.d(tag(), msg);
	}

	public static void i(String msg) {
		Log.i(tag(), msg);
	}

	public static void i(String format, Object... args) {
		Log.i(tag(), String.format(format, args));
	}

	public static void e(String msg) {
		Log.e(tag(), msg);
	}

	public static void e(String format, Object... args) {
		Log.e(tag(), String.format(format, args));
	}

	private static String tag() {
		String name = LogCat.class.getName();
		for (StackTraceElement element : new Throwable().getStackTrace()) {
			if (!element.getClassName().startsWith(LogCat.class.getName())) {
				name = element.getClassName();
				break;
			}
		}
		name = name.substring(name.lastIndexOf('.') + 1);
		int inner = name.indexOf('$');
		return inner > 0 ? name.substring(0, inner) : name;
	}
}
