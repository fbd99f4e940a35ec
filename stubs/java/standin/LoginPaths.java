/*
 * Part of the stand-in server (SdkServer): the paths login, code, bind, check, pwd, wx and login/last_type.
 */
package standin;

final class LoginPaths {

    private LoginPaths() {
    }

    static void register(SdkServer server) {
    }
}
