/*
 * Command type 3: turns the final chip check system property into OK, NG_DEV or NG.
 */
package com.cydarex.factory.cmd;

import android.content.Context;

import com.cydarex.factory.ese.SemFactoryUtil;

public class CmdEseFinalChipCheck extends Cmd {

	@Override
	public String performCmdOperation(Context context) {
		return getEseStatus();
	}

	@Override
	public String getCmdTypeString() {
		return Cmd.CMD_TYPE_STR[3];
	}

	@Override
	public int getCmdType() {
		return 3;
	}

	private String getEseStatus() {
		String propFactoryBinStatus = SemFactoryUtil.getFactoryBinFinalChipCheckPropVal();
		if (propFactoryBinStatus.equals("0")) {
			return "OK";
		} else if (propFactoryBinStatus.equals("2")) {
			return "NG_DEV";
		} else {
			// Any value other than 0 or 2, such as 1, ends up here as NG.
			return "NG";
		}
	}
}
