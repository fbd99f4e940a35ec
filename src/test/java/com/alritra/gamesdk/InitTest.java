/*
 * Checks SDK start-up against an SdkServer that records each request path. It covers which pay
 * channels init builds from metadata, the ids and server it stores, the remote config switches it
 * applies, the deprecated and InitParam entry points, server list updates with fallback, the
 * lifecycle calls that publish EventBus topics, and the relaunch of an activity left on top of the
 * game. Each test gets its own server from setUp, stopped in tearDown. Each test sets metadata
 * through TestEnv before any init call, so that run sees those values.
 */
package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alritra.gamecenter.android.thirdSDK.BaseThirdSDK;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.config.ServerConfigManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.model.InitParam;
import com.alritra.gamesdk.util.SDKBufDir;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps request logs, switches and users from one test out of the
        // next.
        server = new SdkServer(0).start();
        // DoH starts off in every test; only the lifecycle test expects it on, turned on by the
        // alritra_enable_doh metadata.
        SDKAPI.enableDoh(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initSetsIdsServerFetchesConfigAndInitsTheChannelsOnce() throws Exception {
        // The served config turns enableConsume off, and the await near the end waits until the
        // client reports it off.
        server.switches.put("enableConsume", false);
        Map<String, String> meta = new HashMap<>();
        // The comma list fixes both which channels are built and the order getThirdSDKs is
        // expected to return them in.
        meta.put("alritra_third_sdks", "googleplay,rustore");
        TestEnv.setMetaData(meta);
        Activity act = TestEnv.start(server);
        List<String> names = new ArrayList<>();
        for (BaseThirdSDK sdk : ThirdSDKManager.getIns().getThirdSDKs()) {
            names.add(sdk.getName());
        }
        assertEquals(Arrays.asList("googleplay", "rustore"), names);
        // the Google Play channel asks for its billing points when it inits, once per activity
        TestEnv.await(() -> server.requests().contains("pay/google/billings"));
        // settle drains pending work first, so the count taken next includes every billings
        // request from the first init.
        settle();
        int inits = Collections.frequency(server.requests(), "pay/google/billings");
        // A second onActivityCreate with the same activity is expected to add no billings request;
        // the count is compared after another settle so a late request would still be seen.
        SDKAPI.getIns().onActivityCreate(act);
        settle();
        assertEquals(inits, Collections.frequency(server.requests(), "pay/google/billings"));

        assertEquals(String.valueOf(TestEnv.APP_ID), AlriTra.getAppId());
        assertEquals(TestEnv.CLIENT_ID, AlriTra.getClientId());
        // The server URL passed at start-up is what SDKWrapper reports as the current server.
        assertEquals(server.url(), SDKWrapper.getInstance().getServer());
        TestEnv.await(() -> !ServerConfigManager.getInstance().isSwitchOn("enableConsume"));
        // enableNotifyServer reads on while enableConsume reads off, so switches are looked up per
        // name.
        assertTrue(ServerConfigManager.getInstance().isSwitchOn("enableNotifyServer"));
        // Init is expected to have recorded the sdk_c_init_end event by the time the config is
        // applied.
        assertTrue(TestEnv.tracked("sdk_c_init_end"));
    }

    @Test
    public void deprecatedInitsReadTheGameConfig() throws Exception {
        Map<String, String> meta = new HashMap<>();
        meta.put("alritra_clientId", "Android_1.0_tyGuest.0-hall6.demo");
        TestEnv.setMetaData(meta);
        Activity act = TestEnv.activity();
        // The one-argument init must not throw: it is expected to log "sdk init illegal" and
        // return, so the test can go on with the same activity.
        SDKAPI.getIns().init(act);
        assertTrue(logged("sdk init illegal"));

        // no ty_server_url: the loginurl cached in the buffer directory is the server
        File dir = new File(SDKBufDir.GetBufDir("tuyooddz"), "tuyoodanjidoudizhu_123456");
        // mkdirs returns false for a folder that already exists, so a leftover folder from an
        // earlier run fails here. The file is written before init(act, 7) so init can read it.
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "config.txt").toPath(),
                ("{\"loginurl\":\"" + server.url() + "\"}").getBytes(StandardCharsets.UTF_8));
        SDKAPI.getIns().init(act, 7);
        // The hall6 in the metadata clientId is expected to become hall7, taken from the game id 7
        // given to init, which also becomes the app id.
        assertEquals("Android_1.0_tyGuest.0-hall7.demo", SDKWrapper.getInstance().getClientId());
        assertEquals("7", SDKWrapper.getInstance().getAppId());
        assertEquals(server.url(), SDKWrapper.getInstance().getServer());
    }

    @Test
    public void initParamAndServerUpdates() throws Exception {
        TestEnv.setMetaData(new HashMap<>());
        Activity act = TestEnv.activity();
        try {
            // An empty client id makes this init throw IllegalArgumentException; fail is reached
            // only if it returns normally.
            SDKAPI.getIns().init(new InitParam(act, 3, "", Collections.singletonList(server.url())));
            fail("a param without client id is refused");
        } catch (IllegalArgumentException expected) {
        }
        // With two servers in the list, the first one becomes the current server.
        SDKAPI.getIns().init(new InitParam(act, 3, TestEnv.CLIENT_ID, Arrays.asList(server.url(), "http://127.0.0.1:1")));
        assertEquals(server.url(), SDKWrapper.getInstance().getServer());

        // An empty string leaves the current server as it was.
        SDKAPI.getIns().updateServer("");
        assertEquals(server.url(), SDKWrapper.getInstance().getServer());
        // The request count is taken before the list update, so the await below passes only on a
        // request made after it.
        int before = server.requests().size();
        SDKAPI.getIns().updateServer(Arrays.asList("http://127.0.0.1:1", server.url()));
        // getServer reports the first entry at once, before any request to it has been tried.
        assertEquals("http://127.0.0.1:1", SDKWrapper.getInstance().getServer());
        // the first server refuses connections: requests fall back to the next of the list
        ServerConfigManager.getInstance().updateConfigFromServer();
        TestEnv.await(() -> server.requests().size() > before);
    }

    @Test
    public void lifecycleCallsPublishTheirTopicsAndConfigSwitchesDoh() {
        Map<String, String> meta = new HashMap<>();
        // onApplicationCreate reads this flag and sets SDKAPI.mEnableDoh, which setUp had turned
        // off.
        meta.put("alritra_enable_doh", "true");
        TestEnv.setMetaData(meta);
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        // Topics are listed in the order the calls below make them. The final assertEquals needs
        // each one published exactly once and in that order; APPLICATION_CREATE comes from
        // onApplicationCreate.
        String[] topics = {"APPLICATION_CREATE", "ACTIVITY_PAUSE", "ACTIVITY_RESUME", "ACTIVITY_STOP",
                "ACTIVITY_START", "ACTIVITY_RESTART", "ACTIVITY_BACK_PRESSED", "ACTIVITY_RESULT",
                "PERMISSIONS_PAUSE", "ACTIVITY_NEW_INTENT"};
        for (final String topic : topics) {
            // Each handler adds its own topic name, so heard holds topics in the order they were
            // published.
            EventBus.subscribe(topic, data -> heard.add(topic));
        }
        AlriTra.onApplicationCreate(TestEnv.CLIENT_ID, app);
        assertTrue(SDKAPI.mEnableDoh);
        Activity act = TestEnv.activity();
        AlriTra.init(act, TestEnv.APP_ID, TestEnv.CLIENT_ID, server.url(), null);
        SDKAPI api = SDKAPI.getIns();
        api.onActivityPause(act);
        api.onActivityResume(act);
        api.onActivityStop(act);
        api.onActivityStart(act);
        api.onActivityRestart(act);
        api.onBackPressed(act);
        // A null intent and empty arrays still have to publish their topics.
        api.onActivityResult(1, 0, null);
        api.onRequestPermissionsResult(98, new String[0], new int[0]);
        api.onNewIntent(null);
        assertEquals(Arrays.asList(topics), heard);
        // None of these calls, onBackPressed included, is expected to finish the activity.
        assertFalse(act.isFinishing());
    }

    @Test
    public void restartRelaunchesOnlyTheActivityLeftOnTopOfTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        AlriTra.onApplicationCreate(TestEnv.CLIENT_ID, app);
        // The game activity is only created here; init gets it before it is started and resumed.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        AlriTra.init(game.get(), TestEnv.APP_ID, TestEnv.CLIENT_ID, server.url(), null);
        game.start().resume();
        SDKAPI api = SDKAPI.getIns();
        ShadowActivity shadow = shadowOf(game.get());
        // With nothing opened above the game, a restart starts no activity.
        api.onActivityRestart(game.get());
        assertNull(shadow.getNextStartedActivity());
        // The extra lets the test check that a relaunch keeps the intent's extras, not just its
        // class.
        Intent intent = new Intent(app, SecondActivity.class).putExtra("page", "shop");
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class, intent).setup();
        // finish before destroy marks an activity that closed itself; such an activity is not
        // relaunched.
        second.get().finish();
        second.pause().stop().destroy();
        api.onActivityRestart(game.get());
        assertNull(shadow.getNextStartedActivity());
        // This one is destroyed without finish, so the next restart of the game relaunches it.
        // getNextStartedActivity returns the recorded start intent and consumes it.
        Robolectric.buildActivity(SecondActivity.class, intent).setup().pause().stop().destroy();
        api.onActivityRestart(game.get());
        Intent relaunched = shadow.getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), relaunched.getComponent().getClassName());
        assertEquals("shop", relaunched.getStringExtra("page"));
    }

    /**
     * Empty: only its class name and the intent it was started with matter to the restart test.
     */
    public static class SecondActivity extends Activity {
    }

    /**
     * Twenty rounds of TestEnv.idle and a 10 ms sleep, about 200 ms in all, let background work
     * and its main-thread results land before requests are counted.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            TestEnv.idle();
            Thread.sleep(10);
        }
    }

    /**
     * Scans every log line Robolectric captured and returns true on the first whose message
     * contains text as a substring.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
