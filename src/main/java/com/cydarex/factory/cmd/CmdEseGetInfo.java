/*
 * Command type 6: joins the CPLC, the restricted-check result and the UWB information into one
 * string. It returns NOT_SUPPORTED when the SEM service manager is missing or reports no eSE.
 */
package com.cydarex.factory.cmd;

import android.content.Context;
import android.util.Log;

import com.samsung.android.service.SemService.SemServiceManager;
import com.cydarex.factory.ese.SemFactoryUtil;
import com.cydarex.factory.util.CommonUtil;

public class CmdEseGetInfo extends Cmd {
	private static final String TAG = "SemFactoryCmd";

	@Override
	public String performCmdOperation(Context context) {
		return getEseInfo(context);
	}

	@Override
	public String getCmdTypeString() {
		return Cmd.CMD_TYPE_STR[6];
	}

	@Override
	public int getCmdType() {
		return 6;
	}
	
	private String getEseInfo(Context context) {
		SemServiceManager semServiceManager = CommonUtil.getSemServiceManager(context);
		if (semServiceManager == null) {
			Log.e(TAG, "Failed to get semServiceManager");
			return "NOT_SUPPORTED";
		}
		
		if (semServiceManager.isEseSupported() == false) {
			return "NOT_SUPPORTED";
		}
		
		String cplc = SemFactoryUtil.getCplc(context);
		String restricted = SemFactoryUtil.getRestricted(context);
		String uwbInfo = SemFactoryUtil.getUWBInformation(context);
		
		// Parts are joined with underscores and not escaped, e.g. CPLC AB12, restricted OK and UWB
		// NONE give AB12_OK_NONE. An underscore inside a part cannot be told apart from a
		// separator.
		return cplc + "_" + restricted + "_" + uwbInfo;
	}
}
