/*
 * Wraps Retrofit's asynchronous enqueue so each request outcome is routed to the error, complete
 * and success callbacks. A 2xx response passes its body to success. Any other status has its error
 * body parsed into HttpErrorMsg, whose error text is toasted and then passed to error. Transport
 * failures map to HTTP_ERROR_TIMEOUT or HTTP_ERROR_CONNECT. The default error handler toasts
 * through the shared ctx.
 */
package com.ellelix.zcgamesdk.api

import com.ellelix.zcgamesdk.util.GsonUtils
import com.ellelix.zcgamesdk.util.Logger
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 网络调用的核心方法，扩展自Call
 * 当错误信息无法解析且为"[]"时，按请求成功处理，防止Crash
 * error和success都会走complete
 * */
fun <T> Call<T>.asyncCall(
    /**请求错误，服务器返回的错误信息*/
    error: (String) -> Unit = { ctx.toast(it) },
    /**请求结束*/
    complete: () -> Unit = {},
    /**请求成功 */
    success: (T?) -> Unit = {}
) {
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // complete is invoked first, before the cancellation check, so it runs ahead of
            // success or error.
            complete.invoke()
           Logger.e("APICall","onResponse")
            if (!call.isCanceled) {
                if (response.isSuccessful) {
                    // Exceptions thrown by the success handler are caught and printed, so a
                    // failing handler never falls through to error.
                    try {
                        Logger.e("APICall","response.body()="+response.body())
                        success.invoke(response.body())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // 错误体只能读取一次，解析失败时复用已读取的内容
                    var errorMsg: String? = null
                    try {
                        // With no error body, the !! throws while errorMsg is still null, so the
                        // catch sends HTTP_ERROR_CONNECT to error.
                        errorMsg = response.errorBody()!!.string()
                        // A body that cannot be parsed as HttpErrorMsg also lands in the catch
                        // below.
                        val httpErrorMsg = GsonUtils.parserJsonToBean(errorMsg, HttpErrorMsg::class.java)
                        Logger.e("APICall","errorBean"+httpErrorMsg.error)
                        // Parsed messages are toasted here even when the caller supplies its own
                        // error handler.
                        ctx.toast(httpErrorMsg.error)
                        error(httpErrorMsg.error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e("APICall","errorMsg="+errorMsg)
                        // A body of "[]" that fails to parse counts as success; body() is null on
                        // a non-2xx response, so success gets null. Any other body is a failure.
                        if (!errorMsg.isNullOrEmpty() && errorMsg == "[]") {
                            success.invoke(response.body())
                        } else {
                            error(HTTP_ERROR_CONNECT)
                        }
                    }
                }
            }
        }
        override fun onFailure(call: Call<T>, t: Throwable) {
            Logger.e("APICall","onFailure")
            t.printStackTrace()
            // Unlike onResponse, complete runs here only for calls that were not canceled, so a
            // canceled failure triggers no callback at all.
            if (!call.isCanceled) {
                complete.invoke()
                // An UnknownHostException, for example, is not a timeout and maps to
                // HTTP_ERROR_CONNECT.
                if (t is SocketTimeoutException) {
                    error(HTTP_ERROR_TIMEOUT)
                } else {
                    error(HTTP_ERROR_CONNECT)
                }
            }
        }
    })
}
