/*
 * Secure-element transport over the NFC-extras embedded execution environment. The constructor
 * resolves the environment once, and open, transceive and close then act on that one object. Each
 * method catches its own exceptions, so callers see only return values: 0 or -1 from open, and a
 * response or null from transceive.
 */
package com.cydarex.factory.ese.protocol;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.util.Log;

import com.android.nfc_extras.NfcAdapterExtras;
import com.android.nfc_extras.NfcExecutionEnvironment;

public class EseProtocolNfcExtra extends EseProtocol {
    private NfcExecutionEnvironment nfcExecutionEnvironment = null;
    private NfcAdapterExtras nfcAdapterExtras = null;

    public EseProtocolNfcExtra(Context context) {
        Log.d("SemFactoryEseProtocolNfcExtra", "Use nfc extra");
        prepareNfcExtra(context);
    }

    @Override
    public int open() {
        return nfcExtraOpen();
    }

    @Override
    public byte[] transceive(byte[] apdu) {
        return nfcExtraTransceive(apdu);
    }

    @Override
    public void close() {
        nfcExtraClose();
    }

    /**
     * If any lookup step throws, the failure is only logged and the fields stay null, so later
     * calls throw inside their own try blocks and report failure.
     */
    private void prepareNfcExtra(Context context) {
        try{
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            nfcAdapterExtras = NfcAdapterExtras.get(nfcAdapter);
            nfcExecutionEnvironment = nfcAdapterExtras.getEmbeddedExecutionEnvironment();

        } catch (Exception e) {
            Log.e("SemFactoryEseProtocolNfcExtra", "Exception occurred during prepareNfcExtra : " + e);
            e.printStackTrace();
        }
    }

    private int nfcExtraOpen() {
        int ret = 0;
        try {
            nfcExecutionEnvironment.open();
        } catch (Exception e) {
            Log.e("SemFactoryEseProtocolNfcExtra", "Exception occurred during nfcExtraOpen : " + e);
            ret = -1;
        }
        return ret;
    }

    /**
     * A null response and a thrown exception both close the environment, so after a null return
     * the caller must call open again before sending more commands.
     */
    private byte[] nfcExtraTransceive(byte[] apdu)
    {
        byte[] response = null;
        try {
            response = nfcExecutionEnvironment.transceive(apdu);
            if (response == null) {
                Log.e("SemFactoryEseProtocolNfcExtra", "Failed to send SE_API");
                nfcExecutionEnvironment.close();
            }
        } catch (Exception e) {
            Log.e("SemFactoryEseProtocolNfcExtra", "Exception occurred during nfcExtraTransceive : " + e);
            try {
                nfcExecutionEnvironment.close();
            } catch (Exception ee) {
                Log.e("SemFactoryEseProtocolNfcExtra", "Exception occurred during nfcExtraTransceive(close) : " + ee);
                ee.printStackTrace();
            }
        }
        return response;
    }

    private void nfcExtraClose() {
        try {
            nfcExecutionEnvironment.close();
        } catch (Exception e){
            Log.e("SemFactoryEseProtocolNfcExtra", "Exception occurred during nfcExtraClose : " + e);
        }
    }
}
