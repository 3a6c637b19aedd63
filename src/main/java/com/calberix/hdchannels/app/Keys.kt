package com.calberix.hdchannels.app

/**
 * Hands the key string on as it stands: the keys are used exactly as written.
 */
fun decodeKey(key: String): String = key
