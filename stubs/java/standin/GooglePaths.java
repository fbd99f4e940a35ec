/*
 * Part of the stand-in server (SdkServer): the paths pay/google/* and pay/official/config.
 */
package standin;

final class GooglePaths {

    private GooglePaths() {
    }

    static void register(SdkServer server) {
    }
}
