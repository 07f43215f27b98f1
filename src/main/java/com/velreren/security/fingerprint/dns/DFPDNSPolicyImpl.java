/*
 * Supplies custom DNS answers for exactly one host name to the net adapter. The constructor picks
 * one of five fixed server addresses at random and builds a DnsResolver with it. Each lookup first
 * tries a randomly chosen stored cloud IP when the backup flag in FingerPintHelper is on, and
 * otherwise asks the resolver. A null result means no custom answer.
 */
package com.velreren.security.fingerprint.dns;

import android.content.Context;

import com.velreren.net.adapter.IDnsPolicy;
import com.velreren.net.adapter.tool.DnsResolver;
import com.velreren.security.fingerprint.FpApplication;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class DFPDNSPolicyImpl implements IDnsPolicy {

    public static final String TAG = "DFPDNSPolicyImpl ";
    private DnsResolver mResolver;

    public DFPDNSPolicyImpl(Context context) {
        String ip;
        try {
            // Each instance picks its server uniformly from the five literals, so separate
            // instances may query different servers; if the JSON fails to parse, ip stays null and
            // the resolver is still built with it.
            JSONArray ipArray = new JSONArray("[\"203.0.113.1\",\"203.0.113.2\",\"203.0.113.3\",\"203.0.113.4\",\"203.0.113.5\"]");
            Random random = new Random();
            int index = random.nextInt(ipArray.length());
            Object o = ipArray.get(index);
            ip = o.toString();
        } catch (JSONException e) {
            FpDebugLog.log(TAG, e);
            ip = null;
        }
        mResolver = new DnsResolver(ip, "hd.cloud.example");
    }

    /**
     * 获取DNS列表，支持动态Dns
     *
     * @param hostName hostname
     * @return List of IP
     */
    @Override
    public List<InetAddress> getIpAddressListByHostName(String hostName) {
        // The comparison is exact and case-sensitive against the host name of the sign service.
        if (!"cook.example".equals(hostName)) {
            // Every other host gets null, so only this one name is served by this policy.
            return null;
        }

        // If the count is zero or the stored address fails to parse, control falls through to the
        // resolver instead of returning.
        if (FingerPintHelper.isUseBackUpIp()) {
            int cloudIpCount = FingerPrintUtils.getCloudIpNum(FpApplication.sApplication);
            if (cloudIpCount > 0) {
                Random random = new Random();
                // nextInt(cloudIpCount) gives an index from 0 to count-1, for example 0..2 when
                // three IPs are stored.
                String ipAddress = FingerPrintUtils.getCloudIp(FpApplication.sApplication, random.nextInt(cloudIpCount));
                try {
                    InetAddress inetAddress = InetAddress.getByName(ipAddress);
                    List<InetAddress> mBackupList = new ArrayList<InetAddress>();
                    mBackupList.add(inetAddress);
                    return mBackupList;
                } catch (UnknownHostException e) {
                    FpDebugLog.log(TAG, e);
                }
            }
        }

        // Resolver exceptions are logged and turned into a null return rather than thrown.
        try {
            return mResolver.getDomainIpList(hostName);
        } catch (Exception e) {
            FpDebugLog.log(TAG, e.getMessage());
        }
        return null;
    }

}
