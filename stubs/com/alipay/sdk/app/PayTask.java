// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. Alipay is not here,
// so no order is ever paid: every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The resultStatus of a payment the user did not complete ("9000" is a paid one). */
    public static final String STATUS_NOT_PAID = "6001";

    public PayTask(Activity activity) {
    }

    /** Answers with resultStatus, result and memo, as Alipay does; here always unpaid. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_NOT_PAID);
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
