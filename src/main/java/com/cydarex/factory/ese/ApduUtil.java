/*
 * Sends APDUs to the eSE through an EseProtocolHandler and reads their status words. Each exchange
 * opens the handler, selects an applet, sends one or more commands and closes the handler. Results
 * come back as hex strings of the full responses, status words included. checkStatusWord turns the
 * last two response bytes into a small code, which getAcDumps and getCPLC use to decide whether to
 * go on.
 */
package com.cydarex.factory.ese;

import android.util.Log;

import com.cydarex.factory.ese.protocol.EseProtocolHandler;
import com.cydarex.factory.util.CommonUtil;

import java.util.ArrayList;

public class ApduUtil {
	private static final String TAG = "SemFactoryApduUtil";

	/**
	 * Select command that getCPLC sends before APDU_GET_CPLC; the CPLC request goes out only if
	 * this one answers with status code 1.
	 */
	public static final byte[] APDU_ISD_SELECT = 
		{(byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, (byte) 0x08,
	    	(byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x51,
	    	(byte) 0x00, (byte) 0x00, (byte) 0x00};
	
	public static final byte[] APDU_GET_CPLC = 
		{(byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x7F, (byte) 0x00};

	// Returns 0 on error, 1 on success, 2 wrong P1-P2, 3 security condition,
	// 4 condition of use, 5 restricted mode, 6 more data available
	public static int checkStatusWord(byte[] RPDU) {
		int retCode = 0;

		if (RPDU == null || RPDU.length < 2) {
			Log.d(TAG, "Wrong RPDU format");
			return retCode;
		}

		// The status word is the last two bytes; any response data before them is not looked at
		// here.
		byte SW1 = RPDU[RPDU.length - 2];
		byte SW2 = RPDU[RPDU.length - 1];

		if (SW1 == (byte) 0x90 && SW2 == (byte) 0x00) {
			retCode = 1;
		} else if (SW1 == (byte) 0x6B && SW2 == (byte) 0x00) {
			Log.e(TAG, "SW : Wrong parameter P1-P2");
			retCode = 2;
		} else if (SW1 == (byte) 0x69 && SW2 == (byte) 0x82) {
			Log.e(TAG, "SW : Security condition not satisfied");
			retCode = 3;
		} else if (SW1 == (byte) 0x69 && SW2 == (byte) 0x85) {
			Log.e(TAG, "SW : Condition of use not satisfied");
			retCode = 4;
		} else if (SW1 == (byte) 0x69 && SW2 == (byte) 0x99) {
			Log.e(TAG, "SW : Restricted mode - Thales");
			retCode = 5;
		} else if (SW1 == (byte) 0x66 && SW2 == (byte) 0xA5) {
			Log.e(TAG, "SW : Restricted mode - NXP");
			retCode = 5;
		} else if (SW1 == (byte) 0x63 && SW2 == (byte) 0x10) {
			Log.w(TAG, "SW : More data avaiable");
			retCode = 6;
		} else {
			Log.e(TAG, "SW : " + CommonUtil.byteToHex(SW1)
					+ CommonUtil.byteToHex(SW2) + " / Unknown error");
			retCode = 0;
		}

		// The raw response is logged only for failures, not for success or more-data replies.
		if (retCode != 1 && retCode != 6) {
			Log.d(TAG, "RPDU : " + CommonUtil.bytesToHex(RPDU));
		}
		return retCode;
	}
	
	/**
	 * Wraps one command in a list so that it can be passed to getAcDumps.
	 */
	public static ArrayList<byte[]> makeApduList(byte[] command) {
		ArrayList<byte[]> apduList = new ArrayList<byte[]>();
		apduList.add(command);
		return apduList;
	}

	public static String getAcDumps(EseProtocolHandler eseProtocolHandler, byte[] selectCmd, ArrayList<byte[]> apduCmd) {
		String retCode = "NA";
		try {
			// When open fails, this returns without calling close.
			if (eseProtocolHandler.open() != 0) {
				return "NA";
			}
			byte[] recvBuff = eseProtocolHandler.transceive(selectCmd);
			int status = ApduUtil.checkStatusWord(recvBuff);
			
			if (status != 1) {
				Log.e(TAG, "Fail to select " + CommonUtil.bytesToHex(selectCmd));
				eseProtocolHandler.close();
				return "NA";
			}
			// With an empty command list the loop never runs, and the result is an empty string
			// rather than NA.
			String acDumps = "";
			apduLoop:
			for (byte[] apdu : apduCmd) {
				// Keep sending the command while the card reports more data
				do {
					recvBuff = eseProtocolHandler.transceive(apdu);
					status = ApduUtil.checkStatusWord(recvBuff);
					// Status 6 means more data: the same APDU is resent and each chunk is
					// appended. Any status other than 1 or 6 ends the whole dump with NA.
					if (status != 1 && status != 6) {
						Log.e(TAG, "Fail to get ACDump");
						acDumps = "NA";
						break apduLoop;
					} else {
						String acDump = CommonUtil.bytesToHex(recvBuff);
						Log.i(TAG, "ACDump : " + acDump);
						// Each chunk is added with its own status word, e.g. chunks 01026310 and
						// 03049000 give 0102631003049000.
						acDumps += acDump;
					}
				} while (status == 6);
			}
			retCode = acDumps;
		} catch (Exception e) {
			// An exception leaves retCode at NA, even if some chunks were already read.
			Log.e(TAG, "Exception occurred during getAcDumps" + e);
		}
		// Reached after success, after a failure inside the loop, or after an exception; the
		// select-failure path has already closed and returned.
		eseProtocolHandler.close();
		return retCode;
	}
	
	/**
	 * Returns the hex of the whole GET CPLC response, ending in 9000. Returns null if open, select
	 * or the request fails, or on an exception.
	 */
	public static String getCPLC(EseProtocolHandler eseProtocolHandler) {
		String ret = null;
		byte[] recvBuff = null;
		int status = 0;
		try {
			if (eseProtocolHandler.open() != 0) {
				return null;
			}
			recvBuff = eseProtocolHandler.transceive(APDU_ISD_SELECT);
			status = ApduUtil.checkStatusWord(recvBuff);
			if (status != 1) {
				Log.e(TAG, "Fail to select ISD");
				eseProtocolHandler.close();
				return null;
			}
			recvBuff = eseProtocolHandler.transceive(APDU_GET_CPLC);
			status = ApduUtil.checkStatusWord(recvBuff);
			if (status != 1) {
				Log.e(TAG, "Fail to get CPLC");
			} else {
				ret = CommonUtil.bytesToHex(recvBuff);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception occurred during getCPLC" + e);
		}
		eseProtocolHandler.close();
		return ret;
	}
}
