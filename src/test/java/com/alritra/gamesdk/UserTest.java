/*
 * Tests the SDK's user-facing calls with no third SDK configured. It covers profile info, avatar
 * and life-picture uploads, user reports, the service web page, the float window, exit, location,
 * device identifiers, push and permission checks, the DNS-over-HTTPS fallback and the server
 * language. setUp starts a fresh SdkServer and the SDK with empty meta-data. tearDown switches DoH
 * off and clears the HttpDns ips, because those are set through static SDKAPI methods. Got stores
 * the single answer from whichever callback interface a call takes, as a code and a message, and
 * Actions records user-action callbacks in the order they arrive.
 */
package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.AlritraCallback;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.model.GameUserInfoParam;
import com.alritra.gamesdk.model.ServerLangEnum;
import com.alritra.gamesdk.util.CUserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * A new server per test, stopped in tearDown.
     */
    private SdkServer server;
    /**
     * The activity passed to init; the exit test checks that the SDK holds this same activity.
     */
    private Activity act;

    /**
     * One callback's result, in whichever form the job answers.
     */
    private static final class Got implements AlriTra.UserInfoCallback, CUserInfo.IUploadHeadOb,
            AlriTra.ReportUserListener, AlritraCallback, AlriTra.thirdExtendCallback, SDKCallBack.Base1,
            SDKCallBack.FingerPointInfo, SDKCallBack.LiveDetectInfo, SDKCallBack.Cpp, SDKCallBack.Extend,
            SDKCallBack<String> {
        /**
         * Stays null until any callback fires. await polls it, and the push test relies on it
         * still being null while an answer is pending.
         */
        Integer code;
        String msg;

        /**
         * msg is written before code, the field that await polls.
         */
        public void callback(int code, String msg) {
            this.msg = msg;
            this.code = code;
        }

        public void call(int code, String data, String msg) {
            // On code 0 the data becomes msg, otherwise the error text does, so msg always holds
            // the payload on success and the reason on failure.
            callback(code, code == 0 ? data : msg);
        }

        public void onSuccess(int code, String msg) {
            callback(code, msg);
        }

        public void onFailure(int code, String msg) {
            callback(code, msg);
        }

        public void onUploadSucc(String msg) {
            // onUploadSucc carries no code, so it is recorded as 0.
            callback(0, msg);
        }

        public void onUploadFail(int code, String msg) {
            callback(code, msg);
        }

        public void onReportSuccess(int code, String msg) {
            callback(code, msg);
        }

        public void onReportFail(int code, String msg) {
            callback(code, msg);
        }

        public void onComplete(int code, String msg) {
            callback(code, msg);
        }

        public void onSucc(int code, String msg) {
            callback(code, msg);
        }

        public void onFail(int code, String msg) {
            callback(code, msg);
        }

        /**
         * Returns this so a call can wait and read in one expression.
         */
        Got await() {
            TestEnv.await(() -> code != null);
            return this;
        }
    }

    /**
     * Records the user actions the game hears, by name.
     */
    private static final class Actions implements AlriTra.UserActionCallback {
        /**
         * Kept in arrival order. The tests compare exact lists, so an extra or reordered action
         * fails them.
         */
        final List<String> heard = new ArrayList<>();

        public void onClickExit() {
            heard.add("exit");
        }

        public void onOpenServiceView() {
            heard.add("service");
        }

        public void onEnterThirdAPK() {
            heard.add("enter");
        }

        public void onExitThirdAPK() {
            heard.add("leave");
        }

        public void onWeiXinCallback(int errcode) {
            heard.add("wx");
        }

        public void bindMobileSuccess() {
            heard.add("bind");
        }

        public void onCloseMusic() {
            heard.add("music");
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new SdkServer(0).start();
        // Empty meta-data means no third SDK is configured, which is what the last test's "no
        // third sdk" answer depends on.
        TestEnv.setMetaData(new HashMap<>());
        act = TestEnv.start(server);
    }

    @After
    public void tearDown() {
        // Resets the DoH settings changed in the DoH test.
        SDKAPI.enableDoh(false);
        SDKAPI.setHttpDnsIps(null);
        server.stop();
    }

    @Test
    public void userInfoAvatarsLifePicAndReport() throws Exception {
        String uid = TestEnv.guestLogin();
        assertEquals(uid, AlriTra.getUid());
        // The auth code the SDK returns matches the one the server stored for this guest.
        assertEquals(server.users.get(uid).authCode, AlriTra.getAuthCode());

        Got set = new Got();
        // The first argument comes back as nickName and the fifth as contactTel.
        AlriTra.setPlatformUserInfo("Neo", "Thomas", "Zion", "42", "555", "m", set);
        assertEquals(0, (int) set.await().code);
        Got got = new Got();
        AlriTra.getPlatformUserInfo(got);
        JSONObject info = new JSONObject(got.await().msg);
        assertEquals("Neo", info.getString("nickName"));
        assertEquals("555", info.getString("contactTel"));
        assertEquals(uid, info.getString("userId"));

        File png = File.createTempFile("head", ".png");
        // A short header with no image data, which the upload accepts; the returned head keeps the
        // .png suffix.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        Got head = new Got();
        AlriTra.uploadHead(png.getPath(), 0, head);
        assertEquals(0, (int) head.await().code);
        assertTrue(new JSONObject(head.msg).getString("head").endsWith(".png"));
        Got absent = new Got();
        // A missing file answers code 1.
        AlriTra.uploadHead(png.getPath() + ".gone", 0, absent);
        assertEquals(1, (int) absent.await().code);
        File text = File.createTempFile("head", ".txt");
        Files.write(text.toPath(), "not an image".getBytes());
        Got notImage = new Got();
        // A non-image file is rejected with the message "not an image".
        AlriTra.uploadHead(text.getPath(), 0, notImage);
        assertEquals("not an image", notImage.await().msg);
        Got preset = new Got();
        // Method 1 takes a preset id instead of a path and answers "preset/7".
        AlriTra.uploadHead("7", 1, preset);
        assertEquals("preset/7", new JSONObject(preset.await().msg).getString("head"));
        Got other = new Got();
        AlriTra.uploadHead("7", 2, other);
        // Method 2 is checked without await, so this rejection is delivered before uploadHead
        // returns.
        assertEquals(-1, (int) other.code);
        assertEquals("Unsupported avatar upload method", other.msg);

        Got life = new Got();
        AlriTra.uploadLifePic(png.getPath(), life);
        assertEquals(0, (int) life.await().code);
        // The life-picture path that comes back is the same value the server stored under lifePic.
        assertEquals(new JSONObject(life.msg).getString("lifePic"), server.users.get(uid).info.get("lifePic"));

        Got report = new Got();
        // Reporting the logged-in user's own uid answers 1, and an unknown uid answers -1.
        AlriTra.reportUser(uid, "cheat", report);
        assertEquals(1, (int) report.await().code);
        Got unknown = new Got();
        AlriTra.reportUser("nobody", "cheat", unknown);
        assertEquals(-1, (int) unknown.await().code);

        // After logout the profile call fails with "not logged in".
        SDKAPI.getIns().logout();
        Got loggedOut = new Got();
        AlriTra.getPlatformUserInfo(loggedOut);
        assertEquals("not logged in", loggedOut.await().msg);
    }

    @Test
    public void servicePageOpensWithUserActionsAndCloseCallsOnBack() {
        Actions actions = new Actions();
        AlriTra.setUserActionCallback(actions);
        final List<String> back = new ArrayList<>();
        // The back callback is held until the dialog closes.
        AlriTra.showDdzForum("https://service.example/faq", () -> back.add("back"));

        Dialog dialog = AlriTra.getCurrentDialog();
        assertSame(ShadowDialog.getLatestDialog(), dialog);
        assertTrue(dialog.isShowing());
        // The WebView is the first child of the dialog's content view.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://service.example/faq", shadowOf(web).getLastLoadedUrl());
        // Opening the page fires the service action and then the music action, in that order.
        assertEquals(List.of("service", "music"), actions.heard);
        assertTrue(back.isEmpty());

        dialog.dismiss();
        // The back callback is delivered through the main looper, so it only shows up after idle.
        TestEnv.idle();
        assertEquals(List.of("back"), back);
        assertNull(AlriTra.getCurrentDialog());
    }

    @Test
    public void exitWithoutChannelReachesOnClickExitAndFinalExitFinishes() {
        Actions actions = new Actions();
        AlriTra.setUserActionCallback(actions);
        // With the googleplay channel, onExit reaches onClickExit.
        AlriTra.onExit("googleplay");
        assertEquals(List.of("exit"), actions.heard);
        final int[] exit = {-9};
        // Answered with 0 before exit returns, since it is read without waiting.
        SDKAPI.getIns().exit(code -> exit[0] = code);
        assertEquals(0, exit[0]);

        assertSame(act, AlriTra.getAct());
        // finalExit finishes the same activity the SDK holds as current.
        SDKAPI.getIns().finalExit("googleplay");
        assertTrue(act.isFinishing());
    }

    @Test
    public void reportLBSAnswersTheLastKnownLocationOrFails() throws Exception {
        Got none = new Got();
        // Without location permission the call answers 1 at once.
        AlriTra.reportLBS(none);
        assertEquals(1, (int) none.code);

        Context app = RuntimeEnvironment.getApplication();
        // Grants the permission and feeds a GPS fix. The next call answers 0 at once, with that
        // fix's latitude and longitude as JSON.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.75);
        location.setLongitude(37.62);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Got got = new Got();
        AlriTra.reportLBS(got);
        assertEquals(0, (int) got.code);
        JSONObject json = new JSONObject(got.msg);
        assertEquals(55.75, json.getDouble("latitude"), 1e-9);
        assertEquals(37.62, json.getDouble("longitude"), 1e-9);
    }

    @Test
    public void floatWindowShowsAndHidesOnTheCurrentActivity() {
        ViewGroup content = act.findViewById(android.R.id.content);
        int before = content.getChildCount();
        AlriTra.OpenFloatCrossWnd();
        // A second open adds no extra view, so the child count rises by exactly one.
        AlriTra.OpenFloatCrossWnd();
        assertEquals(before + 1, content.getChildCount());
        AlriTra.HideFloatCrossWnd();
        assertEquals(before, content.getChildCount());
        // showFloatWin and hideFloatWin add and remove the window the same way.
        SDKAPI.getIns().showFloatWin();
        assertEquals(before + 1, content.getChildCount());
        SDKAPI.getIns().hideFloatWin();
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void deviceIdFingerPointDeviceInfoAndLiveDetect() throws Exception {
        Got first = new Got();
        SDKAPI.getIns().getDeviceId(first);
        final String[] second = new String[1];
        // Casting the lambda selects the DeviceInfo overload. Both overloads must return the same
        // non-empty id.
        SDKAPI.getIns().getDeviceId((SDKCallBack.DeviceInfo) (code, msg) -> second[0] = msg);
        assertFalse(first.msg.isEmpty());
        assertEquals(first.msg, second[0]);

        Got finger = new Got();
        SDKAPI.getIns().getFingerPointInfo(finger);
        JSONObject point = new JSONObject(finger.msg);
        assertEquals(first.msg, point.getString("fingerId"));
        assertTrue(point.has("model"));

        // Put entries are merged into getDeviceInfo, alongside the deviceId.
        SDKAPI.getIns().putDeviceInfo(Collections.singletonMap("channel", "store9"));
        Map<String, String> deviceInfo = SDKAPI.getIns().getDeviceInfo();
        assertEquals("store9", deviceInfo.get("channel"));
        assertEquals(first.msg, deviceInfo.get("deviceId"));

        Got live = new Got();
        // Live detection passes with a token. With null data it answers 1 and "missing token".
        SDKAPI.getIns().getLiveDetectInfo(live, new JSONObject().put("token", "t1").put("deviceId", first.msg));
        assertEquals(0, (int) live.await().code);
        assertTrue(new JSONObject(live.msg).getBoolean("passed"));
        Got noToken = new Got();
        SDKAPI.getIns().getLiveDetectInfo(noToken, null);
        assertEquals(1, (int) noToken.await().code);
        assertEquals("missing token", noToken.msg);
    }

    @Test
    public void pushCheckPermissionsAndFcmToken() {
        Got on = new Got();
        // With notifications enabled, the answer is "true" at once.
        SDKAPI.getIns().checkPushPre(on);
        assertEquals("true", on.msg);
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        Got off = new Got();
        SDKAPI.getIns().checkPushPre(off);
        // With notifications disabled there is no answer yet; instead the app notification
        // settings screen is opened.
        assertNull(off.code);
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        shadowOf(nm).setNotificationsEnabled(true);
        // Once notifications are enabled again, onResume delivers the pending answer: code 0,
        // "true".
        AlriTra.onResume(TestEnv.CLIENT_ID);
        assertEquals(0, (int) off.code);
        assertEquals("true", off.msg);

        String[] camera = {Manifest.permission.CAMERA};
        // A missing permission returns false and requests it with code 98. After the grant, the
        // check returns true.
        assertFalse(SDKAPI.getIns().checkPermissions(act, camera, null));
        assertEquals(98, shadowOf(act).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(SDKAPI.getIns().checkPermissions(act, camera, null));

        Got token = new Got();
        SDKAPI.getIns().registerFcmListener(token);
        assertEquals(0, (int) token.await().code);
        Got again = new Got();
        // A second registration answers with the same token as the first.
        SDKAPI.getIns().registerFcmListener(again);
        assertEquals(token.msg, again.await().msg);
    }

    @Test
    public void dohFallbackPoolStandsForAnUnresolvableServerHost() {
        // Re-inits against a host under the reserved .invalid domain, which never resolves, on the
        // live server's port, so the request fails with 1.
        AlriTra.init(act, TestEnv.APP_ID, TestEnv.CLIENT_ID, "http://sdk.invalid:" + server.port(), null);
        JSONObject data = new JSONObject(Collections.singletonMap("token", "t"));
        Got off = new Got();
        SDKAPI.getIns().getLiveDetectInfo(off, data);
        assertEquals(1, (int) off.await().code);

        SDKAPI.enableDoh(true);
        // With DoH on, the host is resolved through the given ip list. The loopback address
        // reaches the local server on that port, so the same request answers 0.
        SDKAPI.setHttpDnsIps(new String[]{"127.0.0.1"});
        Got on = new Got();
        SDKAPI.getIns().getLiveDetectInfo(on, data);
        assertEquals(0, (int) on.await().code);
    }

    @Test
    public void serverLanguageGameInfoAndExtendsWithoutChannel() throws Exception {
        SDKAPI.getIns().setServerLanguage(ServerLangEnum.RU);
        assertEquals(ServerLangEnum.RU, SDKAPI.getIns().getCurrentServerLanguage());
        // The route replaces the live_detect answer so that it echoes the request's lang field; RU
        // is sent as "ru". EN is restored afterwards.
        server.route("device/live_detect", (form, result) -> result.addProperty("lang", form.get("lang")));
        Got lang = new Got();
        SDKAPI.getIns().getLiveDetectInfo(lang, null);
        assertEquals("ru", new JSONObject(lang.await().msg).getString("lang"));
        SDKAPI.getIns().setServerLanguage(ServerLangEnum.EN);

        GameUserInfoParam game = new GameUserInfoParam();
        game.gameId = "g77";
        SDKAPI.getIns().setGameUserInfo(game);
        // The gameId set here is read back through SDKWrapper, and a null parameter is accepted
        // afterwards.
        assertEquals("g77", SDKWrapper.getInstance().getGameId());
        SDKAPI.getIns().setGameUserInfo(null);

        Got event = new Got();
        SDKAPI.getIns().reportEvent("{\"name\":\"level_up\"}", event);
        // reportEvent answers 1 synchronously. thirdExtend, with no third SDK configured, answers
        // "no third sdk".
        assertEquals(1, (int) event.code);
        Got extend = new Got();
        AlriTra.thirdExtend("{\"action\":\"x\"}", extend);
        assertEquals("no third sdk", extend.msg);
    }
}
