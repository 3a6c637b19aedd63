/*
 * Retrofit endpoint that fetches an RSS feed from a full URL given per call.
 */
package com.calberix.hdchannels.repository

import me.toptas.rssconverter.RssFeed

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface RssService {
    @GET
    fun getRss(@Url url : String) : Call<RssFeed>
}
