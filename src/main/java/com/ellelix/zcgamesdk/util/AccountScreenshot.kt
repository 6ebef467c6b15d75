/*
 * Renders a newly created username and password into an off-screen layout, draws it to a bitmap
 * and saves it as a JPEG in the shared Pictures folder. createAccountScreenshot fills the text
 * views from its arguments and from ConfigBean, then measures and draws the view.
 * saveBitmapToLocal writes the file and, only after a completed write, shows a toast and has the
 * media scanner index it. Failures end in a log line or a printed stack trace, and nothing is
 * returned.
 */
package com.ellelix.zcgamesdk.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Environment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ellelix.zcgamesdk.model.ConfigBean
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Description: 账号截屏
 */
object AccountScreenshot {
    private const val TAG = "AccountScreenshot"
    /**
     * The first %s receives the date and the second the app name; the date colouring below depends
     * on the date starting right after the four leading characters.
     */
    private const val GAME_TEMPLATE = "此图为你%s在游戏《%s》中创建的临时账号和密码，请妥善保管。"

    @SuppressLint("InflateParams")
    fun createAccountScreenshot(context: Context, username: String, password: String) {
        // Without write permission the method returns before inflating anything, so no file or
        // toast is produced.
        if (!Util.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e(TAG, "createAccountScreenshot: 没有储存权限，跳过创建账号截图")
            return
        }

        val view = LayoutInflater.from(context).inflate(
            Util.getIdByName("layout", "zc_screenshot"),
            null, false
        )
        val tvAccount = view.findViewById<TextView>(Util.getIdByName("id", "zc_screenshot_username"))
        tvAccount.text = username
        val tvPwd = view.findViewById<TextView>(Util.getIdByName("id", "zc_screenshot_pwd"))
        tvPwd.text = password
        val qq = ConfigBean.getInstance().service_qq
        // The literal text "null" is rejected as well, so such a config value leaves the QQ view
        // as the layout defines it.
        if (!qq.isNullOrEmpty() && "null" != qq) {
            val tvQQ = view.findViewById<TextView>(Util.getIdByName("id", "zc_screenshot_qq"))
            tvQQ.text = String.format("QQ：%s", qq)
        }
        val tel = ConfigBean.getInstance().service_tel
        if (!tel.isNullOrEmpty() && "null" != tel) {
            val tvTel = view.findViewById<TextView>(Util.getIdByName("id", "zc_screenshot_tel"))
            tvTel.text = String.format("客服电话：%s", tel)
        }
        val desc = String.format(
            GAME_TEMPLATE, DateCompat.getCurrentDateString("yyyy.MM.dd"),
            Util.getAppName()
        )
        val left = desc.indexOf("《", 0)
        val right = desc.indexOf("》", 0)
        val ss = SpannableStringBuilder.valueOf(desc)
        val gameNameColor = ForegroundColorSpan(Color.parseColor("#4ac553"))
        val dateColor = ForegroundColorSpan(Color.parseColor("#4ac553"))
        // The span covers 《 through 》 inclusive, hence right + 1 as the exclusive end index.
        ss.setSpan(gameNameColor, left, right + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // A yyyy.MM.dd date is 10 characters and follows the four-character prefix, so it spans
        // indices 4 up to 14 exclusive.
        ss.setSpan(dateColor, 4, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val tvDesc = view.findViewById<TextView>(Util.getIdByName("id", "zc_screenshot_des"))
        tvDesc.text = ss

        // UNSPECIFIED lets the layout take its own natural size, which then sets the bitmap's
        // dimensions.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        view.measure(widthSpec, heightSpec)
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth,
            view.measuredHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)

        // layout must follow measure and precede draw, otherwise the view has zero bounds and
        // nothing is painted.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        // The timestamp keeps repeated screenshots for the same username from overwriting each
        // other.
        saveBitmapToLocal(context, bitmap, "$username-${System.currentTimeMillis()}.jpg")
    }

    private fun saveBitmapToLocal(context: Context, bitmap: Bitmap, bitmapName: String) {
        var fileOutputStream: FileOutputStream? = null
        var saved = false
        var file: File? = null
        try {
            file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                bitmapName
            )
            val byteArrayOutputStream = ByteArrayOutputStream()
            // Compression happens in memory before the file is opened, so a failure here leaves no
            // file stream to close.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(byteArrayOutputStream.toByteArray())
            fileOutputStream.flush()
            saved = true
        } catch (e: Exception) {
            e.printStackTrace()
            saved = false
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // saved stays false if any step threw, so the toast and scan only follow a finished write.
        if (saved && file != null) {
            ToastView.makeText(context, "您的账号已经保存，请到您的相册查看")
            scannerImage(context, file)
        }
    }

    private fun scannerImage(context: Context, file: File) {
        MediaScannerConnection.scanFile(context,
            arrayOf(file.path),
            null,
            null
        )
    }
}
