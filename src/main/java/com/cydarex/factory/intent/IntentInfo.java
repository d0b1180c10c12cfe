/*
 * Turns an incoming request Intent into an integer command type at construction, and records the
 * command id for the later reply. The action picks one of two parsers. Each parser reads CMD and
 * DATA_INTEGER extras and maps the pair to a type from 1 to 9, where 0 means the request was not
 * recognised.
 */
package com.cydarex.factory.intent;

import android.content.Intent;
import android.util.Log;

public class IntentInfo {
    private String action;
    private int cmdType;
    /**
     * Stays -1 when the action, or the SEM id, is rejected before the extras are read.
     */
    private int cmdId = -1;
    private int iData = -1;


    public IntentInfo(Intent intent) {
        cmdType = parseCmdTypeFromIntent(intent);
    }

    public int getCmdType() {
        return cmdType;
    }

    public int getCmdId() {
        return cmdId;
    }


    /**
     * A null or unknown action matches neither check, because both compare with the constant on
     * the left, and yields 0.
     */
    private int parseCmdTypeFromIntent(Intent intent) {
        action = intent.getAction();

        if (isSemFactoryAction(action)) {
            return parseSemFactoryCmdFromIntent(intent);
        }

        if (isGrdmFactoryAction(action)) {
            return parseGrdmFactoryCmdFromIntent(intent);
        }

        Log.e("SemFactoryIntentInfo", "Unknown action : " + action);

        return 0;
    }

    // Maps command id and integer data of the request to a command type, 0 if unknown
    private int parseSemFactoryCmdFromIntent(Intent intent) {
        // Only requests whose ID extra is 21 are accepted. A missing extra defaults to -1 and is
        // rejected.
        int id = intent.getIntExtra("com.samsung.android.ese.test.extra.ID", -1);

        if (!isSemFactoryIntentId(id)) {
            Log.e("SemFactoryIntentInfo", "Unknown intent id : " + id);

            return 0;
        }

        cmdId = intent.getIntExtra("com.samsung.android.ese.test.extra.CMD", -1);
        iData = intent.getIntExtra("com.samsung.android.ese.test.extra.DATA_INTEGER", -1);

        // CMD 0 maps data 4, 5, 7 and 10 to types 1, 2, 3 and 5. CMD 1 needs data 4 to give type
        // 4. CMD 20 gives type 6 whatever the data. Example: CMD 0 with data 7 returns 3.
        switch (cmdId) {
            case 0:
                switch (iData) {
                    case 4:
                        return 1;
                    case 5:
                        return 2;
                    case 7:
                        return 3;
                    case 10:
                        return 5;
                    default:
                        Log.e("SemFactoryIntentInfo", "Unknown Cmd / id : " + cmdId + ", type : " + iData);
                        break;
                }
                break;
            case 1:
                if (iData == 4) {
                    return 4;
                }

                Log.e("SemFactoryIntentInfo", "Unknown Cmd / id : " + cmdId + ", type : " + iData);
                break;
            case 20:
                return 6;
            default:
                Log.e("SemFactoryIntentInfo", "Unknown cmd id : " + cmdId);
                break;
        }

        return 0;
    }

    /**
     * Both grdm actions share this parser and skip the ID check. Only CMD 0 is accepted, with data
     * 0, 1 and 2 giving types 7, 8 and 9.
     */
    private int parseGrdmFactoryCmdFromIntent(Intent intent) {
        cmdId = intent.getIntExtra("com.samsung.android.grdm.test.extra.CMD", -1);
        iData = intent.getIntExtra("com.samsung.android.grdm.test.extra.DATA_INTEGER", -1);

        if (cmdId != 0) {
            Log.e("SemFactoryIntentInfo", "Unknown cmd id : " + cmdId);

            return 0;
        }

        switch (iData) {
            case 0:
                return 7;
            case 1:
                return 8;
            case 2:
                return 9;
            default:
                Log.e("SemFactoryIntentInfo", "Unknown Cmd / id : " + cmdId + ", type : " + iData);
                break;
        }

        return 0;
    }


    private boolean isSemFactoryAction(String action) {
        return "com.samsung.android.ese.test.action.REQUEST".equals(action);
    }

    private boolean isGrdmFactoryAction(String action) {
        return "com.samsung.android.grdm.test.action.REQUEST".equals(action)
                || "com.samsung.android.grdm.test.action.CS_REQUEST".equals(action);
    }

    private boolean isSemFactoryIntentId(int id) {
        return id == 21;
    }
}
