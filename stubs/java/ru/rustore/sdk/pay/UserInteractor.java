// Stand-in for the RuStore SDK (outside code, not served by any registry here): the user's
// authorization status, AUTHORIZED unless a test has set another through RuStoreStandIn.
package ru.rustore.sdk.pay;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.model.UserAuthorizationStatus;

public final class UserInteractor {

    UserInteractor() {
    }

    public Task<UserAuthorizationStatus> getUserAuthorizationStatus() {
        Throwable clientError = RuStoreStandIn.clientError;
        if (clientError != null) {
            return Task.failed(clientError);
        }
        return Task.completed(RuStoreStandIn.userAuthorizationStatus);
    }
}
