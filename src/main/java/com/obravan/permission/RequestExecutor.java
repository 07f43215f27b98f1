package com.obravan.permission;

/**
 * Goes on with a request after its rationale.
 */
public interface RequestExecutor {

    /**
     * Makes the system request; its answer reaches the granted or denied action.
     */
    void execute();
}
