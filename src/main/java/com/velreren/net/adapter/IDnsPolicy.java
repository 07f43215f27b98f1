package com.velreren.net.adapter;

import java.net.InetAddress;
import java.util.List;

/**
 * Resolves a request's host itself; null or empty leaves it to the system.
 */
public interface IDnsPolicy {

    /**
     * Called on every lookup the request's client makes for a host.
     */
    List<InetAddress> getIpAddressListByHostName(String hostName);
}
