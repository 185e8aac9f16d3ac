package com.peldedex.zentetro.domain.model.ask

/** Direction-only feedback. */
enum class AskFeedback { GOOD, NOT_GOOD }
