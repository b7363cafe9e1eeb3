package android.izy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes on and tells the listener the running byte count after each write.
 */
public class CountingOutputStream extends FilterOutputStream {

	public interface CountingListener {
		/** counterBytes: bytes written so far; writeBytes: bytes of this write. */
		void onChange(long counterBytes, int writeBytes) throws IOException;
	}

	private final CountingListener listener;
	private long count;

	public CountingOutputStream(OutputStream out, CountingListener listener) {
		super(out);
		this.listener = listener;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		count(1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		count(len);
	}

	private void count(int len) throws IOException {
		count += len;
		if (listener != null) {
			listener.onChange(count, len);
		}
	}
}
