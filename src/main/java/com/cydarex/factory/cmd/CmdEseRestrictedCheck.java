/*
 * Command type 2: returns SemFactoryUtil.getRestricted unchanged, which tries the vendor interface
 * first and the TEE interface as fallback.
 */
package com.cydarex.factory.cmd;

import android.content.Context;

import com.cydarex.factory.ese.SemFactoryUtil;

public class CmdEseRestrictedCheck extends Cmd {

	@Override
	public String performCmdOperation(Context context) {
		return SemFactoryUtil.getRestricted(context);
	}

	@Override
	public String getCmdTypeString() {
		return Cmd.CMD_TYPE_STR[2];
	}

	@Override
	public int getCmdType() {
		return 2;
	}

}
