package com.peldedex.zentetro.domain.model

/**
 * Structured reason for an automatic recording stop.
 */
enum class AutoStopReason {
    /**
     * Every value except NORMAL names a failure cause; NORMAL is an ordinary stop.
     */
    NORMAL,
    MEETING_END_ALARM,
    PERMISSION_REVOKED,
    DISK_FULL,
    MIC_HARDWARE,
    DEAD_OBJECT_UNRECOVERABLE,
    EXCLUSIVE_MIC_HELD,
}
