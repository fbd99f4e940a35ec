// Stand-in for the RuStore SDK (outside code, not served by any registry here): the token that a
// successful review request gives, to launch the review flow with.
package ru.rustore.sdk.review.model;

public final class ReviewInfo {
}
