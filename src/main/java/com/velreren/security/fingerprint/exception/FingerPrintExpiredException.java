package com.velreren.security.fingerprint.exception;

/**
 * A cached fingerprint is past its time.
 */
public class FingerPrintExpiredException extends Exception {

    public FingerPrintExpiredException(String message) {
        // The message is the only detail kept.
        super(message);
    }
}
