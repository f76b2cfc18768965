/*
 * Runs the download queue in the background: callers send Intents whose "type" extra picks ADD,
 * START, PAUSE or REMOVE, with a parceled Download and, for removal, a list of them. One
 * DownloadTask runs on a thread pool, and the service updates its queue and running download while
 * saving changes through the download DAO. The task reports back through its callback into
 * sendDownladMsg, which may save to the database, then sends a local broadcast under
 * DOWNLOAD_ACTION and shows toasts. Toasts raised on worker threads are posted to a Handler.
 */
package viva.reader.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import viva.jcwb.R;
import viva.reader.db.DAOFactory;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.util.CommonUtils;
import viva.reader.widget.UtilPopups;

public class DownloadService extends Service {
	public static final String DOWNLOAD_ACTION = "download_action";
	private static final String TAG = DownloadService.class.getName();
	public static final byte ADD = 1;
	public static final byte START = 2;
    public static final byte PAUSE = 3;
    public static final byte REMOVE = 4;
    public static final int MSG_WHAT_UPDATE_DB = 339;
	/**
	 * Only the single DownloadTask is submitted here; onDestroy calls shutdownNow on this pool.
	 */
	ExecutorService mWorkerPool = Executors.newCachedThreadPool();
	private DownloadTask mDownloadTask;
	private Context context;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The task must exist before any command arrives, because every case in onStartCommand
		// uses mDownloadTask.
		startTask();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = getApplicationContext();
		if(intent == null){
			return START_NOT_STICKY;
		}
		// The default 127 matches no case, so an Intent without a type does nothing beyond the
		// base call.
		int type = intent.getIntExtra("type", 127);
		// START and PAUSE use d directly, while REMOVE reads its downloads from the "other" list
		// instead.
		Download d = intent.getParcelableExtra("download");
		switch (type) {
		case ADD:
			addDownload2DB_AND_StartDownload(d);
			break;
		case START:
			mDownloadTask.addDownloadToStack(d);
			DAOFactory.getDownloadDAO().postUpdateDownload(d.getMagItem().getId(), d.getStatus());
			break;
		case PAUSE:
			stopDownload(d);
			// stopDownload has set the status to STOP by now, so that is the status saved.
			DAOFactory.getDownloadDAO().postUpdateDownload(d.getMagItem().getId(), d.getStatus());
			break;
		case REMOVE:
			ArrayList<Download> arrId = intent.getParcelableArrayListExtra("other");
			removeDownloa2DB(arrId);
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}
	public static void startService(Context ctx, Download d, int type, ArrayList<Download> list){
		// Removals are left out of the countTask count; every other type is counted.
		if(DownloadService.REMOVE != type) {
			CommonUtils.getCommonInstance().countTask(ctx, CommonUtils.TaskType.task_download);
		}
		Intent i = new Intent(ctx, DownloadService.class);
		i.putExtra("download", d);
		i.putExtra("type", type);
		i.putParcelableArrayListExtra("other", list);
		ctx.startService(i);
	}
	public static void stopService(Context ctx){
		Intent i = new Intent(ctx, DownloadService.class);
		ctx.stopService(i);
	}
	/**
	 * Builds a magazine item with only its id and vmag type set, then takes the same ADD path.
	 */
	public static void startDownload(Context ctx, String magId, int magType){
        MagazineItem md = new MagazineItem();
        md.setId(magId);
        md.setVmagtype(magType);
        startDownload(ctx, md);
	}
    public static void startDownload(Context ctx, MagazineItem md){
    	Download download = new Download(md);
    	DownloadService.startService(ctx, download, DownloadService.ADD, null);
    }
	/**
	 * The task is built only once. The low-priority thread does nothing but hand the task to the
	 * pool, so the task itself runs on a pool thread.
	 */
	private void startTask() {
		if (mDownloadTask == null) {
			mDownloadTask = new DownloadTask(new DownloadTask.Callback() {
				@Override
				public void onDownloadMsg(Download d, boolean isDbOperate) {
					sendDownladMsg(d, isDbOperate);
				}
			});
			Thread t = new Thread(){
				@Override
				public void run() {
					mWorkerPool.execute(mDownloadTask);
				}
			};
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}
    private void stopDownload(Download download) {
		if (mDownloadTask != null) {
			// A removal stops the download as a pause does, so an undone removal shows it paused;
			// the REMOVE message status tells the task it was removed.
			download.setStatus(Download.STOP);
			// The parceled copy is a different object from the running one, matched by magazine
			// id, so the status and REMOVE flag are copied onto the task's own object; a download
			// that isn't running is taken out of the waiting stack instead.
			if(mDownloadTask.getCurrentDownload() != null && download.equals(mDownloadTask.getCurrentDownload())){
				mDownloadTask.getCurrentDownload().setStatus(download.getStatus());
				if(download.getMsgStatus() == Download.REMOVE){
					mDownloadTask.getCurrentDownload().setMsgStatus(Download.REMOVE);
				}
			}else{
				mDownloadTask.removeDownloadInStack(download);
			}
		}
	}
    private void removeDownloa2DB(final ArrayList<Download> arrId){
		new Thread(){
			public void run() {
				// removeAll matches by Download.equals, so queued entries go by magazine id.
				mDownloadTask.getDownloadQueue().removeAll(arrId);
				for(Download dd : arrId){
					dd.setMsgStatus(Download.REMOVE);
					stopDownload(dd);
					DAOFactory.getDownloadDAO().deleteDownload2(dd.getMagItem().getId());
				}
				// One signal is sent after all deletions. Since isSubmit is false nothing is
				// saved, and with the default WAITING status no toast runs, so the null magazine
				// item is never read.
				Download download = new Download(null);
				download.setMsgStatus(Download.REMOVE);
				sendDownladMsg(download, false);
			}
		}.start();
    }
    
	private void addDownload2DB_AND_StartDownload(final Download download) {
		UtilPopups.instance().showLoadingDialog(context);
		new Thread() {
			public void run() {
				// isSleep is raised for the database insert and lowered after the switch, whatever
				// the result code.
				mDownloadTask.isSleep = true;
				download.setDownloadTime(System.currentTimeMillis());
				// 0 shows the success toast and queues the download; 1 and 3 show the
				// already-downloading text, 2 and 4 the file-exists text, 5 the failure text; any
				// other value shows nothing.
				int state = DAOFactory.getDownloadDAO().addDownload(download);
				UtilPopups.instance().dismissLoadingDialog();
				switch (state) {
				case 0:
					showTost(context.getString(R.string.download_add_success));
	    			mDownloadTask.addDownloadToStack(download);
					break;
				case 1:
				case 3:
					showTost(context.getString(R.string.file_is_downloading));
					break;
				case 2:
				case 4:
					showTost(context.getString(R.string.file_exists));
					break;
				case 5:
					showTost(context.getString(R.string.download_add_failed));
					break;
				}
				mDownloadTask.isSleep = false;
			}
		}.start();
	}

	/**
	 * Created on the thread that builds the service, so it runs toasts on that thread's Looper.
	 */
	Handler hanDownlaodMsg = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			String strMsg = msg.getData().getString("msgStr");
			UtilPopups.instance().showTextToast(context, strMsg);
			super.handleMessage(msg);
		}
	};
	/**
	 * Callable from any thread, since the text is posted to hanDownlaodMsg as a Bundle.
	 */
	public void showTost(String strMsg){
		android.os.Message msg = android.os.Message.obtain();
		Bundle bun = new Bundle();
		bun.putString("msgStr", strMsg);
		msg.setData(bun);
		hanDownlaodMsg.sendMessage(msg);
	}
	
	/**
	 * Sends a Download found under "download" in the message's Bundle as a local broadcast on the
	 * handler's thread, then toasts like sendDownladMsg.
	 */
	Handler hanDownlaodBroadcast = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bun = msg.getData();
			Download d = (Download) bun.getParcelable("download");
			Intent it = new Intent();
			it.setAction(DOWNLOAD_ACTION);
			it.addCategory(Intent.CATEGORY_DEFAULT);
			it.putExtra("download", d);
			LocalBroadcastManager.getInstance(context).sendBroadcast(it);
			if (d.getStatus() == Download.FINISH){
				showTost(d.getMagItem().getBrandname() + " "
						+ d.getMagItem().getCatpion()
						+ context.getString(R.string.download_finish));
			}else if (d.getStatus() == Download.ERROR){
				showTost(context.getString(R.string.download_add_failed));
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * With isSubmit the download is saved first. REMOVE returns before any broadcast, FREE_SPACE
	 * adds a low-space toast, and FAILED_REMOVE deletes the record; all but REMOVE then fall
	 * through to the broadcast. A FINISH status shows brand, caption and the finish text, e.g.
	 * "Brand Issue" plus that text.
	 */
	private void sendDownladMsg(final Download d, boolean isSubmit) {
		if (isSubmit) {
			DAOFactory.getDownloadDAO().updateDownload(d);
			switch (d.getMsgStatus()) {
			case Download.REMOVE:
				return;
			case Download.FREE_SPACE:
				showTost(context.getString(R.string.error_free_space_lack));
				break;
			case Download.FAILED_REMOVE:
				DAOFactory.getDownloadDAO().deleteDownload(d.getMagItem().getId());
				break;
			}
		}
		Intent it = new Intent();
		it.setAction(DOWNLOAD_ACTION);
		it.addCategory(Intent.CATEGORY_DEFAULT);
		it.putExtra("download", d);
		LocalBroadcastManager.getInstance(context).sendBroadcast(it);
		if (d.getStatus() == Download.FINISH){
			showTost(d.getMagItem().getBrandname() + " "
					+ d.getMagItem().getCatpion()
					+ context.getString(R.string.download_finish));
		}else if (d.getStatus() == Download.ERROR){
			showTost(context.getString(R.string.download_add_failed));
		}
	}
	
	/**
	 * Queued downloads are saved as STOP so they can be resumed later. The running one is stopped
	 * by clearing mRunning; shutting the pool down interrupts a task waiting for the next download,
	 * so its thread ends too.
	 */
	@Override
	public void onDestroy() {
		// Any exception here is dropped so the pool still shuts down and the base onDestroy still
		// runs.
		try{
			for(Download download : mDownloadTask.getDownloadQueue()){
				download.setStatus(Download.STOP);
				DAOFactory.getDownloadDAO().updateDownload(download);
			}
			// The queue is cleared only after each entry's STOP status has been saved.
			mDownloadTask.getDownloadQueue().clear();
			if(mDownloadTask != null && mDownloadTask.getCurrentDownload() != null){
				mDownloadTask.getCurrentDownload().setStatus(Download.STOP);
			}
			if(mDownloadTask != null){
				mDownloadTask.mRunning = false;
			}
		}catch(Exception e){
			
		}
		mWorkerPool.shutdownNow();
		super.onDestroy();
	}
}
