package com.alritra.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alritra.gamesdk.api.AlriTra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;

/**
 * Runs the example game under Robolectric against the stand-in server, started here on this
 * machine. Not part of the test run: README's example command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void play() throws Exception {
        SdkServer server = new SdkServer(0).start();
        try {
            // the game's manifest meta-data
            Application app = RuntimeEnvironment.getApplication();
            Bundle meta = new Bundle();
            meta.putString("alritra_third_sdks", "googleplay");
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData = meta;

            // the game's Application.onCreate, then its activity
            AlriTra.onApplicationCreate(ExampleGameActivity.CLIENT_ID, app);
            Intent intent = new Intent(app, ExampleGameActivity.class).putExtra("server", server.url());
            Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();

            long end = System.currentTimeMillis() + 20000;
            while (!ExampleGameActivity.finished && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }
    }
}
