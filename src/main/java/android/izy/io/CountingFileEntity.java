package android.izy.io;

import org.apache.http.entity.FileEntity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file entity whose upload progress goes to a CountingListener.
 */
public class CountingFileEntity extends FileEntity {

	private final CountingOutputStream.CountingListener listener;

	public CountingFileEntity(File file, CountingOutputStream.CountingListener listener) {
		super(file);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}
}
