/*
 * Holds the pid, state, app and stack of one traces entry in a string-keyed map; each typed getter
 * casts whatever its setter stored.
 */
package com.iqiyi.game.bingo.crashreporter;

import java.util.HashMap;
import java.util.Map;

public class TracesItem {
    public final static String PID = "PID";
    public final static String STATE = "STATE";
    public final static String APP = "APP";
    public final static String STACK = "STACK";

    private Map<String, Object> mAttributes = new HashMap<String, Object>();

    public Integer getPid() {
        return (Integer) getAttribute(PID);
    }

    public void setPid(Integer mPid) {
        setAttribute(PID, mPid);
    }

    public String getState() {
        return (String) getAttribute(STATE);
    }

    public void setState(String state) {
        setAttribute(STATE, state);
    }

    public String getApp() {
        return (String) getAttribute(APP);
    }

    public void setApp(String app) {
        setAttribute(APP, app);
    }

    public String getStack() {
        return (String) getAttribute(STACK);
    }

    public void setStack(String stack) {
        setAttribute(STACK, stack);
    }

    /**
     * Setting a key again replaces the old value. An unset key reads as null, so getPid returns
     * null rather than 0, and a value of another type stored under a key makes that key's getter
     * throw ClassCastException.
     */
    protected void setAttribute(String key, Object value) throws IllegalArgumentException {
        mAttributes.put(key, value);
    }

    protected Object getAttribute(String key) throws IllegalArgumentException {
        return mAttributes.get(key);
    }

}
