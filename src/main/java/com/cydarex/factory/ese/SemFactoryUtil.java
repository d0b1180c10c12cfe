/*
 * Reads eSE system properties and fetches the CPLC, the restricted-check result and the UWB
 * information. The CPLC and restricted checks first go through a VendorHandler built from the OS
 * name property. They fall back to the SEM service manager when that answer is empty or marked as
 * failed. Both of these public getters catch exceptions and return NG instead of throwing.
 */
package com.cydarex.factory.ese;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.service.SemService.SemServiceManager;
import com.cydarex.factory.ese.vendor.VendorHandler;
import com.cydarex.factory.util.CommonUtil;

public class SemFactoryUtil {
	private static final String TAG = "SemFactoryUtil";

	public static String getCosNamePropVal() {
		return CommonUtil.getSystemProperty("ro.security.ese.cosname");
	}
	
	public static String getEseApColdReset() {
		return CommonUtil.getSystemProperty("ro.security.eseapcr");
	}
	
	public static String getFactoryBinFinalChipCheckPropVal() {
		return CommonUtil.getSystemProperty("ro.security.bapcheck");
	}
	
	public static String getEseDrvPropVal() {
		return CommonUtil.getSystemProperty("ro.security.esedrv");
	}
	
	public static String getFactoryInitCheckPropVal() {
		return CommonUtil.getSystemProperty("nfc.factoryinit");
	}
	
	/**
	 * A vendor answer of 90 or more hex chars ending in 9000 is cut to chars 6 to 89, giving an
	 * 84-char CPLC. One that ends in 9000 but is shorter gives an empty string, with no fallback.
	 * An answer under 4 chars makes substring throw, which gives NG.
	 */
	public static String getCplc(Context context) {
		String eseCplc = "";

		try {
			eseCplc = getCplcViaReeInterface(context);
			if (TextUtils.isEmpty(eseCplc)) {
				Log.e(TAG, "Failed to get CPLC, try again via TEE interface again");
				eseCplc = getCplcViaTeeInterface(context);
			} else if (eseCplc.substring(eseCplc.length() - 4, eseCplc.length()).equals("9000")) {
				// Strip the response header and status word
				eseCplc = (eseCplc.length() >= 90) ? eseCplc.substring(6, 90) : "";
			} else {
				Log.e(TAG, "Failed to get CPLC, try again via TEE interface again");
				eseCplc = getCplcViaTeeInterface(context);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception occurred during getCplc : " + e);
			eseCplc = "NG";
		}

		Log.i(TAG, "getCplc ret = " + eseCplc);

		return eseCplc;
	}
	
	
	/**
	 * Falls back to the TEE path when the vendor answer is null or contains NG followed by a
	 * comma. An empty answer, or any other answer, is returned as it is.
	 */
	public static String getRestricted(Context context) {
		String eseRestricted = "";

		try {
			eseRestricted = getRestrictedViaReeInterface(context);
			if (eseRestricted == null || eseRestricted.contains("NG,")) {
				Log.e(TAG, "Failed to check restricted via REE interface, try again via TEE interface again");
				eseRestricted = getRestrictedViaTeeInterface(context);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception occurred during getRestricted" + e);
			eseRestricted = "NG";
		}

		Log.i(TAG, "getRestricted ret = " + eseRestricted);
		return eseRestricted;
	}

	
	/**
	 * Returns NONE when the device lacks the UWB feature, NG when no SEM service manager is
	 * available, and otherwise the vendor handler's answer for the OS name property.
	 */
	public static String getUWBInformation(Context context) {
		PackageManager packageManager = context.getPackageManager();
		if (!packageManager.hasSystemFeature("samsung.hardware.uwb")) {
			return "NONE";
		}
		
		SemServiceManager semServiceManager = CommonUtil.getSemServiceManager(context);
		if (semServiceManager == null) {
			Log.e(TAG, "Failed to get semServiceManager");
			return "NG";
		}
		
		String cosName = SemFactoryUtil.getCosNamePropVal();
		VendorHandler vendorHandler = new VendorHandler(context, cosName);
		return vendorHandler.getUWBInformation();
	}

	/**
	 * A new VendorHandler is built on every call, so nothing is kept between requests.
	 */
	private static String getCplcViaReeInterface(Context context) {
		String cosName = SemFactoryUtil.getCosNamePropVal();
    	VendorHandler vendorHandler = new VendorHandler(context, cosName);
    	return vendorHandler.getCPLC();
	}
	
	private static String getRestrictedViaReeInterface(Context context) {
		String cosName = SemFactoryUtil.getCosNamePropVal();
    	VendorHandler vendorHandler = new VendorHandler(context, cosName);
    	return vendorHandler.performRestrictedCheck();
	}
	
	private static String getCplcViaTeeInterface(Context context) {
		String eseCplc = "NG";
		SemServiceManager semServiceManager = CommonUtil.getSemServiceManager(context);
		if (semServiceManager == null) {
			Log.e(TAG, "Failed to get semServiceManager");
			return "NG";
		}
		
		try {
			eseCplc = semServiceManager.getCPLC14mode();
			if (TextUtils.isEmpty(eseCplc)) {
				Log.e(TAG, "CPLC is empty");
				eseCplc = "NG";
			} else {
				// Uses the same 6-to-90 cut as the vendor path, but a short answer gives NG here
				// rather than an empty string.
				eseCplc = (eseCplc.length() >= 90) ? eseCplc.substring(6, 90) : "NG";
			}
		} catch (Exception e) {
			// An exception from getCPLC14mode leaves eseCplc at its starting value of NG.
			Log.e(TAG, "Exception occurred during getCplcViaTeeInterface" + e);
		}

		return eseCplc;
	}

	private static String getRestrictedViaTeeInterface(Context context) {
		String eseRestricted = "NG";
		SemServiceManager semServiceManager = CommonUtil.getSemServiceManager(context);
		if (semServiceManager == null) {
			Log.e(TAG, "Failed to get semServiceManager");
			return "NG";
		}

		try {
			// Any non-empty answer is returned unchanged; the "NG," check used on the vendor
			// answer is not applied here.
			eseRestricted = semServiceManager.getRestrictedCheck05mode();
			if (TextUtils.isEmpty(eseRestricted)) {
				Log.e(TAG, "getRestrictedCheck05mode is empty");
				eseRestricted = "NG";
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception occurred during getRestrictedViaTeeInterface : " + e);
			eseRestricted = "NG";
		}

		return eseRestricted;
	}
}
