/*
 * Builds the game screen and wires three buttons: one shows a rewarded video, and two request a
 * consumable and a non-consumable item. Each video event and purchase result is appended as one
 * line to the status view. Prices are read off the UI thread and appended to the buy buttons'
 * labels once known. The video wrapper is driven by the activity's lifecycle callbacks, and the
 * purchase screen's answer returns through onActivityResult to the billing helper.
 */
package com.gmail.app.nakayama7.hensai3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.norvavex.lib.purchase.JIAUtil;

/**
 * The game's screen: a rewarded video through JoeVideoReward and two in-app items through
 * JIAUtil. Each outcome is added as a line of text.
 */
public class BirdmanActivity extends Activity {
	/**
	 * Package-visible rather than private, so a test in the same package can read the reward state
	 * after a click.
	 */
	JoeVideoReward mVideoReward;
	private JIAUtil mPurchase;
	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birdman);
		mStatus = findViewById(R.id.status);

		mVideoReward = new JoeVideoReward(this, new JoeVideoReward.JoeVideoRewardListener() {
			@Override public void onStarted() { show("video started"); }
			@Override public void onStartFailed() { show("video start failed"); }
			@Override public void onCompleted(boolean rewarded) { show(rewarded ? "rewarded" : "no reward"); }
			@Override public void onCanceled() { show("video canceled"); }
			@Override public void onFinished() { show("video finished"); }
		});
		mVideoReward.SetIronSource(getString(R.string.ironsource_app_key));
		findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoReward.showVideoReward();
			}
		});

		mPurchase = JIAUtil.getInstance(this, getString(R.string.billing_key));
		// One listener serves both buy buttons and prefixes the item with one of three labels, so
		// any code that is neither success nor cancel reads as an error; for example, success on
		// coins gives "RESULT_SUCCESS coins".
		final JIAUtil.JPurchaseFinishedListener listener = new JIAUtil.JPurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(int result, String item) {
				show((result == JIAUtil.RESULT_SUCCESS ? "RESULT_SUCCESS " : result == JIAUtil.RESULT_CANCEL
						? "RESULT_CANCEL " : "RESULT_ERROR ") + item);
			}
		};
		// Read once into finals so the click handlers and the price thread use the same ids.
		final String consumeId = getString(R.string.item_consume);
		final String notConsumeId = getString(R.string.item_not_consume);
		final Button consume = findViewById(R.id.buy_consume);
		final Button notConsume = findViewById(R.id.buy_not_consume);
		consume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPurchase.requestPurchasingConsume(consumeId, listener);
			}
		});
		notConsume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPurchase.requestPurchasingNotConsume(notConsumeId, listener);
			}
		});
		// getItemPrice blocks until billing is set up on the UI thread, so the prices are fetched here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The consumable price is fetched and posted first, so once the second label shows
				// its price, the first label's update has already been queued ahead of it.
				showPrice(consume, mPurchase.getItemPrice(consumeId));
				showPrice(notConsume, mPurchase.getItemPrice(notConsumeId));
			}
		}).start();
	}

	private void showPrice(final Button button, final String price) {
		// A null price leaves the label as it is; otherwise the append is posted because views may
		// only be changed on the UI thread, turning "Buy coins" into "Buy coins $0.99".
		if (price == null) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				button.append(" " + price);
			}
		});
	}

	private void show(String line) {
		mStatus.append(line + "\n");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the first look; only answers it does not claim reach the default
		// handling.
		if (!mPurchase.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The wrapper is started after the activity and stopped before it, so it only runs while
		// the activity is started.
		mVideoReward.onStart();
	}

	@Override
	protected void onStop() {
		mVideoReward.onStop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVideoReward.resume();
	}

	@Override
	protected void onPause() {
		mVideoReward.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mVideoReward.destroy();
		super.onDestroy();
	}
}
