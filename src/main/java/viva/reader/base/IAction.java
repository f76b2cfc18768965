/*
 * Contract for an action that runs with a context and a parameter map and reports back through a
 * listener. Every listener type extends IFailListener, so each one must implement onFail.
 * IDefaultResultListener adds onResult, which carries a result map.
 */
package viva.reader.base;

import android.content.Context;

import java.util.Map;

public interface IAction<T extends IAction.IResultListener> {

	public void execute(Context context, Map<String, Object> pram, T listener);

	public void execute(Context context, Map<String, Object> pram, T listener,
			boolean isShowLoadingDialog);

	public interface IResultListener extends IFailListener {

	}

	public interface IDefaultResultListener extends IResultListener,
			IFailListener {

		public void onResult(Map<String, Object> param);

	}

	public interface IFailListener {

		public void onFail(int errorCode);
	}

}
