/*
 * Runs HTTP requests on background thread pools and reports each outcome to the request's
 * OnHttpCallback, as either the server response or a negative local status code. sendHttpRequest
 * wraps a request in a callable and a FutureTask subclass and queues it on a five-thread pool.
 * uploadFileRequest does the same on a one-thread pool and keeps the latest upload so it can be
 * cancelled. When a task finishes, done() delivers the result, resends the request while its retry
 * budget lasts, or reports a timeout or send failure. Both callables read the connectivity flag
 * set by onNetworkChanged; while it is false they answer NC_NETWORK_DISCONNECTED without using the
 * network.
 */
package viva.reader.network;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import viva.reader.util.AndroidUtil;
import viva.reader.util.PausableThreadPoolExecutor;
import viva.reader.util.PriorityThreadFactory;
import viva.reader.util.UploadCallback;
import viva.reader.util.VivaLog;

public class NetworkManager  {
	
	private final String fTag = "NetworkManager";

	private final String fHttpDefaultAcceptCharset = "UTF-8";
	private final String fHttpDefaultAcceptLanguage = "zh";

	/**
	 * Locally generated codes are negative, so they cannot be mistaken for HTTP status codes. They
	 * reach callers as the response code of a VivaHttpResponse whose headers and body are null.
	 */
	public final static int NC_NETWORK_TIMEOUT = -100;
	public final static int NC_NETWORK_DISCONNECTED = -101;
	public final static int NC_REQUEST_SEND_FAILED = -102;
	public final static int NC_REQUEST_QUEUE_FULLED = -104;

	/**
	 * Cap on the count from getQueueSize. Once that count is 512 or more, a new request is
	 * answered with NC_REQUEST_QUEUE_FULLED instead of being queued.
	 */
	private final int fMaxQueueSize = 512;
	private final byte[] optionTemp = new byte[4];
	private final byte[] mLockSending = new byte[0];

	public final static long TIMEOVER_SENSITIVITY = 5000l;

	private static NetworkManager mNetManagerInstance = null;

	private final Context mContext;
	private final TryLoginProxy mTryLoginProxy;
	private final VivaHttpClient mHttpClient;


	private final PausableThreadPoolExecutor mExecutorHttpRequest;
	private final PausableThreadPoolExecutor mUploadHttpRequest;
	private boolean mIsNetworkConnected;

	private int mCurrentApnType;

	private NetworkManager(Context context, String clientVersionName, TryLoginProxy tryLoginProxy) {
		this.mContext = context;
		this.mTryLoginProxy = tryLoginProxy;
		this.mHttpClient = new VivaHttpClient();
		
		this.mHttpClient.setDefaultAcceptCharset(fHttpDefaultAcceptCharset);
		this.mHttpClient.setDefaultAcceptLanguage(fHttpDefaultAcceptLanguage);

		// Five fixed threads with an unbounded queue, so extra work waits in the queue. A rejected
		// task is cancelled, which through HttpRequestTask.cancel reports NC_REQUEST_SEND_FAILED
		// to its callback.
		this.mExecutorHttpRequest = new PausableThreadPoolExecutor(5, 5, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory("ExecutorHttpRequest",
				10), new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				if (r instanceof FutureTask<?>) {
					((FutureTask<?>) r).cancel(true);
				}
				VivaLog.e(fTag, "ExecutorHttpRequest.rejectedExecution.r = " + r);
			}
		});
		
		// Core size zero and maximum one, so at most one upload thread runs and the others wait in
		// order in the queue. The thread ends after five idle seconds.
		this.mUploadHttpRequest = new PausableThreadPoolExecutor(0, 1, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory("UploadHttpRequest",
				10), new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				if (r instanceof FutureTask<?>) {
					((FutureTask<?>) r).cancel(true);
				}
				VivaLog.e(fTag, "ExecutorHttpRequest.rejectedExecution.r = " + r);
			}
		});
		this.mIsNetworkConnected = true;
	}

	/**
	 * The instance is built on the first call. Later calls return it and ignore their arguments.
	 */
	public static NetworkManager getInstance(Context context, String clientVersionName, TryLoginProxy tryLoginProxy) {
		if (mNetManagerInstance == null)
			mNetManagerInstance = new NetworkManager(context, clientVersionName, tryLoginProxy);
		
		return mNetManagerInstance;
	}

	private int getQueueSize() {
		// Counts only the general pool. For example, 5 running and 507 waiting gives 512, which
		// already counts as full.
		int httpRequestCount = mExecutorHttpRequest.getActiveCount() + mExecutorHttpRequest.getQueue().size();
		VivaLog.d(fTag, "httpRequestCount = " + httpRequestCount);
		return httpRequestCount;
	}
	
	/**
	 * The parameters shadow the fields, hence the explicit this. The new flag affects only tasks
	 * whose call() has not started yet.
	 */
	public void onNetworkChanged(boolean mIsNetworkConnected, int mCurrentApnType) {
		this.mIsNetworkConnected = mIsNetworkConnected;
		this.mCurrentApnType = mCurrentApnType;
		VivaLog.d(fTag, "onNetworkChanged.mIsNetworkConnected = " + this.mIsNetworkConnected + ", mCurrentApnType = " + this.mCurrentApnType);
	}

	public interface OnHttpResponse {
		public void onHttpResponse(VivaHttpResponse responseObject);
	}
	
	public interface OnSocketResponse<RspArgs> {
		public void onSocketResponse(boolean connectSuccess, RspArgs responseObject, int socketNativeStatus);
	}
	
	public static interface TryLoginProxy {
		public void tryLogin();
	}
	
	/**
	 * When the pool is full, cancel(int) only notifies the callback. The task is never run and
	 * nothing else refers to it.
	 */
	public void sendHttpRequest(VivaHttpRequest request) {
		HttpRequestTask task = new HttpRequestTask(new HttpRequestCallable(request));
		if (getQueueSize() >= fMaxQueueSize)
			task.cancel(NC_REQUEST_QUEUE_FULLED);
		else 
			mExecutorHttpRequest.execute(task);
	}

	public VivaHttpResponse getHttpResult(VivaHttpRequest request) throws IOException {
		return mHttpClient.send(request);
	}
	
	public VivaHttpResponse getHttpResult(VivaHttpRequest request, boolean isCmwap) throws IOException {
		return mHttpClient.send(request, isCmwap);
	}
	
	public VivaHttpResponse getUploadHttpResult(VivaHttpRequest request, UploadCallback callback) throws IOException {
		return mHttpClient.sendImagesUpdate(request, callback);
	}

	public void destroy() {
		VivaLog.d(fTag, "destroy");

		shutdownNow(mExecutorHttpRequest);
	}

	private void shutdownNow(ThreadPoolExecutor executor) {
		List<Runnable> list = executor.shutdownNow();

		VivaLog.e(fTag, "shutdownNow.list.size() = " + (list == null ? 0 : list.size()));
		if (list != null) {
			for (Runnable r : list) {
				((FutureTask<?>) r).cancel(true);
			}
			list.clear();
			list = null;
		}
	}

	/**
	 * Lets a callback tell a locally generated failure from a real HTTP response code.
	 */
	public static boolean isNativeStatusCode(int statusCode) {
		return (NC_NETWORK_TIMEOUT == statusCode) || (NC_NETWORK_DISCONNECTED == statusCode) 
				|| (NC_REQUEST_SEND_FAILED == statusCode) 
				|| (NC_REQUEST_QUEUE_FULLED == statusCode);
	}

	private class HttpRequestCallable implements Callable<VivaHttpResponse> {
		private final VivaHttpRequest mRequest;
		private HttpRequestCallable(VivaHttpRequest request) {
			this.mRequest = request;
		}

		@Override
		public VivaHttpResponse call() throws Exception {
			// The counter is ticked only for real attempts, so a disconnected answer uses up no
			// retries. The cmwap check is repeated on each attempt and picks the send variant.
			if (mIsNetworkConnected) {
				this.mRequest.tickRetryCount();
				return getHttpResult(this.mRequest, AndroidUtil.isNetworkConnectedByCmwap(mContext));
			} else 
				return new VivaHttpResponse(null, NC_NETWORK_DISCONNECTED, null);
		}
	}

	private class HttpRequestTask extends FutureTask<VivaHttpResponse> {
		private final HttpRequestCallable mCallable;
		private HttpRequestTask(Callable<VivaHttpResponse> callable) {
			super(callable);
			this.mCallable = (HttpRequestCallable) callable;
		}

		/**
		 * FutureTask calls this once the task completes, fails or is cancelled. For a cancelled
		 * task get() throws CancellationException, which is only logged, because cancel has
		 * already notified the callback.
		 */
		protected void done() {
			try {
				VivaHttpResponse response = get();
				if (response != null && (!isCancelled())) {
					if (mCallable.mRequest.getOnHttpResponse() != null)
						mCallable.mRequest.getOnHttpResponse().OnHttpCallback(response);
				}
			} catch (InterruptedException e) {
				VivaLog.e(fTag, "InterruptedException", e);
			} catch (ExecutionException e) {
				VivaLog.e(fTag, "ExecutionException", e);
				// Each retry is a new task on the same request, so the counter keeps growing. With
				// setRetryCount(2), attempt one ticks it to 1 and 1 < 2 resends; attempt two ticks
				// it to 2 and the failure is reported.
				if (mCallable.mRequest.isCanRetry()) // 判断请求是否需要重试
					sendHttpRequest(mCallable.mRequest);
				else { // 请求超时需要发送NC
					// The task has already completed here, so cancel(true) only reports
					// NC_REQUEST_SEND_FAILED; super.cancel changes nothing and returns false.
					if (e.getCause() instanceof SocketTimeoutException) 
						cancel(NC_NETWORK_TIMEOUT);
					else
						cancel(true);
				} 
			} catch (CancellationException e) {
				VivaLog.e(fTag, "CancellationException", e);
			}
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			cancel(NC_REQUEST_SEND_FAILED);
			return super.cancel(mayInterruptIfRunning);
		}

		/**
		 * Only notifies the callback and leaves the FutureTask state unchanged.
		 */
		private void cancel(int nativeStatusCode) {
			VivaLog.w(fTag, "cancel.nativeStatusCode = " + nativeStatusCode + ", " + this);

			if (mCallable.mRequest.getOnHttpResponse() != null) {
				mCallable.mRequest.getOnHttpResponse().OnHttpCallback(new VivaHttpResponse(null, nativeStatusCode, null));
			}
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("HttpRequestTask [").append("request = ").append(mCallable.mRequest);
			sb.append("]");
			return sb.toString();
		}
	}
	/**
	 * The latest upload handed to the upload pool, kept for cancelUploadFileRequest. It is static,
	 * so it is shared by all instances, and each new upload replaces the older reference.
	 */
	private static UploadRequestTask saveUplaodTask;
	private class UploadRequestCallable implements Callable<VivaHttpResponse> {
		private final VivaHttpRequest mRequest;
		private final UploadCallback mCallback;

		private UploadRequestCallable(VivaHttpRequest request, UploadCallback callback) {
			this.mRequest = request;
			mCallback = callback;
		}

		UploadCallback getCallback(){
			return mCallback;
		}
		
		@Override
		public VivaHttpResponse call() throws Exception {
			// Unlike HttpRequestCallable, this does not tick the retry counter.
			if (mIsNetworkConnected) {
				return getUploadHttpResult(this.mRequest, mCallback);
			} else 
				return new VivaHttpResponse(null, NC_NETWORK_DISCONNECTED, null);
		}
	}

	private class UploadRequestTask extends FutureTask<VivaHttpResponse> {		
		private final UploadRequestCallable mCallable;
		private UploadRequestTask(Callable<VivaHttpResponse> callable) {
			super(callable);
			this.mCallable = (UploadRequestCallable) callable;
		}

		/**
		 * Handles results the same way as HttpRequestTask.done. A retry goes through
		 * sendHttpRequest.
		 */
		protected void done() {
			try {
				VivaHttpResponse response = get();
				if (response != null && (!isCancelled())) {
					if (mCallable.mRequest.getOnHttpResponse() != null)
						mCallable.mRequest.getOnHttpResponse().OnHttpCallback(response);
				}
			} catch (InterruptedException e) {
				VivaLog.e(fTag, "InterruptedException", e);
			} catch (ExecutionException e) {
				VivaLog.e(fTag, "ExecutionException", e);
				if (mCallable.mRequest.isCanRetry()) // 判断请求是否需要重试
					sendHttpRequest(mCallable.mRequest);
				else { // 请求超时需要发送NC
					if (e.getCause() instanceof SocketTimeoutException) 
						cancel(NC_NETWORK_TIMEOUT);
					else
						cancel(true);
				} 
			} catch (CancellationException e) {
				VivaLog.e(fTag, "CancellationException", e);
			}
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			// The order is: the UploadCallback is flagged, then the request callback gets
			// NC_REQUEST_SEND_FAILED, then the FutureTask is cancelled and its thread interrupted
			// if allowed.
			mCallable.getCallback().setCancel();
			cancel(NC_REQUEST_SEND_FAILED);
			return super.cancel(mayInterruptIfRunning);
		}

		private void cancel(int nativeStatusCode) {
			VivaLog.w(fTag, "cancel.nativeStatusCode = " + nativeStatusCode + ", " + this);

			if (mCallable.mRequest.getOnHttpResponse() != null) {
				mCallable.mRequest.getOnHttpResponse().OnHttpCallback(new VivaHttpResponse(null, nativeStatusCode, null));
			}
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("UploadRequestTask [").append("request = ").append(mCallable.mRequest);
			sb.append("]");
			return sb.toString();
		}
	}
	public void uploadFileRequest(VivaHttpRequest request, UploadCallback callback) {
		UploadRequestTask task = new UploadRequestTask(new UploadRequestCallable(request, callback));
		// Fullness is judged by getQueueSize, which counts the general pool.
		if (getQueueSize() >= fMaxQueueSize)
			task.cancel(NC_REQUEST_QUEUE_FULLED);
		else{
			mUploadHttpRequest.execute(task);
			saveUplaodTask = task;
		}
	}
	/**
	 * Does nothing if no upload was queued or one was already cancelled, because the field is
	 * set to null afterwards.
	 */
	public void cancelUploadFileRequest(){
		if (saveUplaodTask == null)
			return;
		// Removing the task first keeps a still-queued upload from starting. cancel(true) then
		// notifies both callbacks and interrupts an upload that is already running.
		mUploadHttpRequest.remove(saveUplaodTask);
		saveUplaodTask.cancel(true);
		saveUplaodTask=null;
	}
}
