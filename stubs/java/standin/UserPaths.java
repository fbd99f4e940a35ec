/*
 * Part of the stand-in server (SdkServer): the paths user/* and device/live_detect.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.Map;

final class UserPaths {
    private static final String[] FIELDS = {"nickName", "trueName", "address", "idNumber", "contactTel", "sex", "platform"};

    private UserPaths() {
    }

    static void register(SdkServer server) {
        server.route("user/set", (form, result) -> {
            SdkServer.User user = server.requireUser(form);
            for (String name : FIELDS) {
                if (form.containsKey(name)) {
                    user.info.put(name, form.get(name));
                }
            }
        });
        server.route("user/get", (form, result) -> {
            SdkServer.User user = server.requireUser(form);
            result.addProperty("userId", user.userId);
            user.info.forEach(result::addProperty);
        });
        server.route("user/head", (form, result) -> {
            SdkServer.User user = server.requireUser(form);
            user.info.put("head", server.newId("head/" + user.userId + "_") + image(form));
            result.addProperty("head", user.info.get("head"));
        });
        server.route("user/head_preset", (form, result) -> {
            SdkServer.User user = server.requireUser(form);
            user.info.put("head", "preset/" + SdkServer.require(form, "headId"));
            result.addProperty("head", user.info.get("head"));
        });
        server.route("user/life_pic", (form, result) -> {
            SdkServer.User user = server.requireUser(form);
            user.info.put("lifePic", server.newId("life/" + user.userId + "_") + image(form));
            result.addProperty("lifePic", user.info.get("lifePic"));
        });
        server.route("user/report", (form, result) -> {
            server.requireUser(form);
            String reported = SdkServer.require(form, "reportUserId");
            SdkServer.require(form, "reportType");
            if (!server.users.containsKey(reported)) {
                throw new SdkServer.Fail(3, "no user " + reported);
            }
            result.addProperty("reportId", server.newId("R"));
        });
        // passed: the detection's data (its token required) names the requesting device
        server.route("device/live_detect", (form, result) -> {
            JsonObject data = JsonParser.parseString(SdkServer.require(form, "data")).getAsJsonObject();
            if (!data.has("token")) {
                throw new SdkServer.Fail(1, "missing token");
            }
            result.addProperty("token", data.get("token").getAsString());
            result.addProperty("passed", data.has("deviceId") && data.get("deviceId").getAsString().equals(form.get("deviceId")));
        });
    }

    /**
     * The extension of the base64 image the form carries: PNG or JPEG.
     */
    private static String image(Map<String, String> form) throws SdkServer.Fail {
        byte[] bytes = Base64.getDecoder().decode(SdkServer.require(form, "image"));
        if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return ".png";
        }
        if (bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8) {
            return ".jpg";
        }
        throw new SdkServer.Fail(4, "not an image");
    }
}
