/*
 * Fallback vendor that returns fixed failure strings shaped like the real results, without
 * contacting any element.
 */
package com.cydarex.factory.ese.vendor;

public class VendorDummy extends Vendor {
    @Override
    public String performRestrictedCheck() {
        return "NG,NA,NA";
    }

    @Override
    public String getUWBInformation() {
        return "NG\ngetUWBInformation not implemented.|NA|NA|NA|NA|NA|NA";
    }
}
