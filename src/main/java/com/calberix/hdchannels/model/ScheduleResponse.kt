package com.calberix.hdchannels.model

import com.google.gson.annotations.SerializedName

/**
 * Data class to map JSON response with [Gson] library.
 */
data class ScheduleResponse(
        @SerializedName("Schedule")
        val schedule: ChannelResponse
)
