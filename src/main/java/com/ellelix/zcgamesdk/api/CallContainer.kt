/*
 * Gathers Retrofit calls so they can be dropped together. clear cancels each executed call that is
 * not already cancelled, empties the list, and prints any exception instead of throwing.
 */
package com.ellelix.zcgamesdk.api

import retrofit2.Call

class CallContainer {
    private val mCalls: MutableList<Call<out Any>> = mutableListOf()

    fun add(call: Call<out Any>) {
        mCalls.add(call)
    }

    fun clear() {
        try {
            mCalls.forEach {
                if (!it.isCanceled && it.isExecuted) {
                    it.cancel()
                }
            }
            mCalls.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
