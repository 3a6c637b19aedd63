/*
 * Declares the reads the app depends on: channels, one channel's programmes between two dates,
 * configuration and CInfo. Each returns LiveData wrapping Either, so results arrive later as
 * success or error.
 */
package com.calberix.hdchannels.repository

import android.arch.lifecycle.LiveData

import com.calberix.hdchannels.model.CInfo
import com.calberix.hdchannels.model.Channel
import com.calberix.hdchannels.model.CryConfigurationResponse
import com.calberix.hdchannels.model.Either
import com.calberix.hdchannels.model.Programme

interface Repository {
    fun getChannels(): LiveData<Either<List<Channel>>>
    fun getChannelSchedule(channelName: String, startDate: String, endDate: String): LiveData<Either<List<Programme>>>
    fun getCryConfiguration(): LiveData<Either<CryConfigurationResponse>>
    fun getCInfo(): LiveData<Either<List<CInfo>>>
}
