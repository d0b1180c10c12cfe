/*
 * Parses the eSE OS name property into a name, a vendor type and a version. getEseProtocolType
 * returns 2 for vendor types 1 and 2 at version 5.1 or above, 1 below that, and 0 for other
 * vendors.
 */
package com.cydarex.factory.ese;

import android.text.TextUtils;

public class CosInfo {
	private String cosName;
	// 1: JCOP, 2: UT, 0: other
	private int chipVendorType;
	private float cosVersion;
	
	public CosInfo(String propCosName) {
		if (TextUtils.isEmpty(propCosName)) {
			cosName = "UNKNOWN";
			chipVendorType = 0;
			cosVersion = 0;
			return;
		}
		extractCosName(propCosName);
		extractChipVendorType();
		extractCosVersion();
	}
	
	public int getEseVendorType() {
		return chipVendorType;
	}
	
	public float getOsVersion() {
		return cosVersion;
	}
	
	public int getEseProtocolType() {
		switch (chipVendorType) {
		case 1:
			return (cosVersion >= 5.1f) ? 2 : 1;
		case 2:
			return (cosVersion >= 5.1f) ? 2 : 1;
		default:
			return 0;
		}
	}
	
	private void extractCosName(String propCosName) {
		try {
			// Keeps the text before the first underscore. A value made only of underscores splits
			// to an empty array, so indexing throws and the name becomes UNKNOWN.
			cosName = propCosName.split("_")[0];
		} catch (Exception e) {
			cosName = "UNKNOWN";
		}
	}
	
	private void extractChipVendorType() {
		if (cosName.contains("JCOP")) {
			chipVendorType = 1;
		} else if (cosName.contains("UT")) {
			chipVendorType = 2;
		} else {
			chipVendorType = 0;
		}
	}
	
	private void extractCosVersion() {
		// Keeps only digits and dots, e.g. JCOP5.1 gives 5.1. With no digits or with several dots,
		// parsing fails and the version stays 0.
		String cosVerStr = cosName.replaceAll("[^0-9.]", "");
		try {
			cosVersion = Float.parseFloat(cosVerStr);
		} catch (Exception e) {
			cosVersion = 0;
		}
	}
}
