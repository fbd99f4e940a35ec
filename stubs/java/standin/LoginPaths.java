/*
 * Part of the stand-in server (SdkServer): the paths login, code, bind, check, pwd, wx and login/last_type.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import standin.SdkServer.User;

/**
 * Serves the sign-in paths: login by guest device, token, password, code or social id, plus code
 * sending, binding, checks, password reset and the two-step wx sign-in. All of them read and write
 * the server's users and codes maps, and a per-registration map of each device's last login type;
 * serve runs each handler under the server's lock. Calls must come in order: code/sms or
 * code/email before any path that checks a code, a login before any path that uses requireUser,
 * and wx/authinfo before wx/authorize. Every successful login goes through answer, which issues
 * the new credentials.
 */
final class LoginPaths {

    private LoginPaths() {
    }

    static void register(SdkServer server) {
        // Device id to last login type, captured by the lambdas and not kept on the server. A
        // login without deviceId is stored under the null key, which HashMap allows, and a later
        // login/last_type without deviceId reads that key.
        Map<String, String> lastType = new HashMap<>();
        server.route("login/guest", (form, result) -> {
            String deviceId = SdkServer.require(form, "deviceId");
            // The guest binding lives in sns under "tyGuest", so the first guest login from a
            // device creates an account and later logins from that device reuse it.
            User user = find(server, u -> deviceId.equals(u.sns.get("tyGuest")));
            if (user == null) {
                user = newUser(server);
                user.sns.put("tyGuest", deviceId);
            }
            answer(lastType, form, result, user, "tyGuest");
        });
        server.route("login/token", (form, result) -> {
            String token = SdkServer.require(form, "token");
            // Only the token issued by the user's latest login matches, because answer replaces it
            // on each login; an older token fails with code 1.
            User user = find(server, u -> token.equals(u.token));
            if (user == null) {
                throw new SdkServer.Fail(1, "token expired, please log in again");
            }
            // Keeps the login type of the user's last login rather than recording "token".
            answer(lastType, form, result, user, user.loginType);
        });
        server.route("login/pwd", (form, result) -> {
            String account = SdkServer.require(form, "account");
            // The account may be the user id, mobile or email; find returns the first match in
            // creation order.
            User user = find(server, u -> account.equals(u.userId) || account.equals(u.mobile) || account.equals(u.email));
            answer(lastType, form, result, checkPassword(user, form), "uid_password");
        });
        server.route("login/email_pwd", (form, result) -> {
            String email = SdkServer.require(form, "email");
            answer(lastType, form, result, checkPassword(find(server, u -> email.equals(u.email)), form), "email_pwd");
        });
        server.route("login/sms", (form, result) -> {
            // checkCode uses up the code before the lookup, and an unknown mobile creates a new
            // account with that mobile.
            String mobile = checkCode(server, form, "mobile");
            User user = find(server, u -> mobile.equals(u.mobile));
            if (user == null) {
                user = newUser(server);
                user.mobile = mobile;
            }
            answer(lastType, form, result, user, "phone_sms_code");
        });
        server.route("login/email", (form, result) -> {
            String email = checkCode(server, form, "email");
            User user = find(server, u -> email.equals(u.email));
            if (user == null) {
                user = newUser(server);
                user.email = email;
            }
            answer(lastType, form, result, user, "email_code");
        });
        server.route("login/sns", (form, result) -> {
            String type = SdkServer.require(form, "snsType");
            String id = SdkServer.require(form, "snsId");
            User user = find(server, u -> id.equals(u.sns.get(type)));
            if (user == null) {
                user = newUser(server);
                user.sns.put(type, id);
            }
            answer(lastType, form, result, user, type);
        });
        server.route("login/last_type", (form, result) -> {
            // A device that never logged in fails with code 1.
            String type = lastType.get(form.get("deviceId"));
            if (type == null) {
                throw new SdkServer.Fail(1, "no login on this device");
            }
            result.addProperty("loginType", type);
        });
        Random random = new Random();
        // The code is never put in the answer; tests read it with sentCode. For example, nextInt
        // giving 42 stores "000042". A new code for the same address replaces the old one.
        server.route("code/sms", (form, result) ->
                server.codes.put(SdkServer.require(form, "mobile"), String.format("%06d", random.nextInt(1000000))));
        server.route("code/email", (form, result) ->
                server.codes.put(SdkServer.require(form, "email"), String.format("%06d", random.nextInt(1000000))));
        server.route("bind/mobile", (form, result) -> {
            User user = server.requireUser(form);
            // Replaces any mobile the user had before.
            user.mobile = checkCode(server, form, "mobile");
        });
        server.route("bind/email", (form, result) -> {
            User user = server.requireUser(form);
            user.email = checkCode(server, form, "email");
        });
        server.route("bind/sns", (form, result) ->
                server.requireUser(form).sns.put(SdkServer.require(form, "snsType"), SdkServer.require(form, "snsId")));
        server.route("unbind/sns", (form, result) -> {
            User user = server.requireUser(form);
            // A missing snsType looks up the null key, which finds nothing, so the request fails.
            if (!SdkServer.require(form, "snsId").equals(user.sns.get(form.get("snsType")))) {
                throw new SdkServer.Fail(1, "not bound to this account");
            }
            user.sns.remove(form.get("snsType"));
        });
        server.route("check/mobile", (form, result) -> {
            String mobile = SdkServer.require(form, "mobile");
            // Needs no login and reports which account, if any, holds the mobile.
            bound(result, find(server, u -> mobile.equals(u.mobile)));
        });
        server.route("check/email", (form, result) -> {
            User user = server.requireUser(form);
            result.addProperty("bound", user.email != null);
            result.addProperty("email", user.email);
        });
        server.route("check/sns", (form, result) -> {
            String type = SdkServer.require(form, "snsType");
            String id = SdkServer.require(form, "snsId");
            bound(result, find(server, u -> id.equals(u.sns.get(type))));
        });
        server.route("check/device", (form, result) -> {
            String deviceId = SdkServer.require(form, "deviceId");
            bound(result, find(server, u -> deviceId.equals(u.sns.get("tyGuest"))));
        });
        server.route("pwd/sms", (form, result) -> {
            String mobile = checkCode(server, form, "mobile");
            // The code is used up before the account and pwd are checked, so an unknown mobile or
            // a missing pwd still costs the code.
            known(find(server, u -> mobile.equals(u.mobile))).password = SdkServer.require(form, "pwd");
        });
        server.route("pwd/email", (form, result) -> {
            String email = checkCode(server, form, "email");
            known(find(server, u -> email.equals(u.email))).password = SdkServer.require(form, "pwd");
        });
        server.route("mobile/exchange", (form, result) -> {
            // Checks the password before the code, so a wrong password leaves the code unused.
            User user = checkPassword(server.requireUser(form), form);
            user.mobile = checkCode(server, form, "mobile");
        });
        server.route("wx/authinfo", (form, result) -> {
            // The state is stored as both key and value in codes, for example "state10003".
            // wx/authorize removes it, so each state works once.
            String state = server.newId("state");
            server.codes.put(state, state);
            result.addProperty("wxAppId", "wx" + form.get("appId"));
            result.addProperty("scope", "snsapi_userinfo");
            result.addProperty("state", state);
        });
        server.route("wx/authorize", (form, result) -> {
            String code = SdkServer.require(form, "code");
            // The code is required first, so a request without a code leaves the state usable.
            if (server.codes.remove(SdkServer.require(form, "state")) == null) {
                throw new SdkServer.Fail(1, "unknown state");
            }
            result.addProperty("openId", "wx_" + code);
        });
    }

    /**
     * The code sent to form's mobile or email: the address when it matches (the code is used
     * up), else Fail.
     */
    private static String checkCode(SdkServer server, Map<String, String> form, String to) throws SdkServer.Fail {
        // The code is compared with the stored one. A missing stored code, because it was never
        // sent or already used, fails the same way as a wrong one.
        String address = SdkServer.require(form, to);
        if (!SdkServer.require(form, "code").equals(server.codes.get(address))) {
            throw new SdkServer.Fail(1, "wrong verify code");
        }
        // Removed only on a match, so a wrong guess leaves the sent code valid.
        server.codes.remove(address);
        return address;
    }

    private static User known(User user) throws SdkServer.Fail {
        if (user == null) {
            throw new SdkServer.Fail(1, "unknown account");
        }
        return user;
    }

    /**
     * Returns the same user, so callers can chain it. A user with no password set never matches,
     * because require rejects an empty pwd.
     */
    private static User checkPassword(User user, Map<String, String> form) throws SdkServer.Fail {
        if (!SdkServer.require(form, "pwd").equals(known(user).password)) {
            throw new SdkServer.Fail(1, "wrong password");
        }
        return user;
    }

    private static void bound(JsonObject result, User user) {
        result.addProperty("bound", user != null);
        // Gson writes a null userId as JSON null when no account matches.
        result.addProperty("userId", user == null ? null : user.userId);
    }

    private static User find(SdkServer server, Predicate<User> match) {
        // A linear scan in insertion order of the LinkedHashMap; the first match wins.
        for (User user : server.users.values()) {
            if (match.test(user)) {
                return user;
            }
        }
        return null;
    }

    private static User newUser(SdkServer server) {
        // An empty prefix gives a digits-only id such as "10001". The new user starts with isNew
        // true and 1000 diamonds.
        User user = new User(server.newId(""));
        server.users.put(user.userId, user);
        return user;
    }

    /**
     * Logs the user in: a new token and auth code, the login type kept as this device's last.
     */
    private static void answer(Map<String, String> lastType, Map<String, String> form, JsonObject result, User user, String type) {
        // Replacing the token and auth code here makes every earlier token fail in requireUser and
        // login/token.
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
        // Cleared after being reported, so only the first login after creation answers isNew true.
        user.isNew = false;
    }
}
