/*
 * Part of the stand-in server (SdkServer): the paths login, code, bind, check, pwd, wx and login/last_type.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import standin.SdkServer.User;

final class LoginPaths {

    private LoginPaths() {
    }

    static void register(SdkServer server) {
        Map<String, String> lastType = new HashMap<>();
        server.route("login/guest", (form, result) -> {
            String deviceId = SdkServer.require(form, "deviceId");
            User user = find(server, u -> deviceId.equals(u.sns.get("tyGuest")));
            if (user == null) {
                user = newUser(server);
                user.sns.put("tyGuest", deviceId);
            }
            answer(lastType, form, result, user, "tyGuest");
        });
        server.route("login/token", (form, result) -> {
            String token = SdkServer.require(form, "token");
            User user = find(server, u -> token.equals(u.token));
            if (user == null) {
                throw new SdkServer.Fail(1, "token expired, please log in again");
            }
            answer(lastType, form, result, user, user.loginType);
        });
    }

    private static User find(SdkServer server, Predicate<User> match) {
        for (User user : server.users.values()) {
            if (match.test(user)) {
                return user;
            }
        }
        return null;
    }

    private static User newUser(SdkServer server) {
        User user = new User(server.newId(""));
        server.users.put(user.userId, user);
        return user;
    }

    /**
     * Logs the user in: a new token and auth code, the login type kept as this device's last.
     */
    private static void answer(Map<String, String> lastType, Map<String, String> form, JsonObject result, User user, String type) {
        user.token = UUID.randomUUID().toString();
        user.authCode = UUID.randomUUID().toString();
        user.loginType = type;
        user.deviceId = form.get("deviceId");
        lastType.put(user.deviceId, type);
        result.addProperty("userId", user.userId);
        result.addProperty("token", user.token);
        result.addProperty("authCode", user.authCode);
        result.addProperty("loginType", type);
        result.addProperty("isNew", user.isNew);
        user.isNew = false;
    }
}
