/*
 * Fixed command byte arrays that VendorNxp passes unchanged to the protocol handler.
 */
package com.cydarex.factory.ese.vendor;

public class VendorNxpApdu {
    public static final byte[] APDU_UWB_SUS_SELECT =
            { 0x00, (byte) 0xA4, 0x04, 0x00, 0x10, (byte) 0xA0,
              0x00, 0x00, 0x03, (byte) 0x96, 0x54, 0x53, 0x00,
              0x00, 0x00, 0x01, 0x04, 0x02, 0x00, 0x00, 0x00, 0x00 };

    /**
     * Sent by checkRestricted, where the status word alone decides between OK and NG_RESTRICTED.
     */
    public static byte[] APDU_GET_MEMORY =
            { (byte) 0x80, (byte) 0xCA, (byte) 0xFF, (byte) 0x21, (byte) 0x00 };

    public static byte[] APDU_GET_COMPRESSED_AC_DUMP =
            { (byte) 0x00, (byte) 0xCA, (byte) 0x00, (byte) 0xFE,
              (byte) 0x00, (byte) 0x00, (byte) 0x02, (byte) 0xDF,
              (byte) 0x52, (byte) 0x00, (byte) 0x00 };


    /**
     * getAcDumpApduList copies these six bytes and appends an index byte and a zero byte.
     */
    public static byte[] APDU_GET_AC_DUMP_PREFIX =
            { (byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) 0xFE,
              (byte) 0x02, (byte) 0xDF };

    /**
     * Has the same layout as a getAcDumpApduList entry, with 0x26 as its index byte.
     */
    public static byte[] APDU_GET_AC_DUMP =
            { (byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) 0xFE,
              (byte) 0x02, (byte) 0xDF, (byte) 0x26, (byte) 0x00 };

    /**
     * getEseState reads the byte three from the end of this command's reply.
     */
    public static byte[] APDU_CHECK_ESE_STATE =
            { (byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) 0xFE,
              (byte) 0x02, (byte) 0xDF, (byte) 0x3C, (byte) 0x00 };

    /**
     * Sent by checkOkAttacked only when the COS version is 5.3 or higher.
     */
    public static byte[] APDU_CHECK_OK_ATTACKED =
            { (byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) 0xFE,
              (byte) 0x02, (byte) 0xDF, (byte) 0x5B, (byte) 0x00 };

    /**
     * The five UWB queries differ only in their fourth byte. They are sent after
     * APDU_UWB_SUS_SELECT in one session, in the order version, lifecycle, binding state, binding
     * history and sessions.
     */
    public static final byte[] APDU_UWB_SUS_GET_VERSION =
            { (byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) 0x40, (byte) 0x00 };

    public static final byte[] APDU_UWB_SUS_GET_LIFECYCLE =
            { (byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) 0x42, (byte) 0x00 };

    public static final byte[] APDU_UWB_SUS_GET_BINDING_HISTORY =
            { (byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) 0x45, (byte) 0x00 };

    public static final byte[] APDU_UWB_SUS_GET_BINDING_STATE =
            { (byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) 0x46, (byte) 0x00 };

    public static final byte[] APDU_UWB_SUS_GET_SESSIONS =
            { (byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) 0x47, (byte) 0x00 };
}
