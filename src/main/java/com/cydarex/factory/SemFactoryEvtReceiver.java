/*
 * Broadcast receiver that wraps the incoming intent in a CmdHandler and drops commands that this
 * binary does not allow. It starts the SEM factory daemon once per process, then sends the
 * command's result intent. If starting the daemon throws, no result is sent for that broadcast.
 */
package com.cydarex.factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cydarex.factory.cmd.CmdHandler;
import com.cydarex.factory.intent.IntentInfo;
import com.cydarex.factory.intent.SemFactoryIntent;
import com.cydarex.factory.util.CommonUtil;

public class SemFactoryEvtReceiver extends BroadcastReceiver {
	private static final String TAG = "SemFactoryEvtReceiver";
	/**
	 * Static, so every receiver instance in the process shares it. It is set only after
	 * semFactory() returns normally, so a failed start is tried again on the next broadcast.
	 */
	private static boolean semDaemonExecuted = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// SEM will start semFactory 
		Log.i(TAG, "Incoming semFactory cmd is detected");
		CmdHandler cmdHandler = new CmdHandler(context, new IntentInfo(intent));
		if (isCmdHandledByBroadCastReceiver(cmdHandler.getCmdType()) == false) {
			Log.e(TAG, "Not supported command : " + cmdHandler.getCmdTypeString());
			return;
		}
		
		if (getSemDaemonExecuted() == false) {
			try {
				CommonUtil.getSemServiceManager(context).semFactory();
				setSemDaemonExecuted(true);
			} catch (Exception e) {
				Log.e(TAG, "Exception occurred during semFactory : " + e);
				return;
			}
		}
		SemFactoryIntent.sendResultIntent(context, cmdHandler);
	}

	// Outside the factory binary only the eSE info command is handled
	private boolean isCmdHandledByBroadCastReceiver(int cmdType) {
		if (CommonUtil.isFactoryBinary() == true 
				|| cmdType == 6) {
			return true;
		}
		return false;
	}

	private static boolean getSemDaemonExecuted() {
		return semDaemonExecuted;
	}

	private static void setSemDaemonExecuted(boolean executed) {
		semDaemonExecuted = executed;
	}
}
