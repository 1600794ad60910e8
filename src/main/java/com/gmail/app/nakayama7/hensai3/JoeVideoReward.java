/*
 * Wraps the IronSource rewarded-video SDK for one Activity and turns its callbacks into the
 * simpler JoeVideoRewardListener. SetIronSource must run first: it initializes the SDK with the
 * app key and registers the callback bridge, after which showVideoReward plays an ad when one is
 * available. The reward flag is cleared at each show and set only by the SDK's rewarded callback,
 * so isVideoRewardCompleted reports on the latest show. resume and pause pass the Activity
 * lifecycle on to the SDK.
 */
package com.gmail.app.nakayama7.hensai3;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class JoeVideoReward {
	private String class_name = null;
	private JoeVideoReward m_self = null;
	private Activity m_activity = null;
	private JoeVideoRewardListener mListener;
	private boolean m_isVideoLoaded = false;
	private boolean m_isVideoRewardComplete = false;

	/**
	 * The bridge fires onCompleted(true) when the SDK grants the reward, onCompleted(false) then
	 * onFinished when showing fails, onFinished alone when the ad closes, and onStartFailed when
	 * showing throws; this class never calls onCanceled.
	 */
	public interface JoeVideoRewardListener {
		void onStarted();

		void onStartFailed();

		void onCompleted(boolean rewarded);

		void onCanceled();

		void onFinished();
	}

	public JoeVideoReward(Activity act, JoeVideoRewardListener listener) {
		m_activity = act;
		mListener = listener;
		m_self = this;

		class_name = "JoeVideoReward";
	}

	public static native int[] setPriorityArray();

	public void SetIronSource(String app_key) {
		IronSource.init(m_activity, app_key);
		IntegrationHelper.validateIntegration(m_activity);
		IronSource.setRewardedVideoListener(new RewardedVideoListener() {
			@Override
			public void onRewardedVideoAvailabilityChanged(boolean available) {
			}

			@Override
			public void onRewardedVideoAdEnded() {
			}

			@Override
			public void onRewardedVideoAdOpened() {
			}

			@Override
			public void onRewardedVideoAdClosed() {
				if (mListener != null) {
					mListener.onFinished();
				}
			}

			@Override
			public void onRewardedVideoAdStarted() {
				if (mListener != null) {
					mListener.onStarted();
				}
			}

			@Override
			public void onRewardedVideoAdRewarded(Placement placement) {
				m_isVideoRewardComplete = true;
				if (mListener != null) {
					mListener.onCompleted(true);
				}
			}

			@Override
			public void onRewardedVideoAdClicked(Placement placement) {
			}

			@Override
			public void onRewardedVideoAdShowFailed(IronSourceError error) {
				if (mListener != null) {
					mListener.onCompleted(false);
					mListener.onFinished();
				}

			}
		});
	}

	public boolean isVideoLoaded() {
		m_isVideoLoaded = false;
		// Asks the SDK each time rather than trusting a cached value, because availability changes
		// as ads load and are consumed.
		m_isVideoLoaded = IronSource.isRewardedVideoAvailable();
		return m_isVideoLoaded;
	}

	public boolean isVideoRewardCompleted() {
		return m_isVideoRewardComplete;
	}

	public void showVideoReward() {
		m_isVideoRewardComplete = false;
		try {
			// With no video available nothing is shown and no listener callback fires, so callers
			// can check isVideoLoaded beforehand.
			if (IronSource.isRewardedVideoAvailable()) {
				IronSource.showRewardedVideo("DefaultRewardedVideo");
			}
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onStartFailed();
			}
		}
	}

	public void onStart() {
	}

	public void onStop() {
	}

	/**
	 * The host Activity's onResume and onPause are expected to call resume and pause so the SDK
	 * sees the Activity's lifecycle.
	 */
	public void resume() {
		IronSource.onResume(m_activity);
	}

	public void pause() {
		IronSource.onPause(m_activity);
	}

	public void destroy() {
	}
}
