/*
 * Holds lists of actor and director names, and is Serializable so it can be stored or passed as
 * one object.
 */
package com.calberix.hdchannels.model

import java.io.Serializable

data class Credits(
    val actor: List<String>,
    val director: List<String>
) : Serializable
