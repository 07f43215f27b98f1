/*
 * Hands out one StringBuilder, cleared on every call. Earlier contents are lost each time, so one
 * user must finish with it before the next asks.
 */
package com.velreren.security.fingerprint.utils;

/**
 * One reusable StringBuilder, handed out cleared.
 */
class FpStringBuilderHolder {

    private final StringBuilder stringBuilder;

    FpStringBuilderHolder(int capacity, String name) {
        this.stringBuilder = new StringBuilder(capacity);
    }

    StringBuilder getStringBuilder() {
        stringBuilder.setLength(0);
        return stringBuilder;
    }
}
