package com.iqiyi.game.bingo.logupload;

/**
 * The log collector's answer; code "A00000" is success.
 */
public class LogUploadResponse {

    /**
     * Filled by Gson from "code". It is null when the key is absent, so compare as
     * "A00000".equals(code).
     */
    private String code;

    public String getCode() {
        return code;
    }
}
