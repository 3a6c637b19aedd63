/*
 * Enum with three constants naming an API failure kind.
 */
package com.calberix.hdchannels.model

enum class ApiError{
    CHANNELLIST,
    SCHEDULE,
    CINFO
}
