/*
 * Subscribes to five EventBus topics when its singleton is built and routes them to the SDKs that
 * ThirdSDKManager created. init runs each SDK's init on the main thread and relies on
 * ThirdSDKManager.init having filled the list. Extend commands go to every SDK, and an exit goes
 * to the SDK named in the event. The final exit destroys the SDKs and then finishes the activity.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alritra.gamecenter.android.thirdSDK.BaseThirdSDK;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.gameutil.GameUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.util.List;

/**
 * Inits the third SDKs with the current activity, once per activity, and hands them the events
 * they serve: extend commands and exits; also shows and hides the float window.
 */
public class ThirdSDKWrapper {
    private static final ThirdSDKWrapper ins = new ThirdSDKWrapper();
    /**
     * The activity last used for init, compared by identity; only read and written inside the task
     * posted to the main thread.
     */
    private Activity initedAct;

    private ThirdSDKWrapper() {
        EventBus.subscribe("THIRD_EXTEND_INTERFACE", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login data) {
                command(data);
            }
        });
        EventBus.subscribe("THIRD_SDK_EXIT", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login data) {
                exit(data);
            }
        });
        EventBus.subscribe("THIRD_SDK_EXIT_FINALLY", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login data) {
                finalExit();
            }
        });
        EventBus.subscribe("VIEW_FLOAT_WIN_SHOW", data -> GameUtil.getIns().showFloatWin());
        EventBus.subscribe("VIEW_FLOAT_WIN_HIDE", data -> GameUtil.getIns().hideFloatWin());
    }

    public static ThirdSDKWrapper get() {
        return ins;
    }

    /**
     * Posted to the main looper, so that it runs after SDKAPI.init has set the server.
     */
    public void init() {
        final Activity act = SDKWrapper.getInstance().getAct();
        new Handler(Looper.getMainLooper()).post(() -> {
            // The same activity again does nothing. A different activity, e.g. a recreated one,
            // inits every SDK again.
            if (act == null || act == initedAct) {
                return;
            }
            initedAct = act;
            for (BaseThirdSDK sdk : ThirdSDKManager.getIns().getThirdSDKs()) {
                SDKLog.i("init third sdk " + sdk.getName());
                sdk.init(act);
            }
        });
    }

    private void command(LoginEventData.Login data) {
        List<BaseThirdSDK> sdks = ThirdSDKManager.getIns().getThirdSDKs();
        if (sdks.isEmpty()) {
            if (data.extend != null) {
                data.extend.callback(1, "no third sdk");
            }
            return;
        }
        // Broadcast to every SDK with the same JSON and callback, not routed by action.
        for (BaseThirdSDK sdk : sdks) {
            sdk.command(data.thirdExtendInfo, data.extend);
        }
    }

    private void exit(LoginEventData.Login data) {
        // String.valueOf makes a null sdkName "null", which matches no SDK and leads to the
        // default answer below.
        BaseThirdSDK sdk = ThirdSDKManager.getIns().getSDK(String.valueOf(data.sdkName));
        // An SDK that returns true owns the exit callback; otherwise 0 is answered here.
        if (sdk != null && sdk.exit(data.exit)) {
            return;
        }
        if (data.exit != null) {
            data.exit.callback(0);
        }
    }

    private void finalExit() {
        // SDKs are told of destruction before the activity is finished.
        ThirdSDKManager.getIns().onDestory();
        Activity act = SDKWrapper.getInstance().getAct();
        if (act != null) {
            act.finish();
        }
    }
}
