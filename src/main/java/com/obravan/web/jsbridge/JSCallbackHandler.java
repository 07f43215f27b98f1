package com.obravan.web.jsbridge;

/**
 * Hands the result of an asynchronous JS API call back to the page.
 */
public interface JSCallbackHandler {

    /**
     * Called with the text that goes back to the page.
     */
    void complete(String result);
}
