/*
 * Wraps a CryConfig under the "hdchannel" key one level below configData.
 */
package com.calberix.hdchannels.model

data class CryConfigRoot(
    val hdchannel: CryConfig
)
