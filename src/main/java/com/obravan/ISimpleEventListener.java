package com.obravan;

/**
 * A plain event callback.
 */
public interface ISimpleEventListener {

    /**
     * No meaning is fixed here for event or for the extra's format.
     */
    void onEvent(int event, String extra);
}
