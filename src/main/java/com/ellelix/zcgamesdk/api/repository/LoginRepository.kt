/*
 * Runs Retrofit calls through asyncCall while managing one loading dialog held by this singleton.
 * The overloads that take a Context show the dialog first. The two-argument forms pass
 * needCloseDialog as true. Every path reaches the core anyCallback or anyCallbackNeedError. Each
 * path binds the dialog's cancel listener to the current call, so cancelling the dialog cancels an
 * executed request. The core complete handler closes the dialog when asked and then calls
 * onComplete. The NeedError variants also forward error text to onFailure, while the others keep
 * asyncCall's default toast.
 */
package com.ellelix.zcgamesdk.api.repository

import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.FragmentActivity
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.widget.DialogLoading
import retrofit2.Call

object LoginRepository {
    /**
     * One instance is shared by every request, and each request sets its own cancel listener on
     * it.
     */
    var dialogLoading: DialogLoading = DialogLoading()
    fun <T> anyCallback(call: Call<T> ,needCloseDialog: Boolean, callback: ResultCallBack<T>?){
        if (dialogLoading!=null){
            dialogLoading.setOnCancelListener(object : DialogLoading.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    if (call != null) {
                        // Only enqueued calls are canceled; a call that has not started is left
                        // alone.
                        if (call.isExecuted) {
                            call.cancel()
                        }
                    }
                }
            })
        }
        // Error text is not forwarded here, so asyncCall's default toasts it, and the callback may
        // receive a null body.
        return call.asyncCall(success = { callback?.onSuccess(it) }, complete = {
            //关闭加载框
            if (needCloseDialog){
                closeDialog()
            }
            callback?.onComplete() })
    }
    fun  <T>  anyCallbackNeedError(call: Call<T>,needCloseDialog: Boolean, callback: ResultCallBack<T>?){
        if (dialogLoading!=null){
            dialogLoading.setOnCancelListener(object : DialogLoading.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    if (call != null) {
                        if (call.isExecuted) {
                            call.cancel()
                        }
                    }
                }
            })
        }
        // Errors reach callback.onFailure instead of the default toast; parsed server messages are
        // still toasted inside asyncCall.
        return call.asyncCall(complete = {
            //关闭加载框
            if (needCloseDialog){
                closeDialog()
            }
            callback?.onComplete() },success = { callback?.onSuccess(it) }, error = { callback?.onFailure(it) })
    }
    fun <T> anyCallback(call: Call<T> , callback: ResultCallBack<T>?){
        anyCallback(call, true,callback)
    }
    fun <T> anyCallbackNeedError(call: Call<T> , callback : ResultCallBack<T>?) {
        anyCallbackNeedError(call, true, callback)
    }

    /**
     * The dialog is shown before enqueuing so it is up while the request runs, and complete later
     * closes it.
     */
    fun <T> anyCallback(context: Context,call: Call<T>, callback: ResultCallBack<T>) {
        showDialog(context, call)
        anyCallback(call,callback)
    }
    fun <T> anyCallbackNeedError(context: Context,call: Call<T>, callback: ResultCallBack<T>) {
        showDialog(context, call)
        anyCallbackNeedError(call, callback)
    }
    /**
     * With needCloseDialog false the dialog stays open after completion, and the caller must call
     * closeDialog.
     */
    fun <T> anyCallback(context: Context,call: Call<T>,needCloseDialog: Boolean, callback: ResultCallBack<T>) {
        showDialog(context, call)
        anyCallback(call,needCloseDialog,callback)
    }
    fun <T> anyCallbackNeedError(context: Context,call: Call<T>,needCloseDialog: Boolean, callback: ResultCallBack<T>) {
        showDialog(context, call)
        anyCallbackNeedError(call, needCloseDialog,callback)
    }

    fun <T> showDialog(context: Context, call: Call<T>){
        if (dialogLoading == null) {
            dialogLoading = DialogLoading()
        }
        dialogLoading.setOnCancelListener(object : DialogLoading.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                if (call != null) {
                    if (call.isExecuted) {
                        call.cancel()
                    }
                }
            }
        })
        // Only a FragmentActivity can host the dialog; for any other context nothing is shown,
        // though the cancel listener is still set.
        if (context is FragmentActivity) {
            // These checks keep the shared dialog from being shown again while it is added,
            // visible or being removed.
            if (!dialogLoading.isAdded && !dialogLoading.isVisible && !dialogLoading.isRemoving) {
                dialogLoading.show(context)
            }
        }
    }
    /**
     * Because the dialog is shared, the first of several overlapping requests to complete closes
     * it for all of them.
     */
    fun closeDialog(){
        if (dialogLoading!=null){
            // Dismissing once added also closes a dialog whose window is not yet shown; repeated
            // closes are harmless.
            if (dialogLoading.isAdded) {
                dialogLoading.dismiss()
            }
        }
    }
}
