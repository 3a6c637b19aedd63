/*
 * Fetches an RSS feed through the injected API and exposes its items as LiveData, which stays
 * unset until the asynchronous request completes.
 */
package com.calberix.hdchannels.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.calberix.hdchannels.app.Injection
import me.toptas.rssconverter.RssFeed
import me.toptas.rssconverter.RssItem
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RSSRepository {
    val rssAPI = Injection.provideRSSAPI()
    fun getRss(url: String): LiveData<List<RssItem>> {
        val data = MutableLiveData<List<RssItem>>()
        rssAPI.getRss(url).enqueue(object : Callback<RssFeed> {
            override fun onResponse(call: Call<RssFeed>, response: Response<RssFeed>) {
                // A non-success response has no body, so it also yields null rather than an empty
                // list.
                data.value = response.body()?.items
            }

            // A failed request emits null too, so observers show the error.
            override fun onFailure(call: Call<RssFeed>, t: Throwable) {
                data.value = null
            }
        })

        // Returned immediately, before either callback sets a value.
        return data
    }
}
