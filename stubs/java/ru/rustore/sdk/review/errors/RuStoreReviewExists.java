// Stand-in for the RuStore SDK (outside code, not served by any registry here): the error a
// review call fails with when the user has already left a review.
package ru.rustore.sdk.review.errors;

import ru.rustore.sdk.core.exception.RuStoreException;

public class RuStoreReviewExists extends RuStoreException {

    public RuStoreReviewExists() {
        super("Review already exists");
    }
}
