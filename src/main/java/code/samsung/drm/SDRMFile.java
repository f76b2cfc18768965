/*
 * Presents DRM-protected content as a read-only RandomAccessFile whose reads, seeks and position
 * queries go to native calls on a handle. Each constructor opens and then closes a temporary file
 * only to satisfy the superclass, then gets the real handle from SDRM_Open. All instances share
 * one static SDRMCoreModule and one static copy buffer. A handle of -1 means not open: most
 * methods then throw IOException or return a sentinel, and every write method is rejected.
 */
package code.samsung.drm;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SDRMFile extends RandomAccessFile {

	/**
	 * Shared by every instance; nothing in this class initializes its native side, so
	 * SDRM_Module_Init has to be called on it separately.
	 */
	public static SDRMCoreModule sdrm_module = new SDRMCoreModule();

	private int m_nFD = -1;
	private static final String SDRMFILE_TEMP = "/SDRMFile.Tmp";

	/**
	 * One buffer of 10240 bytes for all instances, equal to BUFFER_SIZE; _read synchronizes on it
	 * so that concurrent reads do not overwrite each other's data.
	 */
	private static byte[] mBuffer = new byte[10240];
	private static final int BUFFER_SIZE = 1024*10;
	
	protected final int SEEK_CUR = 1;
	protected final int SEEK_END = 2;
	protected final int SEEK_SET = 0;

	public SDRMFile(Context context, String strEsdPath) throws FileNotFoundException, IOException {

		// RandomAccessFile requires a real file, so a temporary file in the app's files directory
		// is opened and closed right away; the superclass descriptor is never used after that.
		super(context.getFilesDir().getAbsolutePath() + SDRMFILE_TEMP, "rw");

		super.close();

		SDRMFileOpen(context, null, strEsdPath);
	}

	public SDRMFile(Context context, String customdata, String strEsdPath) throws FileNotFoundException, IOException {
		super(context.getFilesDir().getAbsolutePath() + SDRMFILE_TEMP, "rw");

		super.close();
		SDRMFileOpen(context, customdata, strEsdPath);
	}

    public SDRMFile(Context context, String customdata, File fo) throws FileNotFoundException, IOException {

        super(context.getFilesDir().getAbsolutePath() + SDRMFILE_TEMP, "rw");

        super.close();
        SDRMFileOpen(context, customdata, fo.getAbsolutePath());
    }

    public void SDRMFileOpen(Context context, String customdata, String strEsdPath) {
		// customdata goes in the first native argument and the path in the second; sideloading is
		// always false here.
		m_nFD = sdrm_module.SDRM_Open(customdata, strEsdPath, false);
	}

	public boolean IsSdrmFile() {
		return sdrm_module.SDRM_IsSdrmFile(m_nFD, "");

	}

	@Override
	public void close() throws IOException {
		// Resetting the handle to -1 makes a second close do nothing, and makes later reads throw.
		if (m_nFD != -1) {
			sdrm_module.SDRM_Close(m_nFD);
			m_nFD = -1;
		}
	}

	protected int Read(byte[] pBuff, int nRead) {

		// When not open, the negative handle itself is returned as the result.
		return m_nFD < 0 ? m_nFD : sdrm_module.SDRM_Read(m_nFD, pBuff, nRead);
	}

	protected int Seek(int offset, int whence) {
		return m_nFD < 0 ? m_nFD : sdrm_module.SDRM_Seek(m_nFD, offset, whence);

	}

	public final int GetLastError() {
		return m_nFD == -1 ? SDRMError.ERR_FILE_NOT_OPENED : sdrm_module
				.SDRM_GetLastError(m_nFD);

	}
	
	@Override
	public long getFilePointer() throws IOException {
		
		if ( m_nFD < 0 )
			throw new IOException("m_nFD < 0");
		long offset = sdrm_module.SDRM_Tell(m_nFD);
		return offset;
	}
	
	/**
	 * Saves the current position, seeks to the end, reads the position there, and then seeks back.
	 * For example, at offset 100 in 5000 bytes of content it returns 5000 and leaves the position
	 * at 100.
	 */
	@Override
	public long length() throws IOException {
		if (m_nFD < 0)
			throw new IOException("m_nFD < 0");
		long cur_pos = sdrm_module.SDRM_Tell(m_nFD);
		sdrm_module.SDRM_Seek(m_nFD, 0, SEEK_END);
		long ret = sdrm_module.SDRM_Tell(m_nFD);
		sdrm_module.SDRM_Seek(m_nFD, cur_pos, SEEK_SET);
		return ret;
	}

	@Override
	public int read() throws IOException {
		if (m_nFD < 0) {
			throw new IOException("m_nFD < 0");
		}
		byte intBytes[] = new byte[1];
		int n = sdrm_module.SDRM_Read(m_nFD, intBytes, intBytes.length);
		// Masks the byte to the range 0–255 so that -1 is left free to mean end of data or error.
		return n == 1 ? (intBytes[0] & 0xFF) : -1;
	}

	/**
	 * Reads into the shared buffer and then copies to buffer starting at offset, so count must not
	 * exceed 10240. There is no handle check here; a negative native result is returned as it is.
	 */
	private int _read(byte[] buffer, int offset, int count)
			throws IOException {
		synchronized (mBuffer) {
			int len = sdrm_module.SDRM_Read(m_nFD, mBuffer, count);
			if (len >= 0) {
				for (int i = offset; i < offset + len; i++) {
					buffer[i] = mBuffer[i - offset];
				}
				return len;
			}
			return len;
		}
	}

	// reads in chunks of BUFFER_SIZE through the shared buffer
	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if (m_nFD < 0) {
			throw new IOException("m_nFD < 0");
		}
		long startTime = System.currentTimeMillis();
		int totalLen = 0;
		int len = 0;
		int size = 0;

		// Reads in steps of at most 10240 bytes. For example, count 25000 reads 10240, 10240 and
		// then 4520. The loop stops early on a zero or negative result.
		while (size < count) {
			if (size + BUFFER_SIZE < count) {
				len = _read(buffer, offset+size, BUFFER_SIZE);
			} else {
				len = _read(buffer, offset+size, count - size);
			}
			if (len <= 0) {
				break;
			}
			size += len;
			totalLen += len;
		}
		long endTime = System.currentTimeMillis();
		if (count > 100000)
			Log.i("SDRM",
					"-----SDRMFile::read(" + count + ") Elapsed Time : "
							+ (endTime - startTime) + "ms");
		// Returns -1 only when nothing was read and count was nonzero; a count of 0 returns 0.
		return (totalLen > 0 || count == 0) ? totalLen : -1;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		if (m_nFD < 0) {
			throw new IOException("m_nFD < 0");
		}
		// Reads the whole array in a single native call, without chunking and without the shared
		// buffer.
		int len = sdrm_module.SDRM_Read(m_nFD, buffer, buffer.length);
		return (len > 0 || buffer.length == 0) ? len : -1;
	}

	@Override
	public void seek(long offset) throws IOException {
		if (m_nFD < 0) {
			throw new IOException("m_nFD < 0");
		}
		// The native result is ignored, so a failed seek does not throw.
		sdrm_module.SDRM_Seek(m_nFD, offset, SEEK_SET);
	}

	@Override
	public void setLength(long newLength) throws IOException {
		throw new IOException("not supported");
	}

	@Override
	public int skipBytes(int count) throws IOException {
		if (m_nFD < 0) {
			throw new IOException("m_nFD < 0");
		}
		sdrm_module.SDRM_Seek(m_nFD, count, SEEK_CUR);
		// Returns count even if the native seek moved the position by less or failed.
		return count;
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		throw new IOException("not supported");
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		throw new IOException("not supported");
	}

	@Override
	public void write(int oneByte) throws IOException {
		throw new IOException("not supported");
	}

	public String getLocalUrl() {
		// Returns an empty string when not open; the key id is passed as null.
		return m_nFD < 0 ? "" : sdrm_module.SDRM_GetLocalUrl(m_nFD, null);
	}
	
	public void stopLocalUrl() {
		// Has no handle check, so after close it passes -1 to the native call.
		sdrm_module.SDRM_StopLocalServer(m_nFD);
	}
	
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		sdrm_module.setOnErrorListener(listener);
	}
}
