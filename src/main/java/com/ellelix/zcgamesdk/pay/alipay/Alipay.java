package com.ellelix.zcgamesdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays one order through Alipay: hands the server's order string to PayTask.payV2 on a worker
 * thread and reports the outcome, then completion, to the callback on the main thread.
 */
public class Alipay {

	private final Activity mActivity;
	private final String mPayParam;
	private final AlipayResultCallBack mCallBack;
	/**
	 * Bound to the main looper, so callbacks reach the UI thread whatever thread runs.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Alipay(Activity activity, String payParam, AlipayResultCallBack callBack) {
		mActivity = activity;
		mPayParam = payParam;
		mCallBack = callBack;
	}

	public void doPay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null if payV2 throws or returns nothing, which dispatch reports as error
				// 1.
				String status = null;
				try {
					// payV2 blocks until Alipay answers, hence the worker thread.
					Map<String, String> result = new PayTask(mActivity).payV2(mPayParam, true);
					if (result != null) {
						status = result.get("resultStatus");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String resultStatus = status;
				// Posted on every path, so each doPay ends in one dispatch on the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dispatch(resultStatus);
					}
				});
			}
		}).start();
	}

	/**
	 * 9000 paid, 8000 still processing, 6001 cancelled, 6002 network error (3), 4000 payment
	 * failed (2), any other status or none at all unreadable (1); then complete.
	 */
	private void dispatch(String resultStatus) {
		// With no callback, the result is dropped.
		if (mCallBack == null) {
			return;
		}
		if ("9000".equals(resultStatus)) {
			mCallBack.onSuccess();
		} else if ("8000".equals(resultStatus)) {
			mCallBack.onDealing();
		} else if ("6001".equals(resultStatus)) {
			mCallBack.onCancel();
		} else if ("6002".equals(resultStatus)) {
			mCallBack.onError(3);
		} else if ("4000".equals(resultStatus)) {
			mCallBack.onError(2);
		} else {
			mCallBack.onError(1);
		}
		// Runs after every outcome, errors included, so waiting state can be ended in one place.
		mCallBack.onComplete();
	}

	/**
	 * Outcome of one payment, called on the main thread.
	 */
	public static abstract class AlipayResultCallBack {
		public abstract void onSuccess();

		public abstract void onDealing();

		/** 1 unreadable result, 2 payment failed, 3 network error. */
		public abstract void onError(int error_code);

		public abstract void onCancel();

		public abstract void onComplete();
	}
}
