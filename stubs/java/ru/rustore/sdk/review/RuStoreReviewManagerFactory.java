// Stand-in for the RuStore SDK (outside code, not served by any registry here): makes the review
// manager for a context.
package ru.rustore.sdk.review;

import android.content.Context;

import java.util.Objects;

public final class RuStoreReviewManagerFactory {

    public static final RuStoreReviewManagerFactory INSTANCE = new RuStoreReviewManagerFactory();

    private RuStoreReviewManagerFactory() {
    }

    public RuStoreReviewManager create(Context context) {
        Objects.requireNonNull(context, "context");
        return new RuStoreReviewManager();
    }
}
