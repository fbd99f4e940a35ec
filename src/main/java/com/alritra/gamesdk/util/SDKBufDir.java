package com.alritra.gamesdk.util;

import android.content.Context;

import com.alritra.gamesdk.api.SDKWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The SDK's buffer directories, under the app's external files (internal files when there is no
 * external storage).
 */
public class SDKBufDir {

    public static String GetBufDir(String name) {
        Context context = SDKWrapper.getInstance().getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists() && !dir.mkdirs()) {
            SDKLog.e("cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }

    /**
     * The file's text, "" when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SDKLog.e("readFile " + path + ": " + e.getMessage());
            return "";
        }
    }
}
