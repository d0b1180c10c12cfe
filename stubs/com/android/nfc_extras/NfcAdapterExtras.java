/*
 * Stand-in for the platform's NFC-extras access to the eSE, which android-all does not ship. It
 * hands out an execution environment backed by the simulated eSE of SemServiceManager.
 */
package com.android.nfc_extras;

import android.nfc.NfcAdapter;

public class NfcAdapterExtras {
    public static NfcAdapterExtras get(NfcAdapter adapter) {
        return new NfcAdapterExtras();
    }

    public NfcExecutionEnvironment getEmbeddedExecutionEnvironment() {
        return new NfcExecutionEnvironment();
    }
}
