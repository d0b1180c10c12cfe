/*
 * Runs eSE restriction checks and access-condition dumps for the Thales COS, using a protocol
 * handler built from the COS protocol type and branching on the COS version read at construction.
 * performRestrictedCheck is the entry point: it joins the state or restriction result with an AC
 * dump field, or NA placeholders on older COS, into one comma-separated string. getEseState and
 * checkRestricted each open the shared handler and close it before returning. The enhanced dump
 * runs on its own thread after the synchronous dump and uses the same handler.
 */
package com.cydarex.factory.ese.vendor;

import android.content.Context;
import android.util.Log;

import com.samsung.android.service.SemService.SemServiceManager;
import com.cydarex.factory.ese.ApduUtil;
import com.cydarex.factory.ese.CosInfo;
import com.cydarex.factory.ese.protocol.EseProtocolHandler;
import com.cydarex.factory.util.CommonUtil;

import java.util.ArrayList;

public class VendorThales extends Vendor {
    private float cosVersion;
    private Context context;

    public VendorThales(Context context, CosInfo cosInfo) {
        this.cosVersion = cosInfo.getOsVersion();
        this.eseProtocolHandler = new EseProtocolHandler(context, cosInfo.getEseProtocolType());
        this.context = context;

        Log.d("SemFactoryVendorThales", "Thales, COS version : " + cosVersion);
    }

    @Override
    public String performRestrictedCheck() {
        String ret;

        // Example outputs: COS 4.0 with state OK gives "OK,00,NA"; COS below 3.0 gives the ISD
        // select result plus ",NA,NA". When the state is plain NG, restricted carries no code
        // field, so the result has one field fewer.
        if (cosVersion >= 3.0f) {
            String restricted = checkRestrictedUT30OrHigher();

            if (cosVersion >= 5.0f) {
                ret = restricted + "," + getACDump() ;

                // The return value does not wait for this thread, and the enhanced dump's output
                // never reaches ret.
                getEnhancedACDumpWithThread();
            } else {
                ret = restricted + ",NA";
            }

        } else {
            ret = checkRestricted() + ",NA,NA";
        }

        Log.i("SemFactoryVendorThales", "performRestrictedCheck : " + ret);

        return ret;
    }

    /**
     * Maps the eSE state to a state,code pair. OK gives OK,00. An attacked state is rechecked
     * through an ISD select: NG_RESTRICTED from that check gives NG_RESTRICTED,NA, and any other
     * result gives NG_ATTACKED,01. Any other state, such as NG, is returned unchanged with no code
     * field.
     */
    private String checkRestrictedUT30OrHigher() {
        String ret = getEseState();

        switch (ret) {
            case "OK":
                ret = ret + "," + "00";
                break;

            case "NG_ATTACKED":
                String tempResult = checkRestricted();

                if (tempResult.equals("NG_RESTRICTED")) {
                    ret = tempResult + ",NA";
                } else {
                    ret = "NG_ATTACKED" + "," + "01";
                }
                break;

            default:
                break;
        }

        Log.i("SemFactoryVendorThales","getRestrictedResult ret = " + ret);

        return ret;
    }

    /**
     * Selects the FDC applet, then sends the state command. On a successful status word, the byte
     * third from the end decides the result: 84 gives OK and 100 gives NG_ATTACKED. An open
     * failure, a select failure, any other byte or any exception leaves NG. A response shorter
     * than three bytes throws inside the try and also ends as NG.
     */
    private String getEseState() {
        String ret = "NG";

        Log.i("SemFactoryVendorThales", "getEseState");

        try {
            if (eseProtocolHandler.open() != 0) {
                return ret;
            }

            if (ApduUtil.checkStatusWord(
                    eseProtocolHandler.transceive(VendorThalesApdu.APDU_SELECT_FDC_APPLET))
                    != 1) {
                Log.e("SemFactoryVendorThales", "Fail to select fdc");
                eseProtocolHandler.close();

                return ret;
            }

            byte[] rsp = eseProtocolHandler.transceive(VendorThalesApdu.APDU_CHECK_ESE_STATE);
            if (ApduUtil.checkStatusWord(rsp) == 1) {
                // State byte precedes the two status word bytes
                if (rsp[rsp.length - 3] == 84) {
                    Log.i("SemFactoryVendorThales", " eSE State is not attacked");
                    ret = "OK";
                } else if (rsp[rsp.length - 3] == 100) {
                    Log.e("SemFactoryVendorThales", " eSE State is attacked");
                    ret = "NG_ATTACKED";
                } else {
                    Log.i("SemFactoryVendorThales", "eSE State / unknown response : " + CommonUtil.bytesToHex(rsp));
                }
            } else {
                Log.e("SemFactoryVendorThales", "Fail to get eSE state");
            }
        } catch (Exception e) {
            Log.e("SemFactoryVendorThales", "Exception occurred during getEseState" + e);
        }

        // This close runs after the catch as well, so an exception partway through the exchange
        // still releases the handler.
        eseProtocolHandler.close();

        return ret;
    }

    /**
     * Opens a fresh session and selects the ISD. Status-word result 1 gives OK and 5 gives
     * NG_RESTRICTED. Any other value, an open failure or an exception leaves NG.
     */
    private String checkRestricted() {
        String ret = "NG";

        Log.i("SemFactoryVendorThales", "checkRestricted");

        try {
            if (eseProtocolHandler.open() != 0) {
                return ret;
            }

            int statusWord = ApduUtil.checkStatusWord(
                    eseProtocolHandler.transceive(ApduUtil.APDU_ISD_SELECT));
            if (statusWord == 1) {
                ret = "OK";
            } else if (statusWord == 5) {
                ret = "NG_RESTRICTED";
            } else {
                Log.e("SemFactoryVendorThales", "Fail to select ISD");
            }
        } catch (Exception e) {
            Log.e("SemFactoryVendorThales", "Exception occurred during checkRestricted" + e);
        }

        eseProtocolHandler.close();

        return ret;
    }

    /**
     * Only on exactly COS 5.0 does this build indexed dump commands, for indexes 20 down to 19.
     * Any later version sends the single lite command. Either list goes to ApduUtil.getAcDumps
     * together with the FDC select APDU.
     */
    private String getACDump() {
        ArrayList<byte[]> acDumpApduList = null;

        if (cosVersion == 5.0f) {
            Log.i("SemFactoryVendorThales", "Get ACDump");

            acDumpApduList = getAcDumpApduList(20, 19);
        } else {
            Log.i("SemFactoryVendorThales", "Get ACDump lite");

            acDumpApduList = ApduUtil.makeApduList(VendorThalesApdu.APDU_GET_AC_DUMP_LITE);
        }

        return ApduUtil.getAcDumps(eseProtocolHandler, VendorThalesApdu.APDU_SELECT_FDC_APPLET, acDumpApduList);
    }

    private void getEnhancedACDumpWithThread() {
        new Thread("getEnhancedACDumpWithThread") {
            @Override
            public void run() {
                getEnhancedACDumpTask();
            }
        }.start();
    }

    /**
     * If the direct dump throws, this falls back to asking the platform service for the enhanced
     * dump. A missing service or a second failure is only logged, because nothing waits on this
     * thread.
     */
    private void getEnhancedACDumpTask() {
        try {
            Log.i("SemFactoryVendorThales", "getEnhancedACDumpTask");

            getEnhancedACDump();
        } catch (Exception e) {
            Log.e("SemFactoryVendorThales", "Exception occurred during getEnhancedACDumpTask : " + e);

            SemServiceManager semServiceManager = CommonUtil.getSemServiceManager(this.context);
            if (semServiceManager == null) {
                Log.e("SemFactoryVendorThales", "Failed to get semServiceManager");
            } else {
                try {
                    semServiceManager.getEnhancedACDump();
                } catch (Exception e2) {
                    Log.e("SemFactoryVendorThales", "Exception occurred during getEnhancedACDumpTask : " + e2);
                }
            }
        }
    }

    /**
     * Covers indexes 18 down to 1 on COS 5.0 (18 commands) and 20 down to 1 otherwise (20
     * commands). The dump result is discarded here.
     */
    private void getEnhancedACDump() {
        Log.i("SemFactoryVendorThales", "Get Enhanced ACDump");

        ArrayList<byte[]> apduList = null;

        if (cosVersion == 5.0f) {
            apduList = getAcDumpApduList(18, 1);
        } else {
            apduList = getAcDumpApduList(20, 1);
        }

        ApduUtil.getAcDumps(eseProtocolHandler, VendorThalesApdu.APDU_SELECT_FDC_APPLET, apduList);
    }

    /**
     * Builds one command per index, counting from down to to inclusive. Each command is the prefix
     * followed by the index byte, plus a trailing zero byte left by the array default. Example:
     * (20, 19) gives two 5-byte APDUs ending 20,0 then 19,0. When to exceeds from, the list is
     * empty.
     */
    private ArrayList<byte[]> getAcDumpApduList(int from, int to) {
        ArrayList<byte[]> apduList = new ArrayList<byte[]>();

        int prefixLen = VendorThalesApdu.APDU_GET_AC_DUMP_PREFIX.length;

        if (to > from) {
            Log.d("SemFactoryVendorThales", "Index is not correct : from " + from + "/ to " + to);
            return apduList;
        }

        Log.d("SemFactoryVendorThales", "ACDump APDU list from " + from + " to " + to);

        while (from >= to) {
            byte[] apdu = new byte[prefixLen + 2];

            System.arraycopy(VendorThalesApdu.APDU_GET_AC_DUMP_PREFIX, 0, apdu, 0, prefixLen);
            apdu[prefixLen] = (byte) from;

            apduList.add(apdu);

            from--;
        }

        return apduList;
    }

    @Override
    public String getUWBInformation() {
        // Fixed NG result: a message line, then six NA fields separated by pipes.
        return "NG\ngetUWBInformation not implemented.|NA|NA|NA|NA|NA|NA";
    }
}
