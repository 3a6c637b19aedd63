/*
 * Holds one schedule entry as plain strings plus its Credits; Java serialization only succeeds if
 * Credits is serializable too.
 */
package com.calberix.hdchannels.model

import java.io.Serializable

data class Programme(
    val programmeid: String,
    val title: String,
    val start: String,
    val stop: String,
    val desc: String,
    val channelid: String,
    val date: String,
    val genre: String,
    val subgenre: String,
    val languagename: String,
    val timestring: String,
    val duration: String,
    val credits: Credits
): Serializable
