/*
 * A broadcast receiver that accepts intents and ignores every one of them.
 */
package com.gmail.app.nakayama7.hensai3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ResultReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
