/*
 * Chooses one transport at construction and forwards open, transceive and close to it unchanged.
 * Type 1 selects the NFC-extras transport, type 2 the SE API service, and any other value the
 * placeholder, whose open of -2 fails the callers' zero check.
 */
package com.cydarex.factory.ese.protocol;

import android.content.Context;

public class EseProtocolHandler {
    private EseProtocol eseProtocol;

    public EseProtocolHandler(Context context, int eseProtocolType) {
        switch (eseProtocolType) {
            case 1:
                eseProtocol = new EseProtocolNfcExtra(context);
                break;
            case 2:
                eseProtocol = new EseProtocolSeApi(context);
                break;
            default:
                eseProtocol = new EseProtocolDummy();
        }
    }

    public int open() {
        return eseProtocol.open();
    }

    public byte[] transceive(byte[] apdu) {
        return eseProtocol.transceive(apdu);
    }

    public void close() {
        eseProtocol.close();
    }
}
