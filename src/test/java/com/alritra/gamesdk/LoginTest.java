/*
 * Runs the login flows end to end against an SdkServer: guest, token, SMS code, email, sns info,
 * WeChat authorize, device checks and error answers. setUp starts a new server and calls
 * TestEnv.start with empty metadata. Each test then drives SDKAPI or AlriTra calls whose callbacks
 * land in a Got, which run() waits on until a code arrives. Verification codes are read back from
 * the server with sentCode. lastTrackId compares tracking events to check that a flow's start and
 * end share one sdk_login_track_id.
 */
package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.TYLoginListener;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.barton.log.GASDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private SdkServer server;

    /**
     * One callback's result, in whichever form the job answers.
     */
    private static final class Got implements TYLoginListener, SDKCallBack.Login, SDKCallBack.Base1,
            SDKCallBack<JSONObject>, SDKCallBack.GetLastLoginTypeByFingerId {
        /**
         * Integer rather than int, so null means no answer yet; await polls until it is set.
         */
        Integer code;
        String msg;

        /**
         * msg is written before code, so once await sees a code the message is already set.
         */
        public void callback(int code, String msg) {
            this.msg = msg;
            this.code = code;
        }

        public void call(int code, JSONObject data, String msg) {
            // On success the data becomes its JSON text in msg so json() can parse it; on failure
            // the message is kept instead.
            callback(code, code == 0 ? data.toString() : msg);
        }

        /**
         * onSuccess and onFailure fold their codes into 0 and 1, the values the tests compare
         * against; the original code is dropped.
         */
        public void onSuccess(int code, String msg) {
            callback(0, msg);
        }

        public void onFailure(int code, String msg) {
            callback(1, msg);
        }

        public void onExtend(int code, String msg) {
            callback(code, msg);
        }

        /**
         * Back maps to -1 with no message.
         */
        public void onBack() {
            callback(-1, null);
        }

        /**
         * Blocks until any callback has set code, then returns this so a result can be read in one
         * expression.
         */
        Got await() {
            TestEnv.await(() -> code != null);
            return this;
        }

        /**
         * Parses msg as JSON, so it throws on a plain failure text such as "wrong password".
         */
        JSONObject json() throws Exception {
            return new JSONObject(msg);
        }
    }

    /**
     * The user actions and Weixin codes the game hears.
     */
    private static final class Actions implements AlriTra.UserActionCallback {
        /**
         * Only Weixin codes, stored as "wx" plus errcode, and a successful mobile bind are
         * recorded; the other actions do nothing.
         */
        final List<String> heard = new ArrayList<>();

        public void onClickExit() {
        }

        public void onOpenServiceView() {
        }

        public void onEnterThirdAPK() {
        }

        public void onExitThirdAPK() {
        }

        public void onWeiXinCallback(int errcode) {
            heard.add("wx" + errcode);
        }

        public void bindMobileSuccess() {
            heard.add("bindMobile");
        }

        public void onCloseMusic() {
        }
    }

    /**
     * The job has to hand the Got it receives to the call under test; run then waits for the
     * answer. A Got holds a single answer, so a later callback would overwrite it.
     */
    private static Got run(Consumer<Got> job) {
        Got got = new Got();
        job.accept(got);
        return got.await();
    }

    @Before
    public void setUp() throws Exception {
        server = new SdkServer(0).start();
        TestEnv.setMetaData(new HashMap<>());
        // Every test starts with the SDK already started against this server.
        TestEnv.start(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the track id of the last event with this name, or null when there is none. optString
     * gives "" when the event lacks the key.
     */
    private static String lastTrackId(String event) {
        String id = null;
        for (GASDK.Event e : GASDKMnanger.getGASDK().getEvents()) {
            if (e.name.equals(event)) {
                id = e.params.optString("sdk_login_track_id");
            }
        }
        return id;
    }

    @Test
    public void guestLoginThenAutoLoginByTokenLogoutAndSwitch() {
        final List<LoginInfo> published = new ArrayList<>();
        // The cast fixes the handler's type so the method reference can add LoginInfo values.
        EventBus.subscribe("LOGIN_SUCCESS_DATA", (EventHandler<LoginInfo>) published::add);
        String uid = TestEnv.guestLogin();
        assertFalse(uid.isEmpty());
        assertFalse(AlriTra.getAuthCode().isEmpty());
        // The most recently published login data belongs to the guest just created and is marked
        // new.
        assertEquals(uid, published.get(published.size() - 1).userId);
        assertTrue(published.get(published.size() - 1).isNew);

        // The stored user is blanked before autoLogin; the test then expects a login/token request
        // and the same uid back.
        SDKWrapper.getInstance().setUser("", "", "");
        Got auto = new Got();
        AlriTra.autoLogin(auto);
        assertEquals(0, (int) auto.await().code);
        assertEquals(uid, AlriTra.getUid());
        assertTrue(server.requests().contains("login/token"));
        // The token login's start event and the success event are expected to carry the same track
        // id.
        assertEquals(lastTrackId("sdk_c_login_by_token_start"), lastTrackId("sdk_c_login_succ"));

        SDKAPI.getIns().logout();
        assertEquals("", AlriTra.getUid());
        Got switched = new Got();
        // After logout the uid reads empty, and switching to tyGuest is expected to bring back the
        // same account.
        AlriTra.switchAccount("tyGuest", switched);
        assertEquals(0, (int) switched.await().code);
        assertEquals(uid, AlriTra.getUid());
    }

    @Test
    public void smsCodeLoginBindPasswordChangeAndExchange() throws Exception {
        SDKAPI api = SDKAPI.getIns();
        String m = "13800000001";
        String uid = TestEnv.guestLogin();
        Actions actions = new Actions();
        AlriTra.setUserActionCallback(actions);
        // Binding takes two steps: request a code for the number, then bind with the code the
        // server recorded as sent.
        assertEquals(0, (int) run(g -> api.requestBindVerifyCode(m, uid, g)).code);
        assertEquals(0, (int) run(g -> api.bindByVerifyCode(m, server.sentCode(m), g)).code);
        assertEquals(List.of("bindMobile"), actions.heard);
        JSONObject check = run(g -> api.checkUserIsBindMobile(m, g)).json();
        assertTrue(check.getBoolean("bound"));
        assertEquals(uid, check.getString("userId"));

        run(g -> api.requestLoginVerifyCode(m, g));
        // Picks a code sure to differ from the one sent: "000000", or "1" if "000000" happens to
        // be the real code.
        Got wrong = run(g -> api.loginByVerifyCode(m, "000000".equals(server.sentCode(m)) ? "1" : "000000", g));
        assertEquals(1, (int) wrong.code);
        assertEquals("wrong verify code", wrong.msg);
        // The user is blanked so that the uid checked next can only come from this login.
        SDKWrapper.getInstance().setUser("", "", "");
        assertEquals(0, (int) run(g -> api.loginByVerifyCode(m, server.sentCode(m), g)).code);
        assertEquals(uid, AlriTra.getUid());

        // Two changes in a row, each with a fresh code; afterwards only the last password, md5b,
        // logs in, and md5a gets "wrong password".
        for (String pwd : new String[]{"md5a", "md5b"}) {
            run(g -> api.requestSmsVerifyCode(m, "4", g));
            assertEquals(0, (int) run(g -> api.changePwdByPhoneCode(m, server.sentCode(m), pwd, g)).code);
        }
        assertEquals(0, (int) run(g -> api.loginByPwd(m, "md5b", g)).code);
        Got old = run(g -> api.loginByPwd(m, "md5a", g));
        assertEquals(1, (int) old.code);
        assertEquals("wrong password", old.msg);

        String m2 = "13800000002";
        run(g -> api.getV6VerfyCode(m2, "3", g));
        // exchangeMobile moves the binding from m to m2: m2 then reports the uid and m reads as
        // unbound.
        assertEquals(0, (int) run(g -> api.exchangeMobile(m2, server.sentCode(m2), "md5b", uid, "", g)).code);
        assertEquals(uid, run(g -> api.checkUserIsBindMobile(m2, g)).json().getString("userId"));
        assertFalse(run(g -> api.checkUserIsBindMobile(m, g)).json().getBoolean("bound"));
    }

    @Test
    public void emailCodeLoginBindPasswordChange() throws Exception {
        SDKAPI api = SDKAPI.getIns();
        String e = "player@example.com";
        String uid = TestEnv.guestLogin();
        String token = SDKWrapper.getInstance().getToken();
        // A fresh guest has no email; both the check and the bind take the uid and its token.
        assertFalse(run(g -> api.checkUserIsBindEmail(uid, token, g)).json().getBoolean("bound"));
        run(g -> api.requestEmailVerifyCode(e, 3, g));
        assertEquals(0, (int) run(g -> api.bindByEmailVerifyCode(e, server.sentCode(e), uid, token, g)).code);
        assertEquals(e, run(g -> api.checkUserIsBindEmail(uid, token, g)).json().getString("email"));

        run(g -> api.requestEmailVerifyCode(e, 2, g));
        SDKWrapper.getInstance().setUser("", "", "");
        assertEquals(0, (int) run(g -> api.loginByEmailVerifyCode(e, server.sentCode(e), g)).code);
        assertEquals(uid, AlriTra.getUid());
        // After the login the server is expected to hold no code for e, so a used code cannot be
        // replayed.
        assertNull(server.sentCode(e));

        run(g -> api.requestEmailVerifyCode(e, 4, g));
        assertEquals(0, (int) run(g -> api.changePwdByEmailCode(e, server.sentCode(e), "md5e", g)).code);
        assertEquals(0, (int) run(g -> api.loginByEmailPwd(e, "md5e", g)).code);
        assertEquals("wrong password", run(g -> api.loginByEmailPwd(e, "md5x", g)).msg);
    }

    @Test
    public void snsInfoLoginCheckBindAndUnbind() throws Exception {
        SDKAPI api = SDKAPI.getIns();
        final SnsInfo[] got = new SnsInfo[1];
        // got[0] is read right after the call with no wait, so the test relies on getSnsInfo
        // answering before it returns.
        api.getSnsInfo("tyGuest", (code, info, msg) -> got[0] = info);
        SnsInfo info = got[0];
        assertEquals("tyGuest", info.type);
        // The sns info carries the track id of its start event in ids, and the later login success
        // is expected to reuse it.
        assertEquals(lastTrackId("sdk_c_get_channel_info_start"), info.ids.get("sdk_login_track_id"));
        assertFalse(new JSONObject(run(g -> api.checkSnsInfo(info, g)).msg).getBoolean("bound"));

        assertEquals(0, (int) run(g -> api.loginBySnsInfo(info, g)).code);
        assertEquals(info.ids.get("sdk_login_track_id"), lastTrackId("sdk_c_login_succ"));
        assertEquals(AlriTra.getUid(), run(g -> api.checkSnsInfo(info, g)).json().getString("userId"));
        assertEquals(0, (int) run(g -> api.unbindBySnsId(info, AlriTra.getUid(), g)).code);
        assertFalse(run(g -> api.checkSnsInfo(info, g)).json().getBoolean("bound"));
        // A second unbind is refused with a message; binding again then restores the link.
        assertEquals("not bound to this account", run(g -> api.unbindBySnsId(info, AlriTra.getUid(), g)).msg);
        assertEquals(0, (int) run(g -> api.bindBySnsId(info, AlriTra.getUid(), g)).code);
        assertTrue(run(g -> api.checkSnsInfo(info, g)).json().getBoolean("bound"));
    }

    @Test
    public void registerListenerLastLoginTypeAndCheckDevice() throws Exception {
        SDKAPI api = SDKAPI.getIns();
        final List<String> heard = new ArrayList<>();
        // The listener hears once per login: "true" for the new guest account, then "false" for
        // the auto login after it.
        api.addUserRegisterListener((code, msg) -> heard.add(msg));
        // Before any login the lookup by finger id fails with this message; "f" is just the id
        // passed in.
        assertEquals("no login on this device", run(g -> api.getLastLoginTypeByFingerId("f", g)).msg);
        assertFalse(run(g -> api.checkDevice(g)).json().getBoolean("bound"));

        String uid = TestEnv.guestLogin();
        run(g -> AlriTra.autoLogin(g));
        assertEquals(List.of("true", "false"), heard);
        assertEquals("tyGuest", run(g -> api.getLastLoginTypeByFingerId("f", g)).msg);
        assertEquals(uid, run(g -> api.checkDevice(g)).json().getString("userId"));
    }

    @Test
    public void weChatAuthInfoAndAuthorize() throws Exception {
        SDKAPI api = SDKAPI.getIns();
        Actions actions = new Actions();
        AlriTra.setUserActionCallback(actions);
        WeChatAuthInfoReq info = new WeChatAuthInfoReq();
        // The request object carries its own callback; the state from this answer must be sent
        // back in the authorize request.
        String state = run(g -> {
            info.callback = g;
            api.getWXAuthInfo(info);
        }).json().getString("state");
        WXAuthorizeReq req = new WXAuthorizeReq();
        req.code = "wxcode1";
        req.state = state;
        assertEquals("wx_wxcode1", run(g -> {
            req.callback = g;
            api.requestWXAuthorize(req);
        }).json().getString("openId"));
        // Sending the same request a second time is refused with "unknown state", so a state works
        // only once.
        assertEquals("unknown state", run(g -> {
            req.callback = g;
            api.requestWXAuthorize(req);
        }).msg);
        // The user action callback hears errcode 0 for the accepted authorize and 1 for the
        // refused one.
        assertEquals(List.of("wx0", "wx1"), actions.heard);
    }

    @Test
    public void unsupportedTypeUnknownAccountAndExpiredTokenFail() {
        SDKAPI api = SDKAPI.getIns();
        // With empty metadata only tyGuest is registered, and showLocalAccount answers code 1.
        assertEquals(List.of("tyGuest"), api.getRegistLoginTypes());
        assertEquals(1, (int) run(g -> api.showLocalAccount(g)).code);
        Got type = run(g -> api.loginByType("nosuch", g));
        assertEquals(1, (int) type.code);
        assertEquals("This login type is not supported", type.msg);
        // The failure event is expected to share the start event's track id.
        assertEquals(lastTrackId("sdk_c_login_start"), lastTrackId("sdk_c_login_fail"));
        assertEquals("unknown account", run(g -> api.loginByPwd("nobody", "md5", g)).msg);

        TestEnv.guestLogin();
        String token = SDKWrapper.getInstance().getToken();
        // A second guest login makes the first token stale; logging in with it fails with a
        // message starting "token expired".
        TestEnv.guestLogin();
        Got expired = run(g -> api.loginByToken(token, g));
        assertEquals(1, (int) expired.code);
        assertTrue(expired.msg.startsWith("token expired"));
    }
}
