/*
 * Hands the repository's channel info list straight to the UI as LiveData of Either; the view
 * model keeps no copy of its own.
 */
package com.calberix.hdchannels.ViewModel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import com.calberix.hdchannels.app.Injection
import com.calberix.hdchannels.model.CInfo
import com.calberix.hdchannels.model.Either

class LiveChannelViewModel(application: Application) : AndroidViewModel(application) {
    private val channelApi = Injection.provideRepository()

    fun getLiveChannels(): LiveData<Either<List<CInfo>>> {
        return channelApi.getCInfo()
    }
}
