package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for IronSource's integration check: it only logs that the check was made.
 */
public class IntegrationHelper {
	public static void validateIntegration(Activity activity) {
		Log.i("IntegrationHelper", "IronSource stand-in: integration checked");
	}
}
