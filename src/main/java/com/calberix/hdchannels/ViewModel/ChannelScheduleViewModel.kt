/*
 * Fetches one channel's programme schedule for the current local day by building a
 * midnight-to-midnight range and handing both ends, as yyyyMMddHHmm strings, to the repository.
 */
package com.calberix.hdchannels.ViewModel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import com.calberix.hdchannels.app.DateUtils
import com.calberix.hdchannels.app.Injection
import com.calberix.hdchannels.model.Either
import com.calberix.hdchannels.model.Programme
import java.util.Calendar
import java.util.GregorianCalendar

class ChannelScheduleViewModel(application: Application) : AndroidViewModel(application) {
    private val api = Injection.provideRepository()

    fun getSchedule(channel: String): LiveData<Either<List<Programme>>> {
        // schedule range: today's midnight up to the next midnight
        val calendar = GregorianCalendar()
        // HOUR_OF_DAY is the 24-hour field, so this zeroes the hour for both morning and afternoon
        // calls.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startDate = DateUtils.toSimpleString(calendar.time)
        // Adding one day rolls over month and year ends, so the end bound is always the next
        // midnight.
        calendar.add(Calendar.DATE, 1)
        val endDate = DateUtils.toSimpleString(calendar.time)
        return api.getChannelSchedule(channel, startDate, endDate)
    }
}
