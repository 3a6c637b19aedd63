package com.calberix.hdchannels.repository

import com.calberix.hdchannels.model.CInfo
import com.calberix.hdchannels.model.ChannelResponse
import com.calberix.hdchannels.model.CryConfigurationResponse
import com.calberix.hdchannels.model.DataResponse
import com.calberix.hdchannels.model.ScheduleResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ChannelApi {

    /**
     * API get method to provide the [ChannelResponse] data model containing all
     * properties.
     * @param genre [String] Corresponding category to query specific channels
     * names.
     * @return [Call] is a wrapper to handle the response by an specific instance
     * while this [Call] allows to post a request and then use the response object
     * that contains the [ChannelResponse] data model.
     */
    @GET(value = "channellist")
    fun getChannels(
            @Query("genre") genre: String
    ): Call<DataResponse<ChannelResponse>>

    /**
     * All three query values are sent as plain strings, so the caller owns the date format the
     * server expects.
     */
    @GET(value = "channellist/detail")
    fun getChannelSchedules(
            @Query("channelname") channelName: String,
            @Query("startdate") startDate: String,
            @Query("enddate") endDate: String
    ): Call<DataResponse<ScheduleResponse>>

    /**
     * The body is a JSON array, so it maps to Array rather than a single object.
     */
    @GET(value = "cinfo")
    fun getCInfo(): Call<DataResponse<Array<CInfo>>>

    /**
     * The path is relative to the Retrofit base URL, like every endpoint here.
     */
    @GET(value = "config")
    fun getCryConfiguration(): Call<DataResponse<CryConfigurationResponse>>
}
