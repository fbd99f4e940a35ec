package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKAPI;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Resolves with the system resolver first. When that fails and DoH is on, the fallback pool set
 * by setHttpDnsFallbackIps stands for the host.
 */
public class SystemFirstDns {
    private static volatile String[] fallbackIps = new String[0];

    public static void setHttpDnsFallbackIps(String[] ips) {
        fallbackIps = ips == null ? new String[0] : ips.clone();
    }

    public static List<InetAddress> lookup(String host) throws UnknownHostException {
        try {
            return Arrays.asList(InetAddress.getAllByName(host));
        } catch (UnknownHostException e) {
            if (!SDKAPI.mEnableDoh || fallbackIps.length == 0) {
                throw e;
            }
            SDKLog.w("system dns failed for " + host + ", using the fallback pool");
            List<InetAddress> result = new ArrayList<>();
            for (String ip : fallbackIps) {
                result.add(InetAddress.getByName(ip));
            }
            return result;
        }
    }
}
