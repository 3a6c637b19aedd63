/*
 * View and String helpers.
 */
package com.calberix.hdchannels.app

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Passing this as the parent lets the layout's root params resolve even when it is not attached.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

/**
 * Also counts the literal text "null"; the receiver is non-null, so a real null cannot reach it.
 */
fun String.isNullOrBlankOrNullString(): Boolean =
        this.isBlank() || this.equals("null")
