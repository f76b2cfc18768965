/*
 * A callback contract for an upload: start and progress sizes, fetching the response for a
 * request, success or failure, and a settable cancel flag.
 */
package viva.reader.util;

import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;

public interface UploadCallback {
    void onStart(long size);
    void onProgressUpdate(long currentSize, long size);
    VivaHttpResponse getHttpResult(VivaHttpRequest mHttpRequest);
    void onSucceed(Object result);
    void onFailed();
    
    void setCancel();
    boolean getCancel();
}
