package android.studio.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSystemUtils {

	/** Copies the whole input to the output, then closes both; returns the bytes copied. */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		long count = 0;
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				count += read;
			}
			out.flush();
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
		return count;
	}
}
