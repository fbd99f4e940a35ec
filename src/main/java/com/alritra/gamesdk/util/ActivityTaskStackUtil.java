package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * Follows the application's activities and records the one on top, with its extras, in
 * SDKWrapper, from where SDKAPI's recoverState relaunches it.
 */
public class ActivityTaskStackUtil {
    private static boolean registered;

    public static synchronized void init(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Bundle extras = activity.getIntent() != null ? activity.getIntent().getExtras() : null;
                SDKWrapper.getInstance().setTopAct(activity.getClass().getName(), extras);
            }

            @Override
            public void onActivityPaused(Activity activity) {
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
