package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alritra.gamecenter.android.third.HwGooglePlay;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The game's official pay page: whether the server opens it for the Play store's country
 * (pay/official/config), and opening it in the browser. The user action is 2 when the page opens,
 * then 3 when the game resumes.
 */
public class TYOfficialPayment {
    private static boolean sPageOpen;

    static {
        EventBus.subscribe("ACTIVITY_RESUME", new EventHandler<Activity>() {
            @Override
            public void call(Activity data) {
                if (sPageOpen) {
                    sPageOpen = false;
                    userAction(3);
                }
            }
        });
    }

    private final HwGooglePlay googlePlay;

    public TYOfficialPayment(HwGooglePlay googlePlay) {
        this.googlePlay = googlePlay;
    }

    private static void userAction(int action) {
        SDKCallBack.UserAction callback = SDKCallBacks.getIns().getUserAction();
        if (callback != null) {
            callback.callback(action);
        }
    }

    /**
     * Answers the config for the country (data), else 1 with the error.
     */
    private void requestConfig(HashMap<String, String> params, SDKCallBack<JSONObject> callback) {
        googlePlay.getCountryCode((code, country) -> {
            if (code != 0) {
                callback.call(code, null, country);
                return;
            }
            HashMap<String, String> form = params == null ? new HashMap<>() : new HashMap<>(params);
            form.put("country", country);
            DataManager.getInstance().request("pay/official/config", form, callback);
        });
    }

    /**
     * Answers 0 with "true" or "false", else 1 with the error.
     */
    public void requestServerCountryConfig(SDKCallBack.Extend callback) {
        requestConfig(null, (code, data, msg) ->
                callback.callback(code, code == 0 ? String.valueOf(data.optBoolean("open")) : msg));
    }

    /**
     * Opens the page the server names and answers 0 with its address; 1 when the page is not
     * open for the country or the request failed.
     */
    public void openOfficialPage(HashMap<String, String> map, SDKCallBack.Base1 callback, Activity activity) {
        requestConfig(map, (code, data, msg) -> {
            if (code != 0 || !data.optBoolean("open")) {
                callback.callback(1, code != 0 ? msg : "official payment is not open");
                return;
            }
            String url = data.optString("url");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            sPageOpen = true;
            userAction(2);
            callback.callback(0, url);
        });
    }
}
