/*
 * Carries two flags, a frequency count and three ad identifiers. Every field has a default, so
 * CryConfig() builds a complete configuration with no input.
 */
package com.calberix.hdchannels.model

data class CryConfig(
    val sg: Boolean = false,
    val frequency: Int = 2,
    val slc: Boolean = false,
    val adAppId: String = "ca-app-pub-3940256099942544/6300978111",
    val adBannerId: String = "ca-app-pub-3940256099942544/6300978111",
    val adInterstitialId: String = "ca-app-pub-3940256099942544/1033173712"
)
