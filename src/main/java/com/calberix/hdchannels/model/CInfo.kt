/*
 * Mutable channel record; Serializable, so it can go into an Intent or Bundle.
 */
package com.calberix.hdchannels.model

import java.io.Serializable

data class CInfo(var category: String,
                 var id: String,
                 var imageUrl: String,
                 var name: String,
                 var isFavorite: Boolean,
                 var number: String,
                 var url: String) : Serializable
