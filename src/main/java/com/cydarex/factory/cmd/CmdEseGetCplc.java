/*
 * Command type 4: returns whatever SemFactoryUtil.getCplc yields, without changing it.
 */
package com.cydarex.factory.cmd;

import android.content.Context;

import com.cydarex.factory.ese.SemFactoryUtil;

public class CmdEseGetCplc extends Cmd {

	@Override
	public String performCmdOperation(Context context) {
		return SemFactoryUtil.getCplc(context);
	}

	@Override
	public String getCmdTypeString() {
		return Cmd.CMD_TYPE_STR[4];
	}

	@Override
	public int getCmdType() {
		return 4;
	}

}
