/*
 * Runs blocks away from the caller: runOnDiskIo queues them on one lazily created background
 * thread, so they run one at a time in submission order, while runOnUiThread posts them to the
 * main looper.
 */
package com.ellelix.zcgamesdk.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object PluginExecutors {
    private val diskIO: Executor by lazy { Executors.newSingleThreadExecutor() }

    private val mainThread: Executor by lazy { MainThreadExecutor() }

    fun runOnDiskIo(block: (() -> Unit)) {
        diskIO.execute { block.invoke() }
    }

    fun runOnUiThread(block: (() -> Unit)) {
        mainThread.execute { block.invoke() }
    }

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // Always posts rather than running inline, so the block runs later even when called on
            // the main thread.
            mainThreadHandler.post(command)
        }
    }
}
