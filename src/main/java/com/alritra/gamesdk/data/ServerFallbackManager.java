/*
 * preDnsHostNames swaps in a new list at once, so DataManager's post uses it from the next request
 * on. It then warms SystemFirstDns for each host on a background thread and only logs failures.
 * getServers hands out a copy, so callers cannot change the shared list.
 */
package com.alritra.gamesdk.data;

import android.net.Uri;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SystemFirstDns;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of servers a request may fall back to, and resolves their hosts ahead.
 */
public class ServerFallbackManager {
    private static final ServerFallbackManager ins = new ServerFallbackManager();
    private volatile List<String> servers = new ArrayList<>();

    public static ServerFallbackManager getInstance() {
        return ins;
    }

    /**
     * Null stands for the current server.
     */
    public void preDnsHostNames(List<String> list) {
        final List<String> next = new ArrayList<>();
        if (list == null) {
            next.add(SDKWrapper.getInstance().getServer());
        } else {
            next.addAll(list);
        }
        // The list is replaced whole rather than edited, so a reader holding the old list is not
        // affected while it iterates.
        servers = next;
        new Thread(() -> {
            for (String server : next) {
                // Empty entries, or entries with no host such as "abc", are skipped.
                String host = TextUtils.isEmpty(server) ? null : Uri.parse(server).getHost();
                if (host == null) {
                    continue;
                }
                try {
                    SystemFirstDns.lookup(host);
                } catch (Exception e) {
                    SDKLog.e("pre dns " + host + " failed: " + e.getMessage());
                }
            }
        }).start();
    }

    public List<String> getServers() {
        return new ArrayList<>(servers);
    }
}
