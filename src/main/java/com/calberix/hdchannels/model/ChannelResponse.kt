/*
 * Wraps the channel list that sits under a top-level "channel" key.
 */
package com.calberix.hdchannels.model

data class ChannelResponse(
    val channel: List<Channel>
)
