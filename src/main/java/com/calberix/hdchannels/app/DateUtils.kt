package com.calberix.hdchannels.app

import java.text.SimpleDateFormat
import java.util.Date

object DateUtils{
    /**
     * @param date to be converted to a string
     * @return string of the form yyyyMMddHHmm
     */
    fun toSimpleString(date: Date): String {
        // A new formatter per call shares no SimpleDateFormat state between threads. It uses the
        // default time zone, and seconds are dropped.
        return SimpleDateFormat("yyyyMMddHHmm").format(date)
    }
}
