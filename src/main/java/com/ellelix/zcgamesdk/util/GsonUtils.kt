package com.ellelix.zcgamesdk.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Gson parsing of JSON strings that arrive inside other responses (error bodies, pay signatures).
 * A Kotlin object because Java calls it through GsonUtils.INSTANCE.
 */
object GsonUtils {
    private val gson = Gson()

    /** Throws on malformed, mismatched or empty JSON instead of returning null. */
    fun <T> parserJsonToBean(json: String?, clazz: Class<T>): T {
        // Gson returns null for null or empty input; the elvis turns that into the same exception
        // as malformed JSON.
        return gson.fromJson(json, clazz) ?: throw JsonSyntaxException("empty json for ${clazz.simpleName}")
    }
}
