/*
 * Shared helpers that let the Robolectric tests act as the game. They write manifest meta-data
 * into the shadow package manager, build a resumed activity, start the SDK against an SdkServer,
 * and run guest login and payment through the public AlriTra calls. SDK answers are delivered on
 * the main looper, so await idles that looper and polls a condition. guestLogin and pay store
 * their listener's answer in a one-slot array and wait until it is set. tracked searches the
 * events recorded by GASDKMnanger's GASDK.
 */
package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.TYLoginListener;
import com.barton.log.GASDK;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.SdkServer;

/**
 * Plays the game's part in tests: the manifest meta-data, the stand-in server, the activity, and
 * waiting for results that arrive on the main looper.
 */
public final class TestEnv {
    public static final int APP_ID = 9;
    /**
     * The default client id, used by start; RustoreTest passes its own id instead.
     */
    public static final String CLIENT_ID = "Android_1.0_tyGuest.googleplay.0-hall9.alritra.demo";

    private TestEnv() {
    }

    /**
     * Replaces the whole metaData bundle, so keys from an earlier call are lost, and an empty map
     * clears them all. Call it before the SDK starts.
     */
    public static void setMetaData(Map<String, String> values) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> kv : values.entrySet()) {
            bundle.putString(kv.getKey(), kv.getValue());
        }
        // Editing the package info held by the shadow package manager means later meta-data
        // lookups through the package manager see this bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = bundle;
    }

    public static Activity activity() {
        // setup() drives the activity through create, start and resume, so the activity returned
        // is already resumed.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts the SDK as a game does: onApplicationCreate, then init with the activity.
     */
    public static Activity start(SdkServer server) {
        // onApplicationCreate runs before init, the same order that a game's Application and first
        // Activity give.
        AlriTra.onApplicationCreate(CLIENT_ID, RuntimeEnvironment.getApplication());
        Activity act = activity();
        AlriTra.init(act, APP_ID, CLIENT_ID, server.url(), null);
        idle();
        return act;
    }

    public static void idle() {
        // Runs the tasks already queued on the main looper. It does not wait for background
        // threads, which is why await loops.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, failing after ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        // A wall-clock deadline of ten seconds from now.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check delivers any callbacks posted since the last pass. The 10
            // ms sleep then gives background threads time to post more.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true by
            // the last pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure, so callers need no throws clause.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in as a guest through AlriTra.guestLogin, as a game does; the user id.
     */
    public static String guestLogin() {
        // Each listener method writes a different text, so when the assertion below fails, its
        // message shows which path ran: failure code and message, extend, or back.
        final String[] result = new String[1];
        AlriTra.guestLogin(new TYLoginListener() {
            public void onSuccess(int code, String msg) {
                result[0] = "0";
            }

            public void onFailure(int code, String msg) {
                result[0] = code + " " + msg;
            }

            public void onExtend(int code, String msg) {
                result[0] = "extend " + code;
            }

            public void onBack() {
                result[0] = "back";
            }
        });
        await(() -> result[0] != null);
        // onExtend and onBack also end the wait, but they fail here.
        assertEquals("0", result[0]);
        return SDKWrapper.getInstance().getUid();
    }

    /**
     * Pays for the product through AlriTra.pay, as a game does; "success", "fail" or "cancel".
     */
    public static String pay(String prodId) {
        String[] result = new String[1];
        // The product id is also passed as the name, with an empty third argument. Only onSuccess,
        // onFail and onCancel end the wait; the in-process, initiated and complete callbacks are
        // ignored.
        AlriTra.pay(prodId, prodId, "", new AlriTra.PurchaseListener() {
            public void onPayInProcess(String orderId) {
            }

            public void onPayInitiated(String orderId) {
            }

            public void onComplete(int resultCode, String orderId) {
            }

            public void onSuccess(String orderId) {
                result[0] = "success";
            }

            public void onFail(String orderId) {
                result[0] = "fail";
            }

            public void onCancel(String orderId) {
                result[0] = "cancel";
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    public static boolean tracked(String name) {
        // A linear scan that returns true if any recorded event has this name.
        for (GASDK.Event event : GASDKMnanger.getGASDK().getEvents()) {
            if (event.name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
