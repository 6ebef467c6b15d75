/*
 * Reads facts about the running app from PackageManager: icon, label, version name and code,
 * requested permissions, and the first signing signature as a string. Each public method first
 * resolves the package name through getPackageName, then queries that package with the flags it
 * needs. A NameNotFoundException is printed, and the method returns its starting default: null, or
 * 0 for the version code.
 */
package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;

public class AppInfo {
	
	private static String getPackageName(Context context) {
		String packagname = null;
		try {
			// Looks up PackageInfo for the context's own package name and returns its packageName
			// field, or null if the lookup fails.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packagname = info.packageName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packagname;
	}
	
	public static Drawable getAppIcon(Context context) {
		Drawable icon = null;
		try {
			String packagname = getPackageName(context);
			PackageManager pm = context.getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packagname,
					0);
			icon = applicationInfo.loadIcon(pm);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return icon;
	}
	
	public static String getAppVersionName(Context context) {
		String versionname = null;
		try {
			String packagname = getPackageName(context);
			PackageInfo packinfo = context.getPackageManager().getPackageInfo(
					packagname, 0);
			versionname = packinfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionname;
	}
	
	public static int getAppVersionCode(Context context) {
		int versioncode = 0;
		try {
			String packagname = getPackageName(context);
			PackageInfo packinfo = context.getPackageManager().getPackageInfo(
					packagname, 0);
			versioncode = packinfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versioncode;
	}
	
	public static String getAppName(Context context) {
		String appname = null;
		try {
			String packagname = getPackageName(context);
			PackageManager pm = context.getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packagname, 0);
			appname = applicationInfo.loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appname;
	}
	
	public static String[] getAppPremission(Context context) {
		String[] premission = null;
		try {
			String packagname = getPackageName(context);
			PackageInfo packinfo = context.getPackageManager().getPackageInfo(
					packagname, PackageManager.GET_PERMISSIONS);
			// requestedPermissions lists the permissions declared in the manifest, whether granted
			// or not, and is null when none are declared.
			premission = packinfo.requestedPermissions;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return premission;
	}
	
	public static String getAppSignature(Context context) {
		String signature = null;
		try {
			String packagname = getPackageName(context);
			Signature[] sigs = context.getPackageManager().getPackageInfo(
					packagname, PackageManager.GET_SIGNATURES).signatures;
			// Only the first signature is returned, as the hex character string from
			// Signature.toCharsString.
			signature = sigs[0].toCharsString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return signature;
	}
}
