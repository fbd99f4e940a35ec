package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * Follows the application's activities and records the one left on top of the game's activity,
 * with its extras, in SDKWrapper, from where SDKAPI's recoverState relaunches it. The game's
 * activity itself, and an activity the user finishes, leave nothing recorded.
 */
public class ActivityTaskStackUtil {
    private static Application registered;

    public static synchronized void init(Application application) {
        if (registered == application) {
            return;
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == SDKWrapper.getInstance().getAct()) {
                    SDKWrapper.getInstance().setTopAct(null, null);
                    return;
                }
                Bundle extras = activity.getIntent() != null ? activity.getIntent().getExtras() : null;
                SDKWrapper.getInstance().setTopAct(activity.getClass().getName(), extras);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity.isFinishing()) {
                    SDKWrapper.getInstance().setTopAct(null, null);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
