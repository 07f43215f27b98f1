package com.velreren.net.adapter.tool;

import java.net.InetAddress;
import java.util.List;

/**
 * HTTP-DNS lookup of a host through a DNS server's address. No HTTP-DNS service is known to this
 * library, so it resolves nothing and the caller falls back to the system's lookup.
 */
public class DnsResolver {

    private final String serverIp;
    private final String host;

    public DnsResolver(String serverIp, String host) {
        this.serverIp = serverIp;
        this.host = host;
    }

    public List<InetAddress> getDomainIpList(String hostName) {
        // Returns null for any host, which callers read as no answer.
        return null;
    }
}
