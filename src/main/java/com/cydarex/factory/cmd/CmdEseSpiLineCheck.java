/*
 * Command type 1: reports the eSE driver status from a system property as OK, NG or NG_ACK.
 */
package com.cydarex.factory.cmd;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydarex.factory.ese.SemFactoryUtil;

public class CmdEseSpiLineCheck extends Cmd {
	private static final String TAG = "SemFactoryCmd";

	@Override
	public String performCmdOperation(Context context) {
		return getEseDriverStatus();
	}

	@Override
	public String getCmdTypeString() {
		return Cmd.CMD_TYPE_STR[1];
	}

	@Override
	public int getCmdType() {
		return 1;
	}

	private String getEseDriverStatus() {
		String retCode = SemFactoryUtil.getEseDrvPropVal();
		// A missing or empty value gives NG_ACK and logs the factory init property; 0 gives OK;
		// any other value gives NG.
		if (TextUtils.isEmpty(retCode)) {
			Log.e(TAG, "getRetCode() propFactoryInit Set Check : " + SemFactoryUtil.getFactoryInitCheckPropVal());
			return "NG_ACK";
		} else if (retCode.equals("0")) {
			return "OK";
		} else {
			return "NG";
		}
	}
}
