/*
 * Fragment base that gathers Retrofit calls via manageCall and clears them in onDestroyView. Calls
 * are tied to the view's lifetime, while the container itself lives as long as the fragment
 * instance.
 */
package com.ellelix.zcgamesdk.module.base

import android.support.v4.app.Fragment

import com.ellelix.zcgamesdk.api.CallContainer

import retrofit2.Call

open class BaseCallerFragment : Fragment() {
    open val callContainer = CallContainer()

    fun manageCall(call: Call<*>) {
        callContainer.add(call)
    }

    override fun onDestroyView() {
        callContainer.clear()
        super.onDestroyView()
    }
}
