/*
 * Part of the stand-in server (SdkServer): the paths pay/types, pay/order, pay/consume, pay/cancel and pay/status.
 */
package standin;

final class PayPaths {

    private PayPaths() {
    }

    static void register(SdkServer server) {
    }
}
