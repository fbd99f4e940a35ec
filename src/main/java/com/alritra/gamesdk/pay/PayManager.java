package com.alritra.gamesdk.pay;

import android.app.Activity;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.PayType;

/**
 * Orders, consume and charge. (Placeholder: the pay issue gives it its behaviour.)
 */
public class PayManager {
    private static final PayManager ins = new PayManager();

    public static PayManager getIns() {
        return ins;
    }

    public void charge(PayEventData.PayReq payReq, SDKCallBack.Base1 callback) {
    }

    public void thirdSDKPay(PayEventData.PayData payData, PayType payType) {
    }

    public void onResume(Activity act) {
    }
}
