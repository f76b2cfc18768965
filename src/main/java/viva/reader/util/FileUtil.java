/*
 * Builds and manages the app's working folder on external storage, with a fixed set of subfolders
 * beneath it, and offers static helpers to copy streams into files, size and delete folder trees,
 * and format byte counts. A single object from instance() creates the folders in its private
 * constructor. When usable space under the root is below 50 MB, the constructor first wipes four
 * cache folders. Instance methods then read and write XML, ad images and log lines inside those
 * folders. The interest list is stored as one Java-serialized list in a static folder that only
 * the constructor assigns, so the static interest methods depend on instance() having run first.
 * Reads of that list go through a stream that resolves only a narrow set of class names.
 */
package viva.reader.util;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.InflaterInputStream;

import viva.reader.app.AppConfig;
import viva.reader.meta.guidance.Subscription;

/**
 * Folder fields are resolved once in the private constructor and handed out unchanged by the
 * getters; any field after an early constructor exit stays null.
 */
public class FileUtil {

	private File mRoot;// 根目录

	private File mDatabase;// 数据库

	private File mDirXml;// 存放 缓存xml

	private File mDirImg;// 存放 正文中的缓存图片

	private File mDirNewsImg;// 存放 新闻中的缓存图片

	private File mDirAd;// 广告

	private File mDirLog;// 日志

	private File mDirVmag;// 杂志存储

	private File mDirPingBack;// 主要是Ping-Back

	private File mDirSavePic;// 保存圖片

	private File mComicXml;// 漫画xml

	/**
	 * Nested two levels below the root, so it needs mkdirs rather than mkdir.
	 */
	private File mDirMagDownload;

	private File mDirSub;// 存储我关注的xml

	private File mDaltaTra;// 媒体故事

	/**
	 * Static so the static interest methods can reach it; it stays null until a constructor runs,
	 * and each rebuild assigns the same path again.
	 */
	private static File mDirInter;// 用户兴趣文件

	public static final String WORK_ROOT = AppConfig.WORK_ROOT;
	private static final String VIVA_DB = "viva.db";
	public static final String DISCOVER_CACHE = "subscription";
	public static final String CACHE_XML = "xml";
	public static final String CACHE_IMG = "img";
	public static final String CACHE_NEWS_IMG = "news-img";
	public static final String CACHE_AD = "ad";
	public static final String CACHE_LOG = "log";
	public static final String CACHE_VMAG = "vmag";
	public static final String VMAG_DOWNLOAD = "magazine/download/";
	public static final String CACHE_PING_BACK = "ping-back";
	public static final String PIC_SAVE = "/DCIM/viva-pics";
	public static final String COMIC_XML = "comic_xml";
	public static final String WEBVIEW = "webviewcache";
	public static final String VIVA_TASK = "vtask.txt";
	public static final String MEDIA_STORY = "daltatra";
	public static final String INTEREST = "interest";

	private static final String TAG = null;

	/**
	 * The cached object; instance() rebuilds it when it is null or its root folder has vanished,
	 * and cleanFileUtil() drops it.
	 */
	private static FileUtil intance;
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes; below this much usable space the constructor clears the
	 * cache folders.
	 */
	private static final long MIN_SYS_SPACE = 50 * 1024 * 1024;

	private FileUtil() {
		try {
			mRoot = new File(Environment.getExternalStorageDirectory(),
					WORK_ROOT);
			// The .nomedia marker is only written when the root is new; an existing root is left
			// as it is.
			if (!mRoot.exists()) {
				mRoot.mkdir();
				File file = new File(mRoot, ".nomedia");
				if (!file.exists()) {
					file.createNewFile();
				}
			}
			long available = mRoot.getUsableSpace();
			Log.d(TAG, "-----------" + available);
			// The four fields must be set before clearCache(), which reads them through getters.
			// With 30 MB usable, the img, news-img, xml and vmag trees are deleted here and then
			// recreated empty by the steps below.
			if (available < MIN_SYS_SPACE) {
				mDirImg = new File(mRoot, CACHE_IMG);
				mDirNewsImg = new File(mRoot, CACHE_NEWS_IMG);
				mDirXml = new File(mRoot, CACHE_XML);
				mDirVmag = new File(mRoot, CACHE_VMAG);
				clearCache();
			}
			// Only the path is set; the database file itself is not created here.
			mDatabase = new File(mRoot, VIVA_DB);

			// 缓存xml
			mDirXml = new File(mRoot, CACHE_XML);
			if (!mDirXml.exists()) {
				// mkdir makes a single level, which works because mRoot exists by this point.
				mDirXml.mkdir();
			}

			// 漫画缓存xml
			mComicXml = new File(mRoot, COMIC_XML);
			if (!mComicXml.exists()) {
				mComicXml.mkdir();
			}

			// 缓存xml中的图片
			mDirImg = new File(mRoot, CACHE_IMG);
			if (!mDirImg.exists()) {
				mDirImg.mkdir();
			}

			mDirNewsImg = new File(mRoot, CACHE_NEWS_IMG);
			if (!mDirNewsImg.exists()) {
				mDirNewsImg.mkdir();
			}

			// 日志
			mDirLog = new File(mRoot, CACHE_LOG);
			if (!mDirLog.exists()) {
				mDirLog.mkdir();
			}

			// 广告
			mDirAd = new File(mRoot, CACHE_AD);
			if (!mDirAd.exists()) {
				mDirAd.mkdirs();
			}

			// 杂志
			mDirVmag = new File(mRoot, CACHE_VMAG);
			if (!mDirVmag.exists()) {
				mDirVmag.mkdir();
			}

			// 杂志目录及其子目录加 .nomedia，避免被媒体扫描
			noMediaDir(mDirVmag);

			// PingBack
			mDirPingBack = new File(mRoot, CACHE_PING_BACK);
			if (!mDirPingBack.exists()) {
				mDirPingBack.mkdir();
			}

			// 保存圖片
			mDirSavePic = new File(Environment.getExternalStorageDirectory(),
					PIC_SAVE);
			if (!mDirSavePic.exists()) {
				mDirSavePic.mkdirs();
			}

			// 杂志下载
			mDirMagDownload = new File(mRoot, VMAG_DOWNLOAD);
			if (!mDirMagDownload.exists()) {
				mDirMagDownload.mkdirs();
			}
			mDirSub = new File(mRoot, DISCOVER_CACHE);
			if (!mDirSub.exists()) {
				mDirSub.mkdirs();
			}

			// 媒体故事
			mDaltaTra = new File(mRoot, MEDIA_STORY);
			if (!mDaltaTra.exists()) {
				mDaltaTra.mkdirs();
			}

			// 用户兴趣文件
			mDirInter = new File(mRoot, INTEREST);
			if (!mDirInter.exists()) {
				mDirInter.mkdirs();
			}

			// WQMobile 目录 .nomedia 处理
			checkWQadDir();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// =======================================
	// WQMobile 广告文件路径处理
	// =======================================
	private void checkWQadDir() {
		// A fixed folder at the external storage root, outside mRoot; it is only marked when it
		// already exists.
		File WQdir = new File(Environment.getExternalStorageDirectory(),
				"WQMobile");
		if (WQdir.exists()) {
			noMediaDir(WQdir);
		}
	}

	/**
	 * Recursively places an empty .nomedia file in dir and in every folder below it. For a plain
	 * file, the isDirectory check ends the recursion. createNewFile leaves an existing marker
	 * untouched, so repeated runs change nothing.
	 */
	private void noMediaDir(final File dir) {
		if (null == dir) {
			return;
		}
		if (!dir.isDirectory()) {
			return;
		}
		File nofile = new File(dir, ".nomedia");
		try {
			nofile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(dir.listFiles() != null ){
			for (File f : dir.listFiles()) {
				noMediaDir(f);
			}
		}
	}

	/**
	 * Synchronized so concurrent first calls build a single object. If the root folder is deleted
	 * while the app runs, the next call constructs a new object, which recreates every folder.
	 */
	public synchronized static FileUtil instance() {
		if (intance == null || intance.getmRoot() == null || !intance.getmRoot().exists()) {
			intance = null;
			System.gc();
			intance = new FileUtil();
		}
		return intance;
	}

	/**
	 * Independent of the singleton: the folder sits directly under external storage, not mRoot,
	 * and is created on any call that finds it absent.
	 */
	public static String getWebViewCachePath() {
		File cacheDir = new File(Environment.getExternalStorageDirectory(),
				WEBVIEW);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		return cacheDir.getAbsolutePath();
	}

	/**
	 * Sums file lengths recursively; folders themselves add nothing. f must be a readable
	 * directory, otherwise listFiles returns null and the loop throws.
	 */
	public static long getFileSize(File f) throws Exception// 取得文件夹大小
	{
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * Picks the largest unit reached in steps of 1024, e.g. 1536 gives 1.50K and 5,242,880 gives
	 * 5.00M. The #.00 pattern keeps two decimals but drops a leading zero, so 0 yields .00B.
	 */
	public static String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * Copies at most count bytes, asking read only for the bytes still missing. For count 25,000
	 * the reads request 10,240, 10,240 and then 4,520 bytes. Returns true only when exactly count
	 * bytes arrived; an early end of stream leaves a shorter file and returns false. The target is
	 * truncated first, and the caller keeps ownership of input.
	 */
	public static boolean saveFile(final InputStream input, final int count,
			final File file) throws IOException {
		createParentDir(file);
		final FileOutputStream fOutput = new FileOutputStream(file, false);
		final byte[] buffer = new byte[10240];
		int total = 0;
		try {
			int length;
			while ((length = input.read(buffer, 0, Math.min(count - total,
					buffer.length))) != -1
					&& total < count) {
				fOutput.write(buffer, 0, length);
				total += length;
			}
		} finally {
			fOutput.close();
		}
		return total == count;
	}

	/**
	 * Copies until end of stream, replacing the file's content; input is not closed here.
	 */
	public static void saveFile(final InputStream input, final File file)
			throws IOException {
		createParentDir(file);
		final FileOutputStream fOutput = new FileOutputStream(file, false);
		final byte[] buffer = new byte[10240];
		try {
			int length;
			while ((length = input.read(buffer, 0, buffer.length)) != -1) {
				fOutput.write(buffer, 0, length);
			}
		} finally {
			fOutput.close();
		}
	}

	/**
	 * Writes length bytes of data starting at offset start, replacing any earlier content.
	 */
	public static void saveFile(final File file, final byte[] data,
			final int start, final int length) throws IOException {
		createParentDir(file);
		final FileOutputStream fos = new FileOutputStream(file, false);
		try {
			fos.write(data, start, length);
		} finally {
			fos.close();
		}
	}

	/**
	 * Takes count bytes through BytesUtil.readBytes, then inflates them as zlib data into output.
	 * Nothing is written when readBytes gives null, and output is neither flushed nor closed here.
	 */
	public static void saveDecompressFile(final InputStream input,
			final int count, final FileOutputStream output) throws IOException {
		byte[] bs = BytesUtil.readBytes(input, count);
		if (bs != null) {
			final ByteArrayInputStream bais = new ByteArrayInputStream(bs);
			final InflaterInputStream infStr = new InflaterInputStream(bais);
			final byte[] buffer = new byte[10240];
			int length;
			while ((length = infStr.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			bais.close();
		}
	}

	/**
	 * Cuts the absolute path just after its last separator, so /a/b/c.xml gives /a/b/. Returns
	 * true when that folder already exists or mkdirs creates it.
	 */
	public static boolean createParentDir(File file) {
		String s = file.getAbsolutePath();
		String dir = s.substring(0, s.lastIndexOf(File.separator) + 1);
		File parent = new File(dir);
		if (!parent.exists()) {
			return parent.mkdirs();
		}
		return true;
	}

	/**
	 * Deletes the four cache trees including their top folders. instance() only checks the root,
	 * so the folders come back only when a constructor runs again.
	 */
	public void clearCache() {
		deleteFileTree(getCacheImageDir());

		deleteFileTree(getNewsImgDir());

		deleteFileTree(getmDirXml());

		deleteFileTree(getVmagDir());
	}

	/**
	 * Depth-first: children go before their folder, because File.delete does not remove a
	 * non-empty directory. Null or missing input is ignored, and exceptions are printed rather
	 * than thrown.
	 */
	public static void deleteFileTree(File file) {
		try {
			if (file == null || !file.exists())
				return;

			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files.length == 0) {
					file.delete();
				} else {
					for (int i = 0; i < files.length; i++) {
						deleteFileTree(files[i]);
					}
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only forgets the cached object, so the next instance() runs the constructor again; folders
	 * on disk and the static interest folder are untouched.
	 */
	public static void cleanFileUtil() {
		intance = null;
	}

	// getter & setter
	public File getmRoot() {
		return mRoot;
	}

	public File getSubDir(){
		return mDirSub;
	}
	
	public File getCacheImageDir() {
		return mDirImg;
	}

	/**
	 * Rebuilds the path when the constructor stopped before setting it.
	 */
	public File getDBFile() {
		if (mDatabase == null) {
			mDatabase = new File(mRoot, VIVA_DB);
		}
		return mDatabase;
	}

	public File getAdDir() {
		return mDirAd;
	}

	public File getImgDir() {
		return mDirImg;
	}

	public File getNewsImgDir() {
		return mDirNewsImg;
	}

	public File getVmagDir() {
		return mDirVmag;
	}

	public File getVmagDownload() {
		return mDirMagDownload;
	}

	// Ping-Back directory
	public File getPingBackDir() {
		return mDirPingBack;
	}

	// 存档照片的地方
	public File getSavePhotoDir() {
		return mDirSavePic;
	}

	public File getDaltaTra() {
		return this.mDaltaTra;
	}

	public File getmDirXml() {
		return mDirXml;
	}

	/**
	 * Redirects where getXml, saveXml, clearCache and deleteComicCache read, write and delete.
	 */
	public void setmDirXml(File mDirXml) {
		this.mDirXml = mDirXml;
	}

	/**
	 * Returns null when the file is missing or reading fails; the length is cast to int so the
	 * whole file is read in one buffer.
	 */
	public byte[] getXml(final String fname) {
		byte[] result = null;
		final File file = new File(mDirXml, fname);
		FileInputStream fis = null;
		if (file.exists()) {
			try {
				fis = new FileInputStream(file);
				result = BytesUtil.readBytes(fis, (int) file.length());
			} catch (FileNotFoundException e) {
				Log.w(TAG, e);
			} catch (IOException e) {
				Log.w(TAG, e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						Log.w(TAG, e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * UTF-8 support is required on every Java platform, so the catch is not reached in practice.
	 */
	public void saveXml(String fname, String content) {
		try {
			saveXml(fname, content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * Writes to the comic folder, which clearCache does not touch.
	 */
	public void saveComicXml(String fname, String content) {
		try {
			File file = new File(mComicXml, fname);
			saveFile(file, content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * Same lookup as getXml, but in the comic folder; null when absent or unreadable.
	 */
	public byte[] getComicXml(final String fname) {
		byte[] result = null;
		final File file = new File(mComicXml, fname);
		FileInputStream fis = null;
		if (file.exists()) {
			try {
				fis = new FileInputStream(file);
				result = BytesUtil.readBytes(fis, (int) file.length());
			} catch (FileNotFoundException e) {
				Log.w(TAG, e);
			} catch (IOException e) {
				Log.w(TAG, e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						Log.w(TAG, e);
					}
				}
			}
		}
		return result;
	}

	public void saveXml(String fname, byte[] content) {
		File file = new File(mDirXml, fname);
		saveFile(file, content);
	}

	/**
	 * Applies MD5.md5 to the name, the same step saveAdPic takes, so callers pass the original
	 * name to both methods. Returns the absolute path, or null when nothing is cached.
	 */
	public String getAdPic(String fname) {
		String result = null;
		fname = MD5.md5(fname);
		File file = new File(mDirAd, fname);
		if (file.exists()) {
			result = file.getAbsolutePath();
		}
		return result;
	}

	public void saveAdPic(String fname, byte[] content) {
		fname = MD5.md5(fname);
		File file = new File(mDirAd, fname);
		saveFile(file, content);
	}

	/**
	 * Unlike the static overloads, this one logs IOException instead of throwing it; it still
	 * creates a missing parent folder first.
	 */
	private void saveFile(File file, byte[] content) {
		FileOutputStream fos = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(file, false);
			fos.write(content);
			fos.flush();
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.w(TAG, e);
				}
			}
		}
	}

	public void writeLog(String tag, String msg) {
		writeLog(null, tag, msg);
	}

	/**
	 * Appends one line shaped as [time][tag]msg. A null name selects a per-day file named in
	 * yyyy-MM-dd form, so each day's entries share one file. The bytes come from the platform
	 * default charset.
	 */
	public void writeLog(String fname, String tag, String msg) {
		Date now = new Date();
		if (fname == null) {
			fname = new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log";
		}
		String stime = new SimpleDateFormat("HH:mm:ss.SSSZ").format(now);
		File file = new File(mDirLog, fname);
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(stime).append("]").append("[").append(tag)
				.append("]").append(msg).append("\n");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, true);
			fos.write(sb.toString().getBytes());
			fos.flush();
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.w(TAG, e);
				}
			}
		}
	}

	/**
	 * Uses a fixed name, so entries from all days accumulate in one file.
	 */
	public void writeOdpLog(String tag, String msg) {
		writeLog("odp.txt", tag, msg);
	}

	/**
	 * Overwrites destPath, whose parent folder must already exist. Returns false on any
	 * IOException while opening or copying; close failures are only logged and leave the result
	 * true.
	 */
	public boolean copyFile(File srcFile, String destPath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		boolean succ = true;
		try {
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(new File(destPath));
			byte[] buf = new byte[10240];
			int hasRead;
			while ((hasRead = fis.read(buf)) != -1) {
				fos.write(buf, 0, hasRead);
			}
		} catch (IOException e) {
			Log.w(TAG, e);
			succ = false;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Log.w(TAG, e);
			}
		}
		return succ;
	}

	public void initDirectory() {
		Log.d(TAG, "dir init");
	}

	/**
	 * Replaces the file with a single serialized list, so Subscription and everything it holds
	 * must be Serializable. Needs instance() to have run so mDirInter is set.
	 */
	public static boolean saveInterestInfo(ArrayList<Subscription> subscriptions) {
		FileOutputStream fileOutput = null;
		ObjectOutputStream objOutput = null;
		try {
			File f = new File(mDirInter, INTEREST);
			if (!f.exists())
				f.createNewFile();
			fileOutput = new FileOutputStream(f.toString());
			objOutput = new ObjectOutputStream(fileOutput);
			objOutput.writeObject(subscriptions);
			return true;
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
		} finally {
			if (objOutput != null) {
				try {
					objOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException e) {
					Log.w(TAG, e);
				}
			}
		}
		return false;
	}

	/**
	 * Returns null when the file was just created empty (the stream header cannot be read), when
	 * reading fails, or when a class outside the accepted names appears; otherwise returns the
	 * list as stored.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Subscription> getInterestInfo() {
		FileInputStream fileInput = null;
		ObjectInputStream objInput = null;
		try {
			File f = new File(mDirInter, INTEREST);
			if (!f.exists()) {
				f.createNewFile();
			}
			fileInput = new FileInputStream(f.toString());
			objInput = openInterestStream(fileInput);
			return (ArrayList<Subscription>) objInput.readObject();
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
		} finally {
			if (objInput != null) {
				try {
					objInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException e) {
					Log.w(TAG, e);
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static boolean hasInterestInfo() {
		FileInputStream fileInput = null;
		ObjectInputStream objInput = null;
		try {
			File f = new File(mDirInter, INTEREST);
			if (!f.exists()) {
				f.createNewFile();
			}

			fileInput = new FileInputStream(f.toString());
			objInput = openInterestStream(fileInput);
			ArrayList<Subscription> sub = (ArrayList<Subscription>) objInput
					.readObject();
			if (sub != null && sub.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
		}finally{
			if (objInput != null) {
				try {
					objInput.close();
				} catch (IOException e) {
					Log.w(TAG, e);
				}
			}
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException e) {
					Log.w(TAG, e);
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public static boolean isSizeEqual(ArrayList<Subscription> subscriptions) {
		FileInputStream fileInput = null;
		ObjectInputStream objInput = null;
		boolean hasInterests = FileUtil.hasInterestInfo();
		if (subscriptions != null && subscriptions.size() > 0 && hasInterests) {
			try {
				File f = new File(mDirInter, INTEREST);
				if (!f.exists()) {
					f.createNewFile();
				}

				fileInput = new FileInputStream(f.toString());
				objInput = openInterestStream(fileInput);
				ArrayList<Subscription> subs = (ArrayList<Subscription>) objInput
						.readObject();
				int fileSubNum = subs.size();
				int newSubNum = subscriptions.size();
				if (newSubNum == fileSubNum) {
					return true;
				}
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}finally{
				if (objInput != null) {
					try {
						objInput.close();
					} catch (IOException e) {
						Log.w(TAG, e);
					}
				}
				if (fileInput != null) {
					try {
						fileInput.close();
					} catch (IOException e) {
						Log.w(TAG, e);
					}
				}
			}
		}
		return false;
	}

	private static ObjectInputStream openInterestStream(InputStream in)
			throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				while (name.startsWith("[")) {
					name = name.substring(1);
				}
				if (name.startsWith("L") && name.endsWith(";")) {
					name = name.substring(1, name.length() - 1);
				}
				if (name.length() == 1 || name.startsWith("java.lang.")
						|| name.startsWith("java.util.")
						|| name.startsWith("viva.reader.")) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException(name, "Unexpected serialized class");
			}
		};
	}

	/**
	 * Builds the path only; the file is not created here.
	 */
	public File getTaskFile() {
		return new File(mRoot, VIVA_TASK);
	}
	
	public void deleteComicCache(final String fname){
		final File file =  new File(mDirXml, fname);
		if(file.exists()){
			file.delete();
		}		
	}
}
