// Stand-in for the Alipay SDK's PayTask (billing). There is no payment service here: every
// payment answers unpaid (resultStatus 6001, user cancelled). Only test code may change that,
// by mocking this class.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Pays the signed order; called off the main thread. Always answers unpaid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
