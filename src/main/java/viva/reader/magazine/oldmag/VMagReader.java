package viva.reader.magazine.oldmag;

/** Random access to the bytes of a magazine package, from a file, over HTTP or in memory. */
public interface VMagReader {

	/** The length bytes from offset, or null when they can't be read. */
	byte[] getBytes(int offset, int length);
}
