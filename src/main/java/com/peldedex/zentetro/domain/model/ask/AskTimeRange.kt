package com.peldedex.zentetro.domain.model.ask

/** The time window an Ask question searches. */
enum class AskTimeRange {
    /**
     * The wire value is the constant's name, so renaming one breaks stored and server values.
     */
    TODAY,
    LAST_7_DAYS,
    LAST_30_DAYS,
    ALL_TIME;

    /** The value stored locally and sent to the server: the constant's name. */
    val wire: String get() = name

    companion object {
        /** Null for a missing or unknown value. */
        fun fromWire(value: String?): AskTimeRange? = entries.firstOrNull { it.wire == value }
    }
}
