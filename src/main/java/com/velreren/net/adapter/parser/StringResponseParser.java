package com.velreren.net.adapter.parser;

/**
 * Turns a reply body into the request's result.
 */
public abstract class StringResponseParser<T> {

    /**
     * The request passes null as schedule, and an empty body when the reply had none.
     */
    public abstract T parse(String body, String schedule);
}
