package com.peldedex.zentetro.domain.model.feedback

/** Topic chips users can tag their feedback with. */
enum class FeedbackTopic(val key: String) {
    /**
     * Keys mirror constant names in lowercase; keep them unchanged when renaming constants.
     */
    BUG("bug"),
    TRANSCRIPTION("transcription"),
    NOTES("notes"),
    RECORDING("recording"),
    BILLING("billing"),
    SUGGESTION("suggestion"),
    COMPLIMENT("compliment"),
    OTHER("other"),
}
