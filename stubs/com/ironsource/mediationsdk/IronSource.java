package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for IronSource's ad SDK, which no registry here serves: it shows no ad. After init one
 * rewarded video is available at a time, and showing it reports a video watched to its end.
 */
public class IronSource {
	private static RewardedVideoListener sListener;
	private static boolean sAvailable;

	public static void init(Activity activity, String appKey) {
		sAvailable = true;
	}

	public static void setRewardedVideoListener(RewardedVideoListener listener) {
		sListener = listener;
	}

	public static boolean isRewardedVideoAvailable() {
		return sAvailable;
	}

	public static void showRewardedVideo(String placementName) {
		if (!sAvailable) {
			sListener.onRewardedVideoAdShowFailed(new IronSourceError());
			return;
		}
		sAvailable = false;
		sListener.onRewardedVideoAdOpened();
		sListener.onRewardedVideoAdStarted();
		sListener.onRewardedVideoAdEnded();
		sListener.onRewardedVideoAdRewarded(new Placement(placementName));
		sListener.onRewardedVideoAdClosed();
		sAvailable = true;
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
