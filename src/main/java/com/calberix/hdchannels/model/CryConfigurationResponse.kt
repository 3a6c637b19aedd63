/*
 * Outermost configuration object, reached as configData, then hdchannel, then the CryConfig
 * fields.
 */
package com.calberix.hdchannels.model

data class CryConfigurationResponse(
    val configData: CryConfigRoot
)
