package com.ellelix.zcgamesdk.ext

import android.content.Context
import android.content.pm.PackageManager

/**
 * Whether the app with this package name is installed.
 */
fun Context.installed(packageName: String): Boolean {
    return try {
        // Flags 0 because only existence matters. A package this app cannot see also reads as not
        // installed.
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
