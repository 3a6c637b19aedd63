/*
 * Pairs a Status with optional data and an ApiError; success leaves apiError null, and error sets
 * it while still allowing data.
 */
package com.calberix.hdchannels.model

data class Either<T>(val status: Status, val data: T?, val apiError: ApiError?) {
    companion object {

        fun <T> success(data: T?): Either<T> {
            return Either(Status.SUCCESS, data, null)
        }

        fun <T> error(error: ApiError, data: T?): Either<T> {
            return Either(Status.ERROR, data, error)
        }
    }
}
