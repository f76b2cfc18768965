/*
 * Downloads magazine files one at a time on a single consumer thread. Callers enqueue Download
 * objects, and run() takes each one in turn. If an item has no URL, run() first fetches the
 * magazine detail. download() then streams the file into a ".tmp" file beside the destination,
 * resuming when that file already holds bytes, and renames it to the destination once the status
 * is FINISH. Every status change goes out through Callback, and copy() polls the status and
 * mRunning so other threads can stop a transfer.
 */
package viva.reader.download;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.LinkedBlockingQueue;

import viva.reader.app.VivaApplication;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.NetHelper;

public class DownloadTask implements Runnable{
    private static final String TAG = "DownloadTask";
    /**
     * Loop flag set in the constructor. Clearing it stops copy() at its next chunk, but run()
     * checks it only after take() returns, so a thread waiting on an empty queue keeps waiting.
     */
    public boolean mRunning = false;
    public boolean isSleep = false;
	private Download currentDownload = null;
	private LinkedBlockingQueue<Download> mQueue;
	private static final int IO_BUFFER_SIZE = 10 * 1024;
	
	interface Callback{
		void onDownloadMsg(Download download,boolean isUpdateDB);
	}
	Callback mCallback;
	
	public DownloadTask(Callback c){
		mQueue = new LinkedBlockingQueue<Download>();
		mCallback = c;
		mRunning = true;
	}
	
	public void addDownloadToStack(Download download) {
		// Null items and items the queue already contains, by Download equality, are ignored.
		if(download != null && !mQueue.contains(download)){
			mQueue.offer(download);
		}
	}
	public void removeDownloadInStack(Download download){
		mQueue.remove(download);
	}
	public LinkedBlockingQueue<Download> getDownloadQueue(){
	    return mQueue;
	}
	public Download getCurrentDownload() {
		return currentDownload;
	}

    @Override
	public void run() {
		// Holds the item id as it was before processing; the finally block compares against it to
		// detect that the detail lookup replaced or marked the id.
		String tmpId = "";
	    Log.d(TAG,"启动下载线程！");
		while(mRunning){
		    tmpId = "";
		    currentDownload = null;
			try {
				// Blocks until an item is queued.
				currentDownload = mQueue.take();
				if (currentDownload != null) {
				    tmpId = currentDownload.getMagItem().getId();
					currentDownload.setStatus(Download.DOWNLOADING);
					sendMsg(currentDownload, true);
					if (currentDownload.getMagItem().getUrl() == null) {
						HttpHelper httpHelper = new HttpHelper();
						Result<MagazineItem> result = httpHelper
								.getMagDetail(currentDownload.getMagItem().getId(),""+currentDownload.getMagItem().getVmagtype());
						MagazineItem magDetail = result.getData();
						if (magDetail != null)
							currentDownload.setMagItem(magDetail);
						else {
							// Marks a failed detail lookup; the finally block sees the changed id,
							// flags ERROR with FAILED_REMOVE, then restores the original id.
							currentDownload.getMagItem().setId("-88888");
						}
					}
					if (currentDownload.getMagItem().getUrl() != null) {
						currentDownload.resetMagUri();
							download(currentDownload);
					} else { // 无下载地址
						currentDownload.setStatus(Download.ERROR);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				if (currentDownload != null) {
					currentDownload.setStatus(Download.ERROR);
				}
			} finally {
                if(currentDownload!=null&&currentDownload.getMagItem()!=null&&!tmpId.equals(currentDownload.getMagItem().getId())){
			        currentDownload.setStatus(Download.ERROR);
			        currentDownload.setMsgStatus(Download.FAILED_REMOVE);
			        currentDownload.getMagItem().setId(tmpId);
			        Log.d(TAG,"finally = "+currentDownload.getMagItem().getBrandname());
			    }   
			    if (currentDownload != null && currentDownload.getMagItem() != null)
			        Log.d(TAG,"finally = "+currentDownload.getMagItem().getBrandname());
				// Runs on every pass, including after errors, so listeners always get the final
				// status with a DB update.
				sendMsg(currentDownload,true);
			}
		}
		Log.d(TAG,"退出消费者线程！");
	}

	@SuppressLint("NewApi")
	private void download(Download download) {
		File tempDestFile = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			// The existing length of the temp file is the resume offset. For example, 4096 bytes
			// already saved gives start=4096 and the header "bytes=4096-".
			tempDestFile = new File(download.getDestMagUri() + ".tmp");
			long start = 0;
			if(!tempDestFile.exists()){
				tempDestFile.createNewFile();
			}else{
				start = tempDestFile.length();
			}
			download.setDownloadSize(start);
			Log.d(TAG,"开始下载... ");
			HttpURLConnection httpConn = NetHelper.getConnection(VivaApplication.getAppContext(),
						download.getMagItem().getUrl(), 30 * 1000,30 * 1000);
			if(httpConn == null){
				download.setStatus(Download.ERROR);
				Log.d(TAG, "httpConn is null,url:"+download.getMagItem().getUrl());
				return;
			}
			if(download.getStatus() == Download.STOP){
				return;
			}
			if (start > 0) {
				// Asks the server for the remaining bytes only; a 206 reply continues the temp
				// file, while a 200 resends the whole file, which then rewrites the temp file
				// from the beginning.
				httpConn.setRequestProperty("Range", "bytes=" + start + "-");
				Log.d(TAG, "DownloadTask started,Range from:" + start+"  ===fileSize = "+download.getFilesize());
			}
			int statusCode = httpConn.getResponseCode();
			int len = httpConn.getContentLength();
			// getContentLength() gives -1 when unknown and only the remaining bytes on a 206, so
			// filesize is only ever raised. For example, with filesize 10000, start 4000 and a 206
			// length of 6000, it stays 10000.
			if (len > download.getFilesize())
				download.setFilesize(len);
			//遇到明显的错误，提前退出
			if(Build.VERSION.SDK_INT > 8){
				if(FileUtil.instance().getVmagDownload().getFreeSpace() <= download.getFilesize()){
					download.setMsgStatus(Download.FREE_SPACE);
					download.setStatus(Download.ERROR);
					sendMsg(download,true);
					return;
				}else{
				    Log.d(TAG,"GET_FreeSpace = "+FileUtil.instance().getVmagDownload().getFreeSpace()+"  fileSize = "+download.getFilesize());
				}
			}
			
			sendMsg(download, true);
			// A temp file already at least filesize long is treated as complete without reading
			// the body; the finally block then renames it.
			if (start >= download.getFilesize() && download.getFilesize() > 0) {
				download.setDownloadSize(start);
				download.setStatus(Download.FINISH);
				Log.d(TAG, "杂志文件已存在:" + tempDestFile.getAbsolutePath());
				return;
			} else if(download.getStatus() == Download.STOP){
				return;
			} else if(statusCode != 200 && statusCode != 206) {
				download.setStatus(Download.ERROR);
				Log.d(TAG, "statusCode:" + statusCode);
				return;
			}
			inputStream = httpConn.getInputStream();
			if(download.getStatus() == Download.STOP){
				return;
			}
			// A 200 reply means the server ignored Range, so the write restarts at zero and the
			// FileOutputStream below opens without append, truncating the temp file.
			if (statusCode == 200) {
				start = 0;
				download.setDownloadSize(0);
			}
			fos = new FileOutputStream(tempDestFile, start > 0);
			copy(download,inputStream, fos, start);
		} catch (Exception e) {
			download.setStatus(Download.ERROR);
			Log.w(TAG, e.toString());
		} finally{
				if(fos != null){
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// finished: replace the target file with the temporary one
					if(download.getStatus() == Download.FINISH){
						File fileOld = new File(download.getDestMagUri());
						if(fileOld.exists()){
							fileOld.delete();
						}
						tempDestFile.renameTo(fileOld);
					}
				} catch (Exception e) {
				}
		}
                
	}
	
	private void copy(Download download, InputStream in, OutputStream out, long start) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		long preTime = System.currentTimeMillis();
		// Counting starts at the resume offset, so progress covers bytes already on disk.
		long total = (int) start;
		while ((read = in.read(b)) != -1) {
			// Checked after a read but before writing, so the chunk just read is dropped. Status
			// is not set to FINISH, which leaves the temp file for resuming.
			if (download.getStatus() == Download.STOP ||
					download.getMsgStatus() == Download.REMOVE || !mRunning) {
				Log.d(TAG,"下载被取消 total:"+total);
				return;
			}
			out.write(b, 0, read);
			
			total += read;
			// Progress is reported about every 200 ms, without a DB update.
			if (System.currentTimeMillis() - preTime > 200) {
				Log.d(TAG,"downloading total:"+total + "   : file len = "+download.getFilesize());
				download.setDownloadSize(total);
				sendMsg(download, false);
				preTime = System.currentTimeMillis();
			}
			try {
				// Sleeping 10 ms per chunk caps throughput near one 10240-byte buffer per 10 ms,
				// roughly 1 MB/s.
				Thread.sleep(10);
			} catch (Exception e) {
			    
			}
		}
		
		// Reached only at end of stream; this is the status that triggers the rename in
		// download().
		download.setStatus(Download.FINISH);
	}
	
	private void sendMsg(Download download,boolean isUpdateDB){
		if(mCallback != null && download != null)
			mCallback.onDownloadMsg(download,isUpdateDB);
	}
	
}
