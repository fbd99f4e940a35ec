package com.alritra.gamesdk.api;

import android.text.TextUtils;

import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.pay.PayManager;

import java.util.HashMap;

/**
 * The overseas SDK: direct charges through the overseas pay channels, and login with the saved
 * account of the last login, else as a guest.
 */
public class ForeignSDKAPI extends SDKAPI {

    public ForeignSDKAPI() {
        // Created here so that it listens to PAY_BEGIN from the start.
        PayManager.getIns();
    }

    @Override
    public void pay(String productId, String productName, String prodCount, SDKCallBack.Pay pay, String extraParam) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "charge_no_check_user_1");
        pay(productId, productName, prodCount, PayEventData.ProductType.CHARGE_DIRECT, extraParam, -1, pay, extra);
    }

    @Override
    public void pay(String productId, String productName, String prodCount, int gameId, SDKCallBack.Pay pay, String extraParam) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "charge_no_check_user_2");
        pay(productId, productName, prodCount, PayEventData.ProductType.CHARGE_DIRECT, extraParam, gameId, pay, extra);
    }

    @Override
    public void pay(String productId, String productName, String prodCount, int gameId, SDKCallBack.Pay pay, String extraParam, HashMap<String, String> map) {
        HashMap<String, String> extra = map == null ? new HashMap<>() : map;
        extra.put("sdk_interface_type", "charge_no_check_user_3");
        pay(productId, productName, prodCount, PayEventData.ProductType.CHARGE_DIRECT, extraParam, gameId, pay, extra);
    }

    @Override
    public void pay(String productId, String productName, String prodCount, String tyUid, String extraParam, SDKCallBack.Pay pay) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "charge_check_user_1");
        pay(productId, productName, prodCount, PayEventData.ProductType.CHARGE_DIRECT, tyUid, -1, extraParam, pay, extra);
    }

    @Override
    public void pay(String productId, String productName, String prodCount, String tyUid, int gameId, String extraParam, SDKCallBack.Pay pay) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "charge_check_user_2");
        pay(productId, productName, prodCount, PayEventData.ProductType.CHARGE_DIRECT, tyUid, gameId, extraParam, pay, extra);
    }

    /**
     * Logs in with the saved token of the last account when there is one, else as a guest.
     */
    @Override
    public void login(SDKCallBack.Login listener) {
        String token = LocalDataManager.getIns().getLastToken();
        if (!TextUtils.isEmpty(token)) {
            loginByToken(token, listener);
        } else {
            loginByType("tyGuest", listener);
        }
    }

    @Override
    public void login(boolean singleEnable, SDKCallBack.Login loginListener) {
        login(loginListener);
    }

    @Override
    public void switchAccount(SDKCallBack.Login loginListener) {
        logout();
        login(loginListener);
    }

    @Override
    public void switchAccount(String sdkName, SDKCallBack.Login loginListener) {
        logout();
        loginByType(sdkName, loginListener);
    }

    /**
     * Logs in with the account saved on this device; 1 when none is saved.
     */
    @Override
    public void showLocalAccount(SDKCallBack.Login listener) {
        String token = LocalDataManager.getIns().getLastToken();
        if (TextUtils.isEmpty(token)) {
            listener.callback(1, "no local account");
            return;
        }
        loginByToken(token, listener);
    }
}
