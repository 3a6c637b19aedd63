/*
 * Keeps favorite channel ids in the default shared preferences as a JSON list, cached in memory
 * after the first non-empty read. Adding or removing a favorite sets the channel's isFavorite
 * flag, changes the list, and writes the whole list back.
 */
package com.calberix.hdchannels.model

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object Favorites {

    private var favorites: MutableList<Int>? = null
    private var KEY_FAVORITES = "KEY_FAVORITES"
    private val gson: Gson = Gson()

    fun isFavorite(channel: CInfo, context: Context): Boolean {
        return getFavorites(context)?.contains(channel.id.toInt()) == true
    }
    fun addFavorite(channel: CInfo, context: Context) {
        getFavorites(context)?.let {
            channel.isFavorite = true
            it.add(channel.id.toInt())
            saveFavorites(KEY_FAVORITES, it, context)
        }
    }

    fun removeFavorite(channel: CInfo, context: Context) {
        getFavorites(context)?.let {
            channel.isFavorite = false
            // Removes the first entry equal to the id, not the item at that index.
            it.remove(channel.id.toInt())
            saveFavorites(KEY_FAVORITES, it, context)
        }
    }

    fun getFavorites(context: Context): MutableList<Int>? {
        if (favorites == null) {
            val jsonString = sharedPrefs(context).getString(KEY_FAVORITES, "")
            val type = object : TypeToken<MutableList<Int>>() {}.type
            // Gson yields null for the empty default, so with nothing stored a fresh list is
            // returned without caching, and preferences are read again on the next call.
            val list: MutableList<Int>? = gson.fromJson(jsonString, type)
            if (list == null) {
                return mutableListOf()
            }
            favorites = list
        }
        return favorites
    }

    private fun saveFavorites(key: String, list: MutableList<Int>, context: Context) {
        // apply() updates preferences in memory at once and writes to disk in the background.
        sharedPrefs(context).edit().putString(key, gson.toJson(list)).apply()
    }

    private fun sharedPrefs(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }
}
