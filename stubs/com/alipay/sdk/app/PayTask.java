package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay app SDK (billing), which is not available here. It pays nothing: payV2
 * answers resultStatus "6001" (cancelled, unpaid) unless a test's own call to setResultStatus set
 * another status.
 */
public class PayTask {

	private static volatile String sResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests: the status every later payV2 answers. */
	public static void setResultStatus(String resultStatus) {
		sResultStatus = resultStatus;
	}

	/**
	 * Ignores both arguments; Alipay's real payV2 pays orderInfo.
	 */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", sResultStatus);
		result.put("memo", "支付宝SDK替身：未发生真实支付");
		result.put("result", "");
		return result;
	}
}
