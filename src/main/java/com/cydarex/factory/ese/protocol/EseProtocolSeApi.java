/*
 * Secure-element transport over a service manager obtained from CommonUtil. Open reports 0 only
 * when the service's own open returns 0, and -1 for any other value or an exception; transceive
 * passes the command to the service's send.
 */
package com.cydarex.factory.ese.protocol;

import android.content.Context;
import android.util.Log;

import com.samsung.android.service.SemService.SemServiceManager;
import com.cydarex.factory.util.CommonUtil;

public class EseProtocolSeApi extends EseProtocol {

    private SemServiceManager semService = null;

    public EseProtocolSeApi(Context context) {
        Log.d("SemFactoryEseProtocolSeApi", "Use seApi");
        prepareSeApi(context);
    }

    @Override
    public int open() {
        return seApiOpen();
    }

    @Override
    public byte[] transceive(byte[] apdu) {
        return seApiTransceive(apdu);
    }

    @Override
    public void close() {
        seApiClose();
    }

    private void prepareSeApi(Context context) {
        semService = CommonUtil.getSemServiceManager(context);
    }

    /**
     * Starts at -1, so that both a nonzero service result and an exception end as failure.
     */
    private int seApiOpen() {
        int ret = -1;
        try {
            if (semService.open() == 0) {
                ret = 0;
            } else {
                Log.e("SemFactoryEseProtocolSeApi", "Failed to open SE_API");
            }
        } catch (Exception e) {
            Log.e("SemFactoryEseProtocolSeApi", "Exception occurred during seApiOpen : " + e);
        }
        return ret;
    }

    /**
     * A null reply closes the service before null is returned, while an exception is only logged
     * and also leaves null as the result.
     */
    private byte[] seApiTransceive(byte[] apdu) {
        byte[] response = null;
        try {
            response = semService.send(apdu);
            if (response == null) {
                Log.e("SemFactoryEseProtocolSeApi", "Failed to send SE_API");
                semService.close();
            }
        } catch (Exception e) {
            Log.e("SemFactoryEseProtocolSeApi", "Exception occurred during seApiTransceive : "+e);
        }
        return response;
    }

    private void seApiClose() {
        try {
            semService.close();
        } catch (Exception e) {
            Log.e("SemFactoryEseProtocolSeApi", "Exception occurred during seApiClose : "+e);
        }
    }
}
