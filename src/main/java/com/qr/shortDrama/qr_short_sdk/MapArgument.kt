package com.qr.shortDrama.qr_short_sdk

/**
 * Reads a creation argument as MethodCall.argument reads a call's: the value under key, cast
 * unchecked to what the caller takes.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Map<*, *>.argument(key: String): T? = this[key] as T?
