// Stand-in for the RuStore SDK (outside code, not served by any registry here): the in-app review
// calls. Both succeed unless a test has set a review error through RuStoreStandIn, which they then
// fail with; launching with no review info fails with RuStoreInvalidReviewInfo.
package ru.rustore.sdk.review;

import kotlin.Unit;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.RuStoreStandIn;
import ru.rustore.sdk.review.errors.RuStoreInvalidReviewInfo;
import ru.rustore.sdk.review.model.ReviewInfo;

public final class RuStoreReviewManager {

    RuStoreReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Throwable error = RuStoreStandIn.reviewError();
        if (error != null) {
            return Task.failed(error);
        }
        return Task.completed(new ReviewInfo());
    }

    public Task<Unit> launchReviewFlow(ReviewInfo reviewInfo) {
        Throwable error = RuStoreStandIn.reviewError();
        if (error != null) {
            return Task.failed(error);
        }
        if (reviewInfo == null) {
            return Task.failed(new RuStoreInvalidReviewInfo());
        }
        return Task.completed(Unit.INSTANCE);
    }
}
