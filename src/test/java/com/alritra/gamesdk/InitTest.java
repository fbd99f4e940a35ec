package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.config.ServerConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer(0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initSetsIdsServerAndFetchesConfig() {
        Map<String, String> meta = new HashMap<>();
        server.switches.put("enableConsume", false);
        TestEnv.setMetaData(meta);
        TestEnv.start(server);

        assertEquals(String.valueOf(TestEnv.APP_ID), AlriTra.getAppId());
        assertEquals(TestEnv.CLIENT_ID, AlriTra.getClientId());
        assertEquals(server.url(), SDKWrapper.getInstance().getServer());
        TestEnv.await(() -> !ServerConfigManager.getInstance().isSwitchOn("enableConsume"));
        assertTrue(server.requests().contains("config"));
        assertTrue(TestEnv.tracked("sdk_c_init_end"));
    }
}
