/*
 * Performs the network work for one payment step, chosen by number, against
 * PayConstants.serverUrl, and turns each reply into a PayResult through ResultBuilder. Step 1
 * checks the order's channel and posts the order; when the reply code is A001, it builds a B002
 * request and runs the security scan at once. Step 2 runs that scan with text and channel from the
 * caller, and step 3 queries the transaction status. Each step first posts a progress message
 * through the owning PayAsyncTask. The result object is shared with the ResultBuilder, and
 * retryCount is shared by network retries and status re-queries.
 */
package com.bramelio.plugin.pay.task;

import com.bramelio.plugin.pay.ChannelValidator;
import com.bramelio.plugin.pay.task.model.PayResult;
import com.bramelio.plugin.pay.task.step.PayStep;
import com.bramelio.plugin.pay.task.builder.ResultBuilder;
import com.bramelio.plugin.state.PayConstants;
import com.bramelio.plugin.utils.HttpClient;
import com.bramelio.plugin.utils.PluginLogger;
import com.bramelio.plugin.utils.PluginTools;

import java.util.Date;
import java.util.HashMap;

public final class PayStepProcessor implements PayStep {

    private PayResult result = null;
    private PayAsyncTask task = null;
    private ResultBuilder resultBuilder = null;
    /**
     * Shared by network retries and the status re-query in queryTransactionResult; only ever
     * incremented here, so later calls on the same processor see earlier counts.
     */
    private int retryCount;

    public PayStepProcessor(PayAsyncTask task) {
        this.result = new PayResult();
        this.resultBuilder = new ResultBuilder(this.result);
        this.task = task;
        this.retryCount = 0;
    }

    @Override
    public final PayResult processStep(int step, String... param) {

        // Any step other than 1, 2 or 3 falls through to return null.
        switch (step) {
            case 1:
                this.task.publishMessage("订单初始化中...");
                String orderInfo = param[0];
                HashMap orderMap = PluginTools.parseToMap(orderInfo, false);
                // An order whose channel ChannelValidator rejects gets PE001 without any network
                // call.
                if (ChannelValidator.isSupported(orderMap)) {
                    String response = sendRequest(PayConstants.serverUrl, orderInfo);
                    if (response == null)
                        return this.resultBuilder.networkError();
                    else {
                        HashMap responseMap = PluginTools.parseToMap(response, true);
                        String funcode = (String) responseMap.get("responseCode");

                        // A001 is the only success code here; any other code becomes an error
                        // result carrying the whole reply map.
                        if (funcode.equals("A001")) {
                            HashMap infoMap = new HashMap();
                            // Order-only fields are dropped before merging; because orderMap is
                            // added after responseMap, the order's value wins for any key both
                            // maps share.
                            orderMap.remove("mhtOrderType");
                            orderMap.remove("mhtCurrencyType");
                            orderMap.remove("mhtOrderDetail");
                            orderMap.remove("mhtOrderTimeOut");
                            orderMap.remove("mhtOrderStartTime");
                            orderMap.remove("notifyUrl");
                            orderMap.remove("mhtCharset");
                            orderMap.remove("mhtReserved");
                            orderMap.remove("mhtSignType");
                            orderMap.remove("mhtSignature");
                            responseMap.remove("funcode");
                            responseMap.remove("responseMsg");
                            responseMap.remove("responseTime");
                            infoMap.putAll(responseMap);
                            infoMap.putAll(orderMap);
                            String payChannelType = (String) infoMap.get("payChannelType");
                            String appId = (String) infoMap.get("appId");
                            String nowPayOrderNo = (String) infoMap.get("nowPayOrderNo");
                            String orderSysReserveSign = (String) infoMap.get("orderSysReserveSign");
                            // The follow-up request carries funcode B002 plus four values picked
                            // from the merged map; a missing key is stored as null.
                            HashMap hashMap = new HashMap();
                            hashMap.put("funcode", "B002");
                            hashMap.put("appId", appId);
                            hashMap.put("nowPayOrderNo", nowPayOrderNo);
                            hashMap.put("orderSysReserveSign", orderSysReserveSign);
                            hashMap.put("payChannelType", payChannelType);
                            // The serialized request and the channel become param[0] and param[1]
                            // of runSecurityScan, the same layout step 2 expects from its caller.
                            return runSecurityScan(PluginTools.mapToString(hashMap, false, false), payChannelType);

                        } else {
                            return this.resultBuilder.errorResult(funcode, responseMap);
                        }
                    }

                } else {
                    return this.resultBuilder.messageResult("PE001", "插件不支持该渠道交易");
                }

            case 2:
                return runSecurityScan(param);
            case 3:
                return queryTransactionResult(param);
        }

        return null;
    }


    /**
     * Queries the transaction status. With no reply, it retries while retryCount is below 2,
     * sleeping 100 ms before the first retry and 200 ms before the second. Reply code A002 is an
     * error; otherwise order and signature fields are stripped and transStatus picks the result.
     */
    private PayResult queryTransactionResult(String... orderInfo) {
        task.publishMessage("查询交易结果...");
        String info = orderInfo[0];
        String response = sendRequest(PayConstants.serverUrl, info);
        if (response == null) {
            if (retryCount < 2) {
                retryCount++;
                delay(retryCount * 100);
                queryTransactionResult(info);
                return result;
            } else {
                return this.resultBuilder.networkError();
            }
        }
        HashMap responseMap = PluginTools.parseToMap(response, true);
        String funcode = (String) responseMap.get("responseCode");

        if (funcode.equals("A002")) {
            return this.resultBuilder.errorResult(funcode, responseMap);
        }

        HashMap hashMap = new HashMap();
        responseMap.remove("appId");
        responseMap.remove("mhtOrderNo");
        responseMap.remove("mhtOrderName");
        responseMap.remove("mhtOrderType");
        responseMap.remove("mhtCurrencyType");
        responseMap.remove("mhtOrderAmt");
        responseMap.remove("mhtOrderTimeOut");
        responseMap.remove("mhtOrderStartTime");
        responseMap.remove("mhtCharset");
        responseMap.remove("deviceType");
        responseMap.remove("payChannelType");
        responseMap.remove("settleAmt");

        responseMap.remove("responseTime");
        responseMap.remove("signType");
        responseMap.remove("signature");

        hashMap.putAll(responseMap);
        String transStatus = (String) responseMap.get("transStatus");

        // A003 or A004 with retryCount 0 waits 200 ms and asks once more; after any retry, that
        // status is returned. Example: first reply A003, wait, retryCount becomes 1, second reply
        // A004, so statusResult(A004) is returned.
        if (transStatus.equals("A003") || transStatus.equals("A004")) {
            if (retryCount > 0) {
                return this.resultBuilder.statusResult(transStatus, hashMap);
            }
            delay(200);
            retryCount++;
            // The second answer is the result.
            return queryTransactionResult(info);
        }

        return this.resultBuilder.statusResult(transStatus, hashMap);
    }

    /**
     * An interrupt is logged and ends the wait early; the exception is not rethrown.
     */
    private static void delay(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            PluginLogger.error("延时超时异常");
        }
    }

    /**
     * Needs param[0] as the request text and param[1] as the channel type.
     */
    private PayResult runSecurityScan(String... param) {
        String info = param[0];
        String channelType = param[1];
        task.publishMessage("支付安全扫描");
        String response = sendRequest(PayConstants.serverUrl, info);
        if (response == null) {
            return this.resultBuilder.networkError();
        } else {
            HashMap responseMap = PluginTools.parseToMap(response, true);
            // The caller's channel is written into the reply map, replacing any payChannelType the
            // reply holds, so it reaches the result.
            responseMap.put("payChannelType", channelType);
            String funcode = (String) responseMap.get("responseCode");
            if (funcode.equals("A001")) {

                HashMap hashMap = new HashMap();
                responseMap.remove("funcode");
                responseMap.remove("responseTime");
                responseMap.remove("responseMsg");
                hashMap.putAll(responseMap);
                // Marks the shared result with flag 1 and step 2 before building;
                // PayAsyncTask.onPostExecute only overwrites step and flag when step is 0.
                this.result.flag = 1;
                this.result.step = 2;
                return this.resultBuilder.statusResult(funcode, hashMap);
            } else {
                return this.resultBuilder.errorResult(funcode, responseMap);
            }
        }
    }

    /**
     * Posts the text to the URL, logs the elapsed milliseconds and returns the trimmed reply. A
     * null reply and the exact fixed failure text compared below both come back as null, which the
     * callers handle as no reply.
     */
    private static String sendRequest(String url, String orderInfo) {
        Date requestDate = new Date(System.currentTimeMillis());
        String response = HttpClient.request(url, orderInfo);
        Date responseDate = new Date(System.currentTimeMillis());
        long millis = responseDate.getTime() - requestDate.getTime();
        PluginLogger.info("通讯消耗时长:" + String.valueOf(millis) + "ms");
        return (response == null || response.equals("中小开发者HTTPS服务通讯失败")) ? null : response.trim();
    }
}
