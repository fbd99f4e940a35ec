/*
 * Part of the stand-in server (SdkServer): the paths pay/rustore/*.
 */
package standin;

final class RustorePaths {

    private RustorePaths() {
    }

    static void register(SdkServer server) {
    }
}
