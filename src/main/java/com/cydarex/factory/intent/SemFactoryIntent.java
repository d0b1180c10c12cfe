/*
 * Builds request Intents by command type and broadcasts a command's result as a response Intent.
 * makeIntentByCmdType builds only type 2, using the same action and extras that IntentInfo parses
 * back to type 2. Any other type returns a bare Intent with no action.
 */
package com.cydarex.factory.intent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cydarex.factory.cmd.CmdHandler;

public class SemFactoryIntent {
    public static Intent makeIntentByCmdType(int cmdType) {
        Intent intent = new Intent();

        switch (cmdType) {
            case 2:
                intent.setAction("com.samsung.android.ese.test.action.REQUEST");
                intent.putExtra("com.samsung.android.ese.test.extra.ID", 21);
                intent.putExtra("com.samsung.android.ese.test.extra.CMD", 0);
                intent.putExtra("com.samsung.android.ese.test.extra.DATA_INTEGER", 5);
                break;
            default:
                Log.e("SemFactorySemFactoryIntent", "Not supported cmd type : " + cmdType);
                break;
        }

        return intent;
    }

    public static void sendResultIntent(Context context, CmdHandler cmdHandler) {
        try {
            Intent intent = new Intent("com.samsung.android.ese.test.action.RESPONSE");
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            intent.putExtra("com.samsung.android.ese.test.extra.ID", 21);
            intent.putExtra("com.samsung.android.ese.test.extra.CMD", cmdHandler.getIntentCmdId());
            // performCmdOperation runs inside this call, so the command executes on the caller's
            // thread before the broadcast. Any exception from it or from the send is logged, and
            // no response goes out.
            intent.putExtra("com.samsung.android.ese.test.extra.DATA_STRING", cmdHandler.performCmdOperation());

            // Type 6 responses go to a different package than all other types.
            if (cmdHandler.getCmdType() == 6) {
                intent.setPackage("com.sec.android.app.nfctest");
            } else {
                intent.setPackage("com.sec.factory");
            }

            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("SemFactorySemFactoryIntent", "Exception occurred during sendResultIntent", e);
        }
    }
}
