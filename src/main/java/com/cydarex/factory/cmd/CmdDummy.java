/*
 * Fallback command for unhandled types: type 0, label NOT_SUPPORTED, and always NG without
 * querying anything.
 */
package com.cydarex.factory.cmd;

import android.content.Context;

public class CmdDummy extends Cmd {

	@Override
	public String performCmdOperation(Context context) {
		return "NG";
	}

	@Override
	public String getCmdTypeString() {
		return Cmd.CMD_TYPE_STR[0];
	}

	@Override
	public int getCmdType() {
		return 0;
	}
}
