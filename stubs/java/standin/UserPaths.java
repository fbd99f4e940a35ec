/*
 * Part of the stand-in server (SdkServer): the paths user/* and device/live_detect.
 */
package standin;

final class UserPaths {

    private UserPaths() {
    }

    static void register(SdkServer server) {
    }
}
