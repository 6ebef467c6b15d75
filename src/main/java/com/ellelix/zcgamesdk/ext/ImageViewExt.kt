package com.ellelix.zcgamesdk.ext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.ellelix.zcgamesdk.util.PluginExecutors
import java.net.HttpURLConnection
import java.net.URL

/**
 * Connect and read each get 10 seconds, so a stalled fetch gives up after about 20 in all.
 */
private const val TIMEOUT_MILLIS = 10000

/**
 * Loads a remote image into this view in the background. The view's tag holds the latest url, so a
 * late answer for an earlier url is dropped; any failure leaves the view as it is.
 */
fun ImageView.loadImage(url: String) {
    val view = this
    // The tag is set before the fetch starts, so a later call with another url makes this result
    // be dropped below.
    view.tag = url
    PluginExecutors.runOnDiskIo {
        val bitmap = fetchBitmap(url)
        // A null bitmap means the fetch failed, and nothing is posted to the UI.
        if (bitmap != null) {
            PluginExecutors.runOnUiThread {
                if (view.tag == url) {
                    view.setImageBitmap(bitmap)
                }
            }
        }
    }
}

private fun fetchBitmap(url: String): Bitmap? {
    var connection: HttpURLConnection? = null
    return try {
        connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        // Any status other than 200 gives null.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            null
        } else {
            // decodeStream gives null for data that is not an image.
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        }
    } catch (e: Exception) {
        null
    } finally {
        // Runs on every path, failures included.
        connection?.disconnect()
    }
}
