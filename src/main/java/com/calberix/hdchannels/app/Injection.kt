/*
 * Builds the repositories and the Retrofit service interfaces the rest of the app uses. The
 * channel API uses Gson conversion and an OkHttp client with a logging interceptor, while the RSS
 * API uses an RSS converter and Retrofit's own default client. Nothing is cached: every provide
 * call builds new objects.
 */
package com.calberix.hdchannels.app

import com.calberix.hdchannels.repository.ChannelApi
import com.calberix.hdchannels.repository.RSSRepository
import com.calberix.hdchannels.repository.RemoteRepository
import com.calberix.hdchannels.repository.Repository
import com.calberix.hdchannels.repository.RssService
import me.toptas.rssconverter.RssConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Injection {

    /**
     * Each call returns a new RemoteRepository, so every view model holds its own instance.
     */
    fun provideRepository(): Repository = RemoteRepository()

    fun provideRSSService(): RSSRepository {
        return RSSRepository()
    }

    /**
     * Each call builds a new Retrofit and OkHttpClient. Retrofit requires the base URL to end in
     * "/". The system properties hdchannels.apiUrl and hdchannels.rssUrl point the app at another
     * server.
     */
    private fun provideRetrofit(): Retrofit {
        return Retrofit.Builder()
                .baseUrl(System.getProperty("hdchannels.apiUrl", "https://config.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(provideOkHttpClient())
                .build()
    }

    private fun provideRssRetrofit(): Retrofit {
        // No client is set here, so RSS calls use Retrofit's default OkHttpClient without the
        // logging interceptor.
        return Retrofit.Builder()
                .baseUrl(System.getProperty("hdchannels.rssUrl", "https://movieweb.com/rss/"))
                .addConverterFactory(RssConverterFactory.create())
                .build()
    }

    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        val interceptor = HttpLoggingInterceptor()
        // NONE makes the interceptor log nothing; raising the level would log requests and
        // responses.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        return interceptor
    }

    private fun provideOkHttpClient(): OkHttpClient {
        val client = OkHttpClient.Builder()
        client.addInterceptor(provideLoggingInterceptor())
        return client.build()
    }

    fun provideChannelApi(): ChannelApi {
        // create returns a proxy whose calls are sent relative to the apiUrl base.
        return provideRetrofit().create(ChannelApi::class.java)
    }

    fun provideRSSAPI(): RssService {
        return provideRssRetrofit().create(RssService::class.java)
    }
}
