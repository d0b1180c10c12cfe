/*
 * Runs factory checks against a secure element and chooses the commands by the COS version read
 * from CosInfo. performRestrictedCheck returns "status,code,dump" text built from state,
 * restriction and access-control dump queries. getUWBInformation returns seven pipe-separated UWB
 * applet fields and logs a longer report. Each private check opens the shared handler, sends its
 * command and closes the handler before returning, so the checks run one after another in separate
 * sessions. ApduUtil.checkStatusWord results decide each outcome: 1 is treated as success and, in
 * checkRestricted, 5 as restricted.
 */
package com.cydarex.factory.ese.vendor;

import android.content.Context;
import android.util.Log;

import com.cydarex.factory.ese.ApduUtil;
import com.cydarex.factory.ese.CosInfo;
import com.cydarex.factory.ese.protocol.EseProtocolHandler;
import com.cydarex.factory.util.CommonUtil;

import java.util.ArrayList;

public class VendorNxp extends Vendor {
    /**
     * COS version from CosInfo; comparisons against 4.0, 5.1, 5.2 and 5.3 decide which path and
     * which commands are used.
     */
    private float cosVersion;

    public VendorNxp(Context context, CosInfo cosInfo) {
        cosVersion = cosInfo.getOsVersion();
        // The transport type comes from the same CosInfo, so the protocol and the version are
        // chosen together for each device.
        eseProtocolHandler = new EseProtocolHandler(context, cosInfo.getEseProtocolType());
        Log.d("SemFactoryVendorNxp", "NXP, COS version : " + cosVersion);
    }

    @Override
    public String performRestrictedCheck() {
        String resultString;

        // For example, a version of 3.5 takes the older path, which skips the element-state query
        // and always puts NA in the middle field.
        if (cosVersion >= 4.0F) {
            resultString = checkRestrictedJCOP40OrHigher();
        } else {
            resultString = checkRestrictedLessThanJCOP40();
        }

        Log.i("SemFactoryVendorNxp", "performRestrictedCheck : "+resultString);
        return resultString;
    }

    @Override
    public String getUWBInformation() {
        // logString only feeds the log. The caller gets resultString.
        String logString = "[UWB Information]\n";
        // Stays null on every early return and on any exception, so callers get null rather than a
        // partial result.
        String resultString = null;

        try {
            // If open fails, the method returns null without calling close; every later exit
            // closes the handler.
            if (eseProtocolHandler.open() == 0) {

                String versionString = "NG";
                String lifecycleString = "NG";
                String bindingStateString = "NG";
                String remainingBindingCountString = "NG";
                String remainingBindingCountBeforeLockingString = "NG";
                String totalBindingCountString = "NG";
                String uwbSubsystemCountString = "NG";
                String sessionIdsCountString = "NG";

                // All the following queries depend on this select succeeding; if it fails, the
                // handler is closed and null is returned.
                if (ApduUtil.checkStatusWord(eseProtocolHandler.transceive(VendorNxpApdu.APDU_UWB_SUS_SELECT)) == 1) {
                    byte[] response = eseProtocolHandler.transceive(VendorNxpApdu.APDU_UWB_SUS_GET_VERSION);
                    int ret = ApduUtil.checkStatusWord(response);
                    if (ret == 1) {
                        // Bytes 0 to 2 are printed as signed decimals, so a reply starting 01 02
                        // 03 gives "1.2.3".
                        versionString = String.format("%d.%d.%d", response[0], response[1], response[2]);
                    } else {
                        Log.e("SemFactoryVendorNxp", "Fail to get UWB SUS Applet version.");
                    }
                    logString += String.format("UWB SUS Applet version : %s%n", versionString);
                    // The version is the first result field; the lifecycle read next goes only
                    // into the log, not into resultString.
                    resultString = versionString + "|";

                    response = eseProtocolHandler.transceive(VendorNxpApdu.APDU_UWB_SUS_GET_LIFECYCLE);
                    ret = ApduUtil.checkStatusWord(response);
                    if (ret == 1) {
                        switch (response[0]) {
                            case 2 :
                                lifecycleString = "Personalized";
                                break;
                            case 3 :
                                lifecycleString = "Ready";
                                break;
                            case 4 :
                                lifecycleString = "Locked";
                                break;
                            default:
                                lifecycleString = "Unknown";
                        }
                        // The raw byte is kept next to the label, for example "Ready (3)".
                        lifecycleString = lifecycleString + String.format(" (%d)", response[0]);
                    } else {
                        Log.e("SemFactoryVendorNxp", "Fail to get UWB SUS Applet lifecycle.");
                    }
                    logString += String.format("UWB SUS Applet lifecycle : %s%n", lifecycleString);

                    response = eseProtocolHandler.transceive(VendorNxpApdu.APDU_UWB_SUS_GET_BINDING_STATE);
                    ret = ApduUtil.checkStatusWord(response);
                    // Byte 0 is the binding state, byte 1 the remaining re-binding count and byte
                    // 2 the remaining binding count before locking; each one feeds its own result
                    // field.
                    if (ret == 1) {
                        switch (response[0]) {
                            case 0 :
                                bindingStateString = "NG! not bound";
                                break;
                            case 1 :
                                bindingStateString = "NG! Bound, binding unlocked";
                                break;
                            case 2 :
                                bindingStateString = "Bound, binding locked";
                                break;
                            default :
                                bindingStateString = "Unknown";
                                break;
                        }
                        logString += String.format("UWB BINDING state : %s (%d)%n", bindingStateString, response[0]);
                        bindingStateString = bindingStateString + String.format(" (%d)", response[0]);

                        logString += String.format("Remaining re-binding : %d%n", response[1]);
                        remainingBindingCountString = String.format("%d", response[1]);

                        logString += String.format("Remaining binding before locking : %d%n", response[2]);
                        remainingBindingCountBeforeLockingString = String.format("%d", response[2]);
                    } else {
                        Log.e("SemFactoryVendorNxp", "Fail to get UWB Binding state");
                    }
                    // Fields two to four are appended even when the query failed, each then
                    // holding "NG", so the field count stays fixed.
                    resultString += bindingStateString + "|";
                    resultString += String.format("%s|%s|", remainingBindingCountString, remainingBindingCountBeforeLockingString);

                    logString += "[Binding History]\n";
                    response = eseProtocolHandler.transceive(VendorNxpApdu.APDU_UWB_SUS_GET_BINDING_HISTORY);
                    ret = ApduUtil.checkStatusWord(response);
                    if (ret == 1) {
                        // Big-endian unsigned count from bytes 0 and 1; for example, 0x01 0x02 gives 258.
                        totalBindingCountString = String.format("%d", ((response[0] & 0xFF) * 256 + (response[1] & 0xFF)));
                        uwbSubsystemCountString = String.format("%d", response[2]);

                        logString += String.format(" - Total binding count : %d%n", ((response[0] & 0xFF) * 256 + (response[1] & 0xFF)));
                        logString += String.format(" - UWB subsystem count : %d%n", response[2]);
                        logString += "   (binding count) ID\n";

                        // Three fixed entries of 17 bytes follow the 3-byte header, each a 16-byte
                        // ID followed by its binding count. Entry 1, for example, has its ID at 20
                        // to 35 and its count at 36.
                        byte[] uwbId = new byte[16];
                        StringBuilder sb = new StringBuilder();
                        for (int i=0; i<3; i++) {
                            System.arraycopy(response, 3 + (i*17), uwbId, 0, 16);
                            sb.append(String.format("   (%d) %s%n", response[19 + (i*17)], CommonUtil.bytesToHex(uwbId)));
                        }

                        logString += sb.toString();
                    } else {
                        Log.e("SemFactoryVendorNxp", "Fail to get UWB Binding history");
                    }
                    // Only the two totals reach the result; the per-entry IDs appear in the log
                    // alone.
                    resultString +=  String.format("%s|%s|", totalBindingCountString, uwbSubsystemCountString);

                    logString += "[Session IDs]\n";
                    response = eseProtocolHandler.transceive(VendorNxpApdu.APDU_UWB_SUS_GET_SESSIONS);
                    ret = ApduUtil.checkStatusWord(response);
                    if (ret == 1) {
                        sessionIdsCountString = String.format("%d", response[0]);
                        logString += String.format(" - Number of session entries : %d%n", response[0]);
                        logString += "   (#) ID\n";

                        byte[] sessionId = new byte[16];
                        StringBuilder sb = new StringBuilder();
                        // Byte 0 holds the entry count, and each entry is a length byte followed
                        // by that many ID bytes. With lengths 8 and 4, the IDs sit at 2 to 9 and
                        // 11 to 14.
                        int currIdx = 1;
                        for (int i = 1; i <=  response[0]; i++){
                            byte len = response[currIdx++];
                            // IDs are copied into one reused 16-byte buffer and the hex text is
                            // cut to len*2 characters, so bytes left over from a longer earlier ID
                            // are not shown. A length above 16 throws, and the method then returns
                            // null.
                            System.arraycopy(response, currIdx, sessionId, 0, len);
                            currIdx += len;
                            sb.append(String.format("   (%d) %s%n", i, CommonUtil.bytesToHex(sessionId).substring(0,(len*2))));
                        }

                        logString += sb.toString();
                    } else {
                        Log.e("SemFactoryVendorNxp", "Fail to get UWB Session IDs");
                    }
                    // The finished string has seven fields, for example "1.2.3|Bound, binding
                    // locked (2)|3|0|5|1|2".
                    resultString += sessionIdsCountString;
                } else {
                    Log.e("SemFactoryVendorNxp", "Fail to select UWB SUS Applet");
                    eseProtocolHandler.close();
                    return null;
                }
            } else {
                Log.e("SemFactoryVendorNxp", "Fail to open SE API");
                return null;
            }
        } catch (Exception e) {
            // Any exception, including an index past the end of a reply, discards the partial
            // result.
            Log.e("SemFactoryVendorNxp", "Exception occurred during getUWBInformation"+e);
            resultString = null;
        }

        // Reached after success and after an exception, so the session opened above is closed on
        // both of these paths.
        eseProtocolHandler.close();

        Log.i("SemFactoryVendorNxp", logString);
        return resultString;
    }

    /**
     * Maps the element state to a result. OK gives "OK,00,<dump>" and NG gives "NG,NA,NA".
     * NG_ATTACKED leads to the restriction and OK_ATTACKED queries and gives
     * "NG_RESTRICTED,NA,<dump>", "OK_ATTACKED,01,<dump>" or "NG_ATTACKED,01,<dump>".
     */
    private String checkRestrictedJCOP40OrHigher() {
        String resultString;
        String ret;

        Log.i("SemFactoryVendorNxp", "checkRestrictedJCOP40OrHigher");

        ret = getEseState();

        if (ret.equals("OK")) {
            resultString = ret + ",00," + getACDump();	// NORMAL
        } else if (ret.equals("NG_ATTACKED")) {
            ret = checkRestricted();
            // Sends the enhanced dump commands between the restriction query and the OK_ATTACKED
            // query; nothing they return enters the result.
            getEnhancedACDump();

            if (ret.equals("NG_RESTRICTED")) {
                resultString = ret + ",NA," + getACDump();	// RESTRICTED
            } else {
                // Below COS 5.3 this query returns NG without contacting the element, so such
                // versions end as NG_ATTACKED.
                ret = checkOkAttacked();

                if (ret.equals("OK_ATTACKED")) {
                    resultString = ret
                            + ",01,"
                            + getACDump();
                } else {
                    resultString = "NG_ATTACKED"
                            + ",01,"
                            + getACDump();
                }
            }
        } else if (ret.equals("NG")) {
            resultString = ret + ",NA,NA";
        } else {
            resultString = "NG,NA,NA";
            Log.e("SemFactoryVendorNxp", "Unknown result : " + ret);
        }

        Log.i("SemFactoryVendorNxp", "getRestrictedResult ret = "+ resultString);
        return resultString;
    }

    /**
     * Only the memory query decides the status here: NG yields "NG,NA,NA", while OK or
     * NG_RESTRICTED is followed by NA and the dump, as in "OK,NA,<dump>".
     */
    private String checkRestrictedLessThanJCOP40() {
        String resultString;

        Log.i("SemFactoryVendorNxp", "checkRestrictedLessThanJCOP40");

        resultString = checkRestricted();

        if (resultString.equals("NG")) {
            resultString = resultString + ",NA,NA";
        } else {
            resultString = resultString + ",NA," + getACDump();
        }

        return resultString;
    }

    /**
     * Returns OK, NG_ATTACKED or NG; NG also covers a failed open, a failed status, an unknown
     * marker byte and an exception.
     */
    private String getEseState() {
        String resultString = "NG";
        Log.i("SemFactoryVendorNxp", "getEseState");

        try {
            if (eseProtocolHandler.open() == 0) {
                byte[] response = eseProtocolHandler.transceive(VendorNxpApdu.APDU_CHECK_ESE_STATE);

                if (ApduUtil.checkStatusWord(response) == 1) {
                    String ret = CommonUtil.bytesToHex(response);
                    // The byte three from the end is the last data byte before the two trailing
                    // status-word bytes; 0x5A maps to NG_ATTACKED and 0xA5 to OK.
                    if (response[response.length-3] == 0x5A) {
                        resultString = "NG_ATTACKED";
                        Log.i("SemFactoryVendorNxp", "eSE State is attacked, ret =  "+ret);
                    } else if (response[response.length-3] == (byte)0xA5) {
                        resultString = "OK";
                        Log.i("SemFactoryVendorNxp", "eSE State is not attacked");
                    } else {
                        Log.i("SemFactoryVendorNxp", "eSE State / unknown response : "+ret);
                    }
                } else {
                    Log.e("SemFactoryVendorNxp", "Fail to get eSE state");
                }
            } else {
                // A failed open returns early without closing, unlike the paths below.
                return "NG";
            }
        } catch (Exception e) {
            Log.e("SemFactoryVendorNxp", "Exception occurred during getEseState"+e);
        }

        eseProtocolHandler.close();
        return resultString;
    }

    /**
     * Sends the memory query: status 1 gives OK and status 5 gives NG_RESTRICTED, while any other
     * status, a failed open or an exception gives NG.
     */
    private String checkRestricted() {
        String resultString = "NG";
        Log.i("SemFactoryVendorNxp", "checkRestricted");

        try {
            if (eseProtocolHandler.open() == 0) {
                byte[] response = eseProtocolHandler.transceive(VendorNxpApdu.APDU_GET_MEMORY);
                int ret = ApduUtil.checkStatusWord(response);

                if (ret == 1) {
                    resultString = "OK";
                } else if (ret == 5) {
                    resultString = "NG_RESTRICTED";
                } else {
                    Log.e("SemFactoryVendorNxp", "Fail to get memory");
                }
            } else {
                return "NG";
            }
        } catch (Exception e) {
            Log.e("SemFactoryVendorNxp", "Exception occurred during checkRestricted"+e);
        }

        eseProtocolHandler.close();
        return resultString;
    }

    /**
     * Uses the same byte check as getEseState on a different command: 0x5A gives NG_ATTACKED, 0xA5
     * gives OK_ATTACKED, and anything else gives NG.
     */
    private String checkOkAttacked() {
        String resultString = "NG";

        if (cosVersion >= 5.3F) {
            Log.i("SemFactoryVendorNxp", "checkOkAttacked");

            try {
                if (eseProtocolHandler.open() == 0) {
                    byte[] response = eseProtocolHandler.transceive(VendorNxpApdu.APDU_CHECK_OK_ATTACKED);
                    if (ApduUtil.checkStatusWord(response) == 1) {
                        String ret = CommonUtil.bytesToHex(response);
                        if (response[response.length-3] == 0x5A) {
                            resultString = "NG_ATTACKED";
                        } else if (response[response.length-3] == (byte)0xA5){
                            resultString="OK_ATTACKED";
                            Log.i("SemFactoryVendorNxp", "eSE State is ok_attacked");
                        } else {
                            Log.i("SemFactoryVendorNxp", "eSE State / unknown response : "+ret);
                        }
                    } else {
                        Log.e("SemFactoryVendorNxp", "Fail to APDU_CHECK_OK_ATTACKED");
                    }
                } else {
                    return "NG";
                }
            } catch (Exception e) {
                Log.e("SemFactoryVendorNxp", "Exception occurred during checkOkAttacked"+e);
            }

            eseProtocolHandler.close();
        }

        return resultString;
    }

    /**
     * Chooses the dump commands by version: 5.2 or above uses the compressed command, 5.1 up to
     * below 5.2 returns NA with no exchange, and lower versions use the plain command. The list
     * goes with APDU_ISD_SELECT to ApduUtil.getAcDumps, whose text becomes the dump field.
     */
    private String getACDump() {
        ArrayList<byte[]> list;

        if (cosVersion >= 5.2F) {
            Log.i("SemFactoryVendorNxp", "Get compressed ACDump");
            list = ApduUtil.makeApduList(VendorNxpApdu.APDU_GET_COMPRESSED_AC_DUMP);
        } else if (cosVersion >= 5.1F) {
            Log.i("SemFactoryVendorNxp", "Get ACDump is not supported for felica");
            return "NA";
        } else {
            Log.i("SemFactoryVendorNxp", "Get ACDump");
            list = ApduUtil.makeApduList(VendorNxpApdu.APDU_GET_AC_DUMP);
        }

        return ApduUtil.getAcDumps(eseProtocolHandler, ApduUtil.APDU_ISD_SELECT, list);
    }

    /**
     * From 5.1 upward a single plain dump command is sent; below 5.1, six generated commands cover
     * the indices 0x36 to 0x3B inclusive.
     */
    private void getEnhancedACDump() {
        Log.i("SemFactoryVendorNxp", "getEnhancedACDump");
        ArrayList<byte[]> list;
        if (cosVersion >= 5.1F)	{
            Log.i("SemFactoryVendorNxp", "Enhanced ACDump");
            list = ApduUtil.makeApduList(VendorNxpApdu.APDU_GET_AC_DUMP);
        } else {
            Log.i("SemFactoryVendorNxp", "Get APDU_LIST");
            list = getAcDumpApduList(0x36, 0x3B);
        }

        ApduUtil.getAcDumps(eseProtocolHandler, ApduUtil.APDU_ISD_SELECT, list);
    }

    /**
     * Builds one command for each index in the inclusive range, each made of the prefix, the index
     * byte and a trailing zero byte left at its default. With the six-byte prefix, index 0x36
     * gives an eight-byte array ending 0x36 0x00. An end below the start is logged and yields an
     * empty list.
     */
    private ArrayList<byte[]> getAcDumpApduList(int apduIndexStartFrom, int apduIndexEndAt) {
        ArrayList<byte[]> list = new ArrayList<>();
        int prefixSize = VendorNxpApdu.APDU_GET_AC_DUMP_PREFIX.length;

        if ((apduIndexEndAt < apduIndexStartFrom)) {
            Log.d("SemFactoryVendorNxp", "Index is not correct : from "+apduIndexStartFrom+"/ to "+apduIndexEndAt);
        } else {
            Log.d("SemFactoryVendorNxp", "ACDump APDU list from "+apduIndexStartFrom+" to "+apduIndexEndAt);
            for (int i=apduIndexStartFrom; i<=apduIndexEndAt; i++) {
                byte[] apdu = new byte[prefixSize+2];
                System.arraycopy(VendorNxpApdu.APDU_GET_AC_DUMP_PREFIX, 0, apdu, 0, prefixSize);
                apdu[prefixSize] = (byte)i;
                list.add(apdu);
            }
        }

        return list;
    }
}
