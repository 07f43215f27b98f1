/*
 * Wraps the server's error text as a fingerprint reply. toString returns that text, so logging the
 * object shows the message directly.
 */
package com.velreren.security.fingerprint.entity;

/**
 * The fingerprint server's error message.
 */
public class DFPErrorData extends DFPAbstractEntity {

    private final String errorMsg;

    public DFPErrorData(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return errorMsg;
    }
}
