/*
 * Stand-in for the NFC-extras eSE channel: transceive exchanges APDUs with the simulated eSE of
 * SemServiceManager.
 */
package com.android.nfc_extras;

import com.samsung.android.service.SemService.SemServiceManager;

public class NfcExecutionEnvironment {
    public void open() {
    }

    public byte[] transceive(byte[] apdu) {
        return SemServiceManager.transmit(apdu);
    }

    public void close() {
    }
}
