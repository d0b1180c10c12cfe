/*
 * Picks the Cmd subclass for the intent's command type when it is built, then forwards each call
 * to it. It also supplies the intent's command id to go with the result. The chosen command stays
 * fixed for the handler's lifetime.
 */
package com.cydarex.factory.cmd;

import android.content.Context;

import com.cydarex.factory.intent.IntentInfo;

public class CmdHandler {
	private Cmd cmd;
	private Context context = null;
	IntentInfo intentInfo;

	public CmdHandler(Context context, IntentInfo intentInfo) {
		this.context = context;
		this.intentInfo = intentInfo;
		createCmd(intentInfo.getCmdType());
	}

	private void createCmd(int cmdType) {
		switch (cmdType) {
		case 1:
			cmd = new CmdEseSpiLineCheck();
			break;
		case 2:
			cmd = new CmdEseRestrictedCheck();
			break;
		case 3:
			cmd = new CmdEseFinalChipCheck();
			break;
		case 4:
			cmd = new CmdEseGetCplc();
			break;
		case 5:
			cmd = new CmdEseColdResetCheck();
			break;
		case 6: 
			cmd = new CmdEseGetInfo();
			break;
		// Unknown types, including 0 and 7 to 9, get CmdDummy, so getCmdType then returns 0 rather
		// than the type that was requested.
		default:
			cmd = new CmdDummy();
			break;
		}
	}

	public String performCmdOperation() {
		return cmd.performCmdOperation(context);
	}
	
	public int getCmdType() {
		return cmd.getCmdType();
	}
	
	public String getCmdTypeString() {
		return cmd.getCmdTypeString();
	}

	public int getIntentCmdId() {
		return intentInfo.getCmdId();
	}
}
