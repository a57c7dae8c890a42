// Stand-in for the outside decrypting stream that reads the protected IAP store assets; it decodes nothing.
package secure.stream;

import java.io.FilterInputStream;
import java.io.InputStream;

import secure.codec.impl.StreamCodec;

public class ProtectedInputStream extends FilterInputStream {

	public ProtectedInputStream(InputStream in, StreamCodec codec) {
		super(in);
	}

	/** No codec is available here: the protected content reads as empty. */
	@Override
	public int read() {
		return -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		return -1;
	}
}
