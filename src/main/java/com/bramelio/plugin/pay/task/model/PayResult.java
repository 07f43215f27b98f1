package com.bramelio.plugin.pay.task.model;

import java.util.HashMap;

/**
 * The result of a payment step: its flag and step (0 until set), the result or error code, a
 * message, and the server's fields.
 */
public class PayResult {

    public int flag;
    public int step;
    public String code;
    public String message;
    public HashMap data;

    @Override
    public String toString() {
        // Prints data in full, so logging a result writes every server field.
        return "PayResult{flag=" + flag + ", step=" + step + ", code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
