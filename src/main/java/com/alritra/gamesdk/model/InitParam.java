package com.alritra.gamesdk.model;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of SDKAPI.init(InitParam): the activity, the game's ids and its servers, the
 * first of which is used first.
 */
public class InitParam {
    private Activity act;
    private int appId;
    private String clientId;
    private List<String> serverList = new ArrayList<>();

    public InitParam(Activity act, int appId, String clientId, List<String> serverList) {
        this.act = act;
        this.appId = appId;
        this.clientId = clientId;
        if (serverList != null) {
            this.serverList = new ArrayList<>(serverList);
        }
    }

    /**
     * Refuses a param without an activity, a positive app id, a client id or a first server.
     */
    public void check() throws Exception {
        if (act == null) {
            throw new IllegalArgumentException("act is null");
        }
        if (appId <= 0) {
            throw new IllegalArgumentException("illegal appId " + appId);
        }
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("clientId is empty");
        }
        if (TextUtils.isEmpty(getFirstUseServer())) {
            throw new IllegalArgumentException("serverList is empty");
        }
    }

    public Activity getAct() {
        return act;
    }

    public int getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public List<String> getServerList() {
        return serverList;
    }

    public String getFirstUseServer() {
        return serverList.isEmpty() ? null : serverList.get(0);
    }
}
