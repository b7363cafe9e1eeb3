package android.izy.util;

import java.util.regex.Pattern;

public class ValidatorUtils {

	private static final Pattern MOBILE_PHONE = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** True for null or text that is only whitespace. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isMobilePhone(String text) {
		return text != null && MOBILE_PHONE.matcher(text.trim()).matches();
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}
}
