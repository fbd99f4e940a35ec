/*
 * Each request gathers the common fields on the caller's thread and lets the caller's non-null
 * params overwrite them. The blocking POST then runs in an Observable subscribed on Schedulers.io,
 * and results are observed on the MAIN scheduler, which posts to the Android main looper. The
 * callback form wraps this with ApiResult, turning the answer into code 0 or 1 plus data and info.
 * post builds the server list, resolves each host through SystemFirstDns, and connects to the
 * resolved address while sending the original Host header.
 */
package com.alritra.gamesdk.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SystemFirstDns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The one HTTP gateway to the SDK's account and payment server: POST {server}/{path} with form
 * parameters, run on the io scheduler, the answer's JSON delivered on the main thread. Every
 * request carries appId, clientId, deviceId, lang and, once logged in, userId and token. When a
 * server cannot be reached, the next one of ServerFallbackManager's list is tried.
 */
public class DataManager {
    /**
     * Applies to both connect and read, so a stalled server can hold a request for 15 s on connect
     * and 15 s per read before fallback moves on.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final DataManager ins = new DataManager();
    /**
     * Each task is posted to the main looper through a new Handler, so observers run on the UI
     * thread in the order they were posted.
     */
    private static final Scheduler MAIN = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    private Context context;

    public static DataManager getInstance() {
        return ins;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void release() {
        SDKLog.i("DataManager release");
    }

    public Observable<JSONObject> request(final String path, final Map<String, String> params) {
        // Built fresh on the caller's thread for each call, so a login or language change after
        // this point does not reach this request.
        final Map<String, String> form = commonParams();
        if (params != null) {
            for (Map.Entry<String, String> kv : params.entrySet()) {
                // Null values are skipped, so a caller cannot blank a common field; a non-null
                // value with the same key replaces it, for example params lang=zh overriding the
                // current language.
                if (kv.getValue() != null) {
                    form.put(kv.getKey(), kv.getValue());
                }
            }
        }
        // fromCallable defers the POST until someone subscribes, so a returned Observable that is
        // never subscribed sends nothing.
        return Observable.fromCallable(() -> post(path, form))
                .subscribeOn(Schedulers.io())
                .observeOn(MAIN);
    }

    /**
     * Asks the server; callback gets 0 and the answer's result, else 1 and the message.
     */
    public void request(String path, Map<String, String> params, final SDKCallBack<JSONObject> callback) {
        request(path, params).subscribe(json -> {
            ApiResult result = new ApiResult().parse(json);
            // Transport and parse errors reach the second lambda with null data; an answer whose
            // code is non-zero or missing gives 1 with the server's info.
            callback.call(result.isOk() ? 0 : 1, result.getData(), result.getInfo());
        }, e -> callback.call(1, null, String.valueOf(e.getMessage())));
    }

    private Map<String, String> commonParams() {
        SDKWrapper wrapper = SDKWrapper.getInstance();
        Map<String, String> form = new LinkedHashMap<>();
        form.put("appId", wrapper.getAppId());
        form.put("clientId", wrapper.getClientId());
        form.put("deviceId", wrapper.getDeviceId());
        form.put("lang", wrapper.getCurrentServerLanguage().getLang());
        // userId and token are sent only when a uid is set; with a non-empty uid, an empty token
        // is still sent.
        if (!TextUtils.isEmpty(wrapper.getUid())) {
            form.put("userId", wrapper.getUid());
            form.put("token", wrapper.getToken());
        }
        return form;
    }

    /**
     * Tries the current server, then the others of the fallback list, while they fail to connect.
     */
    private JSONObject post(String path, Map<String, String> form) throws Exception {
        // The current server comes first, then the fallback list in order without duplicates; for
        // example, current A with list [B, A, C] tries A, then B, then C.
        List<String> servers = new ArrayList<>();
        servers.add(SDKWrapper.getInstance().getServer());
        for (String s : ServerFallbackManager.getInstance().getServers()) {
            if (!servers.contains(s)) {
                servers.add(s);
            }
        }
        IOException last = null;
        for (String server : servers) {
            if (TextUtils.isEmpty(server)) {
                continue;
            }
            try {
                // Only an IOException moves on to the next server; the IllegalStateException for a
                // non-200 status, or a JSON parse error, propagates at once.
                return post(server, path, form);
            } catch (IOException e) {
                SDKLog.e("request " + server + "/" + path + " failed: " + e);
                last = e;
            }
        }
        // When every server is empty, last stays null and a new IOException is thrown instead.
        throw last != null ? last : new IOException("no server");
    }

    private JSONObject post(String server, String path, Map<String, String> form) throws Exception {
        URL url = new URL(server.replaceAll("/+$", "") + "/" + path);
        String host = url.getHost();
        // Only the first resolved address is used; because the connection goes to that address,
        // the Host header below carries the real name.
        InetAddress address = SystemFirstDns.lookup(host).get(0);
        URL target = new URL(url.getProtocol(), address.getHostAddress(), url.getPort(), url.getFile());
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Port -1 means the URL gave no port, so Host then carries the bare name.
            conn.setRequestProperty("Host", url.getPort() == -1 ? host : host + ":" + url.getPort());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            byte[] body = encode(form).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http " + status + " for " + path);
            }
            try (InputStream in = conn.getInputStream()) {
                return new JSONObject(read(in));
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> kv : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(kv.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(kv.getValue() == null ? "" : kv.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Stops at end of stream, where read returns -1; read returns 0 only for an empty buffer,
        // which buf never is.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
