/*
 * Two-state outcome flag with no attached data or extra states.
 */
package com.calberix.hdchannels.model

enum class Status {
    SUCCESS,
    ERROR
}
