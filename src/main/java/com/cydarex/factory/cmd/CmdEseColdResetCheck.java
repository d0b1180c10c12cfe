/*
 * Command type 5: reads the eSE cold reset result from a system property and reports it as a
 * status code string.
 */
package com.cydarex.factory.cmd;

import android.content.Context;
import android.util.Log;

import com.cydarex.factory.ese.SemFactoryUtil;

public class CmdEseColdResetCheck extends Cmd {
	private static final String TAG = "SemFactoryCmd";

	@Override
	public String performCmdOperation(Context context) {
		return getColdResetStatus();
	}

	@Override
	public String getCmdTypeString() {
		return Cmd.CMD_TYPE_STR[5];
	}

	@Override
	public int getCmdType() {
		return 5;
	}

	/**
	 * Maps the property value: 0 gives OK, 1 to 4 give NG_COM, 9 gives NG_RST, and any other value
	 * gives NG.
	 */
	private String getColdResetStatus() {
		String coldResetRet = SemFactoryUtil.getEseApColdReset();
		if (coldResetRet.equals("0")) {
			return "OK";
		}
		if (coldResetRet.equals("1") || coldResetRet.equals("2")
				|| coldResetRet.equals("3") || coldResetRet.equals("4")) {
			Log.e(TAG, "Failed to cold reset check: " + coldResetRet);
			return "NG_COM";
		} else if (coldResetRet.equals("9")) {
			Log.e(TAG, "Cold reset is not supported on the device");
			return "NG_RST";
		}
		Log.e(TAG, "Unknown error");
		return "NG";
	}
}
