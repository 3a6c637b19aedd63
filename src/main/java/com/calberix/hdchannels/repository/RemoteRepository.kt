/*
 * Implements Repository by sending one asynchronous request per call through the API object from
 * Injection and exposing the outcome as LiveData. Each method creates a fresh MutableLiveData,
 * enqueues the call and returns at once, so observers see nothing until a callback fires. A
 * successful HTTP response has its body handed to a decrypt helper whose callback posts
 * Either.success. A transport failure or non-success status posts Either.error tagged with an
 * ApiError value. The API object is the only state the methods share.
 */
package com.calberix.hdchannels.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.calberix.hdchannels.app.Injection
import com.calberix.hdchannels.model.ApiError
import com.calberix.hdchannels.model.CInfo
import com.calberix.hdchannels.model.Channel
import com.calberix.hdchannels.model.ChannelResponse
import com.calberix.hdchannels.model.CryConfigurationResponse
import com.calberix.hdchannels.model.DataResponse
import com.calberix.hdchannels.model.Either
import com.calberix.hdchannels.model.Programme
import com.calberix.hdchannels.model.ScheduleResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RemoteRepository : Repository {

    /**
     * Obtained once per repository instance and used by all four methods.
     */
    private val channelApi = Injection.provideChannelApi()

    override fun getChannels(): LiveData<Either<List<Channel>>> {
        // A new holder per call with nothing cached, so every call makes a fresh request and
        // callers must observe the LiveData this call returns.
        val data = MutableLiveData<Either<List<Channel>>>()
        // Retrofit on Android delivers enqueue callbacks on the main thread, which is what setting
        // value directly requires.
        channelApi.getChannels("HD Channels").enqueue(object : Callback<DataResponse<ChannelResponse>> {
            override fun onFailure(call: Call<DataResponse<ChannelResponse>>, t: Throwable) {
                // The throwable is dropped, so observers cannot tell a network failure from a
                // non-success status.
                data.value = Either.error(ApiError.CHANNELLIST, null)
            }

            override fun onResponse(call: Call<DataResponse<ChannelResponse>>,
                                    response: Response<DataResponse<ChannelResponse>>) {
                // True only for HTTP status codes 200 to 299.
                if (response.isSuccessful) {
                    // If the body is null, the safe call skips decryption and no value is ever
                    // set, so observers keep waiting. A null decrypted object still posts success,
                    // with a null list.
                    response.body()?.decryptData(ChannelResponse::class.java) {
                        data.value = Either.success(it?.channel)
                    }
                } else {
                    data.value = Either.error(ApiError.CHANNELLIST, null)
                }
            }
        })
        // Returned empty and filled later by one of the callbacks above.
        return data
    }

    override fun getChannelSchedule(channelName: String, startDate: String, endDate: String): LiveData<Either<List<Programme>>>{
        val data = MutableLiveData<Either<List<Programme>>>()
        // The channel name and both dates are passed through unchanged, with no format check here.
        channelApi.getChannelSchedules(channelName, startDate, endDate).enqueue(object : Callback<DataResponse<ScheduleResponse>> {
            override fun onFailure(call: Call<DataResponse<ScheduleResponse>>, t: Throwable) {
                data.value = Either.error(ApiError.SCHEDULE, null)
            }

            override fun onResponse(call: Call<DataResponse<ScheduleResponse>>, response: Response<DataResponse<ScheduleResponse>>) {
                if(response.isSuccessful){
                    response.body()?.decryptData(ScheduleResponse::class.java){
                        // Only the programmes of the first channel in the schedule are returned;
                        // any null link along the chain, or no channel, yields success with null.
                        val programme = it?.schedule?.channel?.firstOrNull()?.programme
                        data.value = Either.success(programme)
                    }
                }else{
                    data.value = Either.error(ApiError.SCHEDULE, null)
                }

            }

        })
    return data
    }

    override fun getCryConfiguration(): LiveData<Either<CryConfigurationResponse>> {
        val data = MutableLiveData<Either<CryConfigurationResponse>>()
        channelApi.getCryConfiguration().enqueue(object : Callback<DataResponse<CryConfigurationResponse>> {
            override fun onFailure(call: Call<DataResponse<CryConfigurationResponse>>, t: Throwable) {
                data.value = Either.error(ApiError.SCHEDULE, null)
            }

            override fun onResponse(call: Call<DataResponse<CryConfigurationResponse>>,
                                    response: Response<DataResponse<CryConfigurationResponse>>) {
                if(response.isSuccessful){
                    // The whole decrypted response is posted, not one field of it.
                    response.body()?.decryptData(CryConfigurationResponse::class.java){
                        data.value = Either.success(it)
                    }
                }else{
                    data.value = Either.error(ApiError.SCHEDULE, null)
                }

            }

        })
        return data
    }

    override fun getCInfo(): LiveData<Either<List<CInfo>>> {
        val data = MutableLiveData<Either<List<CInfo>>>()
        channelApi.getCInfo().enqueue(object : Callback<DataResponse<Array<CInfo>>> {
            override fun onFailure(call: Call<DataResponse<Array<CInfo>>>, t: Throwable) {
                data.value = Either.error(ApiError.CINFO, null)
            }

            override fun onResponse(call: Call<DataResponse<Array<CInfo>>>,
                                    response: Response<DataResponse<Array<CInfo>>>) {
                if (response.isSuccessful) {
                    // Uses decryptCinfo instead of decryptData. The decoded array is turned into a
                    // List, and a null result stays null.
                    response.body()?.decryptCinfo(Array<CInfo>::class.java) {
                        data.value = Either.success(it?.toList())
                    }
                } else {
                    data.value = Either.error(ApiError.CINFO, null)
                }
            }
        })
        return data
    }

}
