/*
 * Writes a code, message and data into the one PayResult given at construction and returns that
 * same object, so each call overwrites what the previous call set and every result handed out is
 * the same instance. Its flag and step are never touched here.
 */
package com.bramelio.plugin.pay.task.builder;

import com.bramelio.plugin.pay.task.model.PayResult;

import java.util.HashMap;

/**
 * Fills the step processor's one shared PayResult and returns it.
 */
public class ResultBuilder {

    private static final String NETWORK_ERROR = "PE002";

    private final PayResult result;

    public ResultBuilder(PayResult result) {
        this.result = result;
    }

    public PayResult networkError() {
        return messageResult(NETWORK_ERROR, "网络连接失败");
    }

    public PayResult errorResult(String code, HashMap data) {
        result.code = code;
        // The message comes from the reply's "responseMsg" entry. A null map leaves both message
        // and data null.
        result.message = data == null ? null : (String) data.get("responseMsg");
        result.data = data;
        return result;
    }

    public PayResult messageResult(String code, String message) {
        result.code = code;
        result.message = message;
        result.data = null;
        return result;
    }

    public PayResult statusResult(String status, HashMap data) {
        result.code = status;
        result.message = null;
        result.data = data;
        return result;
    }
}
