package android.izy.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * URI helpers with the rules of JavaScript's encodeURI, encodeURIComponent and decodeURI.
 */
public class URLUtils {

	private static final String URI_KEEP = ";,/?:@&=+$#";
	private static final String COMPONENT_KEEP = "-_.!~*'()";

	public static String encodeURI(String uri) {
		return encode(uri, URI_KEEP + COMPONENT_KEEP);
	}

	public static String encodeURIComponent(String component) {
		return encode(component, COMPONENT_KEEP);
	}

	/** Decodes every %XX sequence as UTF-8; '+' and malformed sequences stay as they are. */
	public static String decodeURI(String uri) {
		if (uri == null || uri.indexOf('%') < 0) {
			return uri;
		}
		StringBuilder sb = new StringBuilder(uri.length());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		while (i < uri.length()) {
			char c = uri.charAt(i);
			if (c == '%' && i + 2 < uri.length() && hex(uri.charAt(i + 1)) >= 0 && hex(uri.charAt(i + 2)) >= 0) {
				bytes.reset();
				while (i + 2 < uri.length() && uri.charAt(i) == '%' && hex(uri.charAt(i + 1)) >= 0 && hex(uri.charAt(i + 2)) >= 0) {
					bytes.write(hex(uri.charAt(i + 1)) * 16 + hex(uri.charAt(i + 2)));
					i += 3;
				}
				sb.append(new String(bytes.toByteArray(), java.nio.charset.Charset.forName("UTF-8")));
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/** The parent of a path or URL, ending in '/': ".../a/b/" and ".../a/b.txt" both give ".../a/". */
	public static String getParentURI(String uri) {
		if (uri == null) {
			return null;
		}
		String s = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
		int index = s.lastIndexOf('/');
		return index < 0 ? null : s.substring(0, index + 1);
	}

	private static String encode(String s, String keep) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		try {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || keep.indexOf(c) >= 0) {
					sb.append(c);
				} else {
					int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
					for (byte b : s.substring(i, end).getBytes("UTF-8")) {
						sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
								.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
					}
					i = end - 1;
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}
}
