package payment;

import java.util.Map;

/**
 * Alipay's payment result map (as returned by PayTask.payV2) read into its three fields:
 * resultStatus (e.g. "9000" paid, "6001" cancelled), result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultInfo() {
        return result;
    }

    public String getResultMemo() {
        return memo;
    }
}
