package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.TYLoginListener;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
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

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private SdkServer server;

    /**
     * One callback's result, in whichever form the job answers.
     */
    private static final class Got implements TYLoginListener, SDKCallBack.Login, SDKCallBack.Base1,
            SDKCallBack<JSONObject> {
        Integer code;
        String msg;

        public void callback(int code, String msg) {
            this.msg = msg;
            this.code = code;
        }

        public void call(int code, JSONObject data, String msg) {
            callback(code, code == 0 ? data.toString() : msg);
        }

        public void onSuccess(int code, String msg) {
            callback(0, msg);
        }

        public void onFailure(int code, String msg) {
            callback(1, msg);
        }

        public void onExtend(int code, String msg) {
            callback(code, msg);
        }

        public void onBack() {
            callback(-1, null);
        }

        Got await() {
            TestEnv.await(() -> code != null);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new SdkServer(0).start();
        TestEnv.setMetaData(new HashMap<>());
        TestEnv.start(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        EventBus.subscribe("LOGIN_SUCCESS_DATA", (EventHandler<LoginInfo>) published::add);
        String uid = TestEnv.guestLogin();
        assertFalse(uid.isEmpty());
        assertFalse(AlriTra.getAuthCode().isEmpty());
        assertEquals(uid, published.get(published.size() - 1).userId);
        assertTrue(published.get(published.size() - 1).isNew);

        SDKWrapper.getInstance().setUser("", "", "");
        Got auto = new Got();
        AlriTra.autoLogin(auto);
        assertEquals(0, (int) auto.await().code);
        assertEquals(uid, AlriTra.getUid());
        assertTrue(server.requests().contains("login/token"));
        assertEquals(lastTrackId("sdk_c_login_by_token_start"), lastTrackId("sdk_c_login_succ"));

        SDKAPI.getIns().logout();
        assertEquals("", AlriTra.getUid());
        Got switched = new Got();
        AlriTra.switchAccount("tyGuest", switched);
        assertEquals(0, (int) switched.await().code);
        assertEquals(uid, AlriTra.getUid());
    }
}
