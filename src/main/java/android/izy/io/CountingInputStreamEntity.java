package android.izy.io;

import org.apache.http.entity.InputStreamEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stream entity whose upload progress goes to a CountingListener.
 */
public class CountingInputStreamEntity extends InputStreamEntity {

	private final CountingOutputStream.CountingListener listener;

	public CountingInputStreamEntity(InputStream instream, long length, CountingOutputStream.CountingListener listener) {
		super(instream, length);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}
}
