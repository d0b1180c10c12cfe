/*
 * Stand-in for the device's secure-element service, which does not exist off the phone. It holds
 * one simulated eSE that a run fills with answer() and setTee(); NfcExecutionEnvironment talks to
 * the same eSE.
 */
package com.samsung.android.service.SemService;

import android.content.Context;

import com.cydarex.factory.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SemServiceManager {
    private static final Map<String, List<String>> answers = new HashMap<>();
    private static volatile String teeCplc = "";
    private static volatile String teeRestricted = "";
    private static volatile boolean eseSupported = true;
    private static volatile int semFactoryCalls = 0;

    public SemServiceManager(Context context) {
    }

    /** The eSE answers commandHex (upper-case hex) with these responses in turn, the last repeating. */
    public static synchronized void answer(String commandHex, String... responsesHex) {
        answers.put(commandHex, new ArrayList<>(Arrays.asList(responsesHex)));
    }

    public static void setTee(String cplc, String restricted) {
        teeCplc = cplc;
        teeRestricted = restricted;
    }

    public static void setEseSupported(boolean supported) {
        eseSupported = supported;
    }

    public static int getSemFactoryCalls() {
        return semFactoryCalls;
    }

    public static synchronized void reset() {
        answers.clear();
        setTee("", "");
        eseSupported = true;
    }

    /** One exchange with the simulated eSE; a command it was not given answers 6D00. */
    public static synchronized byte[] transmit(byte[] apdu) {
        List<String> responses = answers.get(CommonUtil.bytesToHex(apdu));
        String response = "6D00";
        if (responses != null) {
            response = responses.size() > 1 ? responses.remove(0) : responses.get(0);
        }
        byte[] bytes = new byte[response.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(response.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public void semFactory() {
        semFactoryCalls++;
    }

    public boolean isEseSupported() {
        return eseSupported;
    }

    public String getCPLC14mode() {
        return teeCplc;
    }

    public String getRestrictedCheck05mode() {
        return teeRestricted;
    }

    public int open() {
        return 0;
    }

    public byte[] send(byte[] apdu) {
        return transmit(apdu);
    }

    public void close() {
    }

    public void getEnhancedACDump() {
    }
}
