/*
 * Parses a COS description string, picks one vendor implementation from its vendor type, and then
 * forwards each check to that vendor. Type 1 builds VendorNxp, type 2 builds VendorThales, and any
 * other value yields VendorDummy's fixed failure strings.
 */
package com.cydarex.factory.ese.vendor;

import android.content.Context;

import com.cydarex.factory.ese.CosInfo;

public class VendorHandler {
    private Vendor vendor;

    public VendorHandler(Context context, String cosInfoString) {
        CosInfo cosInfo = new CosInfo(cosInfoString);
        switch (cosInfo.getEseVendorType()) {
            case 1 :
                vendor = new VendorNxp(context, cosInfo);
                break;
            case 2 :
                vendor = new VendorThales(context, cosInfo);
                break;
            default:
                vendor = new VendorDummy();
        }
    }

    public String performRestrictedCheck() {
        return vendor.performRestrictedCheck();
    }

    public String getCPLC() {
        return vendor.getCPLC();
    }

    public String getUWBInformation() {
        return vendor.getUWBInformation();
    }
}
