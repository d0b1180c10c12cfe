/*
 * Activity that, on creation, runs the eSE restricted check (command type 2) through a CmdHandler,
 * sends the result intent and then finishes.
 */
package com.cydarex.factory;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.cydarex.factory.cmd.CmdHandler;
import com.cydarex.factory.intent.IntentInfo;
import com.cydarex.factory.intent.SemFactoryIntent;
import com.cydarex.factoryapp.R;

public class SemFactoryActivity extends Activity {
	private static final String TAG = "SemFactoryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "Incoming semFactory cmd is detected");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.semfactoryactivity_main);
		// Always answers with the restricted check result
		IntentInfo intentInfo = new IntentInfo(SemFactoryIntent.makeIntentByCmdType(2));
		CmdHandler cmdHandler = new CmdHandler(this, intentInfo);
		SemFactoryIntent.sendResultIntent(this, cmdHandler);
		// Finishing right after sending means the activity does not stay open once the result has
		// gone out.
		finish();
	}
}
