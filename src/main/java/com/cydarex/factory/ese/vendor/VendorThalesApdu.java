/*
 * Holds the raw command APDUs that VendorThales sends: a prefix that getAcDumpApduList extends
 * with an index byte, the lite dump command, the FDC applet select and the eSE state query.
 */
package com.cydarex.factory.ese.vendor;

public class VendorThalesApdu {
    public static final byte[] APDU_GET_AC_DUMP_PREFIX = new byte[] {
            (byte)0x80, (byte)0x07, (byte)0x00
    };
    public static final byte[] APDU_GET_AC_DUMP_LITE = new byte[] {
            (byte)0x80, (byte)0x09, (byte)0x00, (byte)0x00, (byte)0x00
    };
    public static final byte[] APDU_SELECT_FDC_APPLET = new byte[] {
            (byte)0x00, (byte)0xA4, (byte)0x04, (byte)0x00,
            (byte)0x0D, (byte)0xA0, (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x18, (byte)0x02, (byte)0x46, (byte)0x44, (byte)0x46,
            (byte)0x41, (byte)0x50, (byte)0x50, (byte)0x01
    };
    public static final byte[] APDU_CHECK_ESE_STATE = new byte[] {
            (byte)0x80, (byte)0x03, (byte)0x00, (byte)0x00, (byte)0x01
    };
}
