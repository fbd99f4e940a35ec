// Stand-in for the RuStore SDK (outside code, not served by any registry here): the error a
// review call fails with when the review request limit is reached.
package ru.rustore.sdk.review.errors;

import ru.rustore.sdk.core.exception.RuStoreException;

public class RuStoreRequestLimitReached extends RuStoreException {

    public RuStoreRequestLimitReached() {
        super("Review request limit reached");
    }
}
