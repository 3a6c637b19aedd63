/*
 * Holds one channel from the feed with its programme list. SerializedName maps JSON keys such as
 * "display-name" and "-id", which cannot be Kotlin property names, onto these properties.
 */
package com.calberix.hdchannels.model

import com.google.gson.annotations.SerializedName

data class Channel(
    @SerializedName("display-name") val displayName: String,
    @SerializedName("-id") val id: String,
    @SerializedName("channelid") val channelId: String,
    @SerializedName("channelgenre") val channelGenre: String,
    @SerializedName("isfav") val isFav: Boolean,
    val programme: List<Programme>
)
