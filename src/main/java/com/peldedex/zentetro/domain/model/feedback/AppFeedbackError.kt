package com.peldedex.zentetro.domain.model.feedback

/** Typed feedback submission errors. */
sealed class AppFeedbackError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    class NotSignedIn : AppFeedbackError("Not signed in")

    /** Screenshot exceeds the allowed size. */
    class ScreenshotTooLarge : AppFeedbackError("Screenshot too large")

    /** Picked attachment is not a supported image. */
    class ScreenshotInvalid : AppFeedbackError("Screenshot is not a supported image")
    /**
     * Holds no cause and no retry time.
     */
    class RateLimited : AppFeedbackError("Feedback rate limit reached")
    /**
     * Network and Server keep the underlying exception as cause, while the other cases carry only
     * their fixed message.
     */
    class Network(cause: Throwable? = null) : AppFeedbackError("Network error", cause)
    class Server(cause: Throwable? = null) : AppFeedbackError("Server error", cause)
}
