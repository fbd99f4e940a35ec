// Stand-in for the RuStore SDK (outside code, not served by any registry here): the error a
// review call fails with when the review info given to launch the review flow is invalid.
package ru.rustore.sdk.review.errors;

import ru.rustore.sdk.core.exception.RuStoreException;

public class RuStoreInvalidReviewInfo extends RuStoreException {

    public RuStoreInvalidReviewInfo() {
        super("Review info is invalid");
    }
}
