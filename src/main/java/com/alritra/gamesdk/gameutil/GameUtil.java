/*
 * Server-backed jobs go through the private request helper, which calls DataManager and reports,
 * on the main thread, code 0 with the answer's JSON text or 1 with its message. reportUser remaps
 * those codes, and uploadImage reads the file first. The service page and the float view are built
 * on SDKWrapper's current activity, and the open dialog is recorded in SDKWrapper while it is
 * shown. floatView holds the single float view so that showFloatWin and hideFloatWin can find it.
 */
package com.alritra.gamesdk.gameutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.DataManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * User info, avatar, report and service page jobs, and the float window.
 */
public class GameUtil {
    private static final GameUtil ins = new GameUtil();
    private View floatView;

    public static GameUtil getIns() {
        return ins;
    }

    public void setUserInfo(String nickName, String trueName, String address, String idNumber, String contactTel,
                            String sex, String platform, SDKCallBack.UserInfo callback) {
        Map<String, String> params = new HashMap<>();
        // Null arguments are dropped by DataManager.request rather than sent as empty values.
        params.put("nickName", nickName);
        params.put("trueName", trueName);
        params.put("address", address);
        params.put("idNumber", idNumber);
        params.put("contactTel", contactTel);
        params.put("sex", sex);
        params.put("platform", platform);
        request("user/set", params, callback);
    }

    public void getUserInfo(SDKCallBack.UserInfo callback) {
        // Null params means only the common fields are sent, which identify the user by the
        // logged-in userId and token.
        request("user/get", null, callback);
    }

    public void upLoadNativeHead(String path, SDKCallBack.UserInfo callback) {
        uploadImage("user/head", path, callback);
    }

    public void upLoadPreHead(String headId, SDKCallBack.UserInfo callback) {
        Map<String, String> params = new HashMap<>();
        params.put("headId", headId);
        request("user/head_preset", params, callback);
    }

    /**
     * Success is code 1 here, as AlriTra.reportUser reads it; failure is -1.
     */
    public void reportUser(String userId, String reportType, final SDKCallBack.UserInfo callback) {
        Map<String, String> params = new HashMap<>();
        params.put("reportUserId", userId);
        params.put("reportType", reportType);
        // For example, server code 0 becomes 1, and any failure code becomes -1.
        request("user/report", params, (code, msg) -> callback.callback(code == 0 ? 1 : -1, msg));
    }

    /**
     * Opens the service page in a WebView dialog on the current activity; user actions 1 and 5
     * tell the game it opened, and the callback hears 0 when it closes.
     */
    public void showService(String url, final SDKCallBack.UserInfo callback) {
        Activity act = SDKWrapper.getInstance().getAct();
        // Requires SDKWrapper to hold a current activity, since both the WebView and the Dialog
        // are built on it; the dismiss listener runs whether the user or code closes the dialog.
        WebView web = new WebView(act);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
        final Dialog dialog = new Dialog(act);
        dialog.setContentView(web);
        dialog.setOnDismissListener(d -> {
            SDKWrapper.getInstance().setCurDialog(null);
            callback.callback(0, url);
        });
        SDKWrapper.getInstance().setCurDialog(dialog);
        dialog.show();
        SDKCallBack.UserAction action = SDKCallBacks.getIns().getUserAction();
        if (action != null) {
            action.callback(1);
            action.callback(5);
        }
    }

    /**
     * Sends the local image file at path as base64; an unreadable file fails with code 1.
     */
    public void uploadImage(String apiPath, String path, SDKCallBack.UserInfo callback) {
        Map<String, String> params = new HashMap<>();
        try {
            // The whole file is read into memory and grows by about a third when base64 encoded;
            // for example, a 300 KB image is sent as about 400 KB.
            params.put("image", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(path).toPath())));
        } catch (Exception e) {
            // Returns before any request is made, so this callback runs on the calling thread
            // rather than through DataManager.
            callback.callback(1, "cannot read " + path + ": " + e);
            return;
        }
        request(apiPath, params, callback);
    }

    /**
     * A small plain placeholder view on the current activity's content.
     */
    public void showFloatWin() {
        // Removes any earlier view first, so at most one float view is attached.
        hideFloatWin();
        Activity act = SDKWrapper.getInstance().getAct();
        if (act != null) {
            floatView = new View(act);
            floatView.setBackgroundColor(0x80FF9800);
            // 96 by 96 pixels, pinned to the start edge and centered vertically; START follows
            // layout direction, so in right-to-left layouts the view sits on the right.
            act.addContentView(floatView, new FrameLayout.LayoutParams(96, 96, Gravity.START | Gravity.CENTER_VERTICAL));
        }
    }

    public void hideFloatWin() {
        // Detaches only when the view is attached; floatView is cleared either way, so repeated
        // calls do nothing.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    /**
     * Calls back 0 with the answer's JSON, or 1 with its message.
     */
    private static void request(String path, Map<String, String> params, final SDKCallBack.UserInfo callback) {
        // data.toString() runs only on code 0, where DataManager passes ApiResult's non-null
        // result object.
        DataManager.getInstance().request(path, params,
                (code, data, msg) -> callback.callback(code, code == 0 ? data.toString() : msg));
    }
}
