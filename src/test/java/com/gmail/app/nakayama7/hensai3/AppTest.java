/*
 * Robolectric tests run the real screens against a billing service class that each test stocks
 * with items through sell(). This lets every price, purchase and consumption be checked from the
 * service's side. Prices and consume results are posted from background threads, so the helpers
 * give those threads time and then drain the main looper. Each purchase test starts from game(),
 * which waits until both prices are on the buttons.
 */
package com.gmail.app.nakayama7.hensai3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import jp.norvavex.lib.purchase.JIAUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * The sleep lets background threads post their work; idle() then runs everything queued on the
	 * main looper.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the game screen once the billing stand-in sells both items and their prices show. */
	private static BirdmanActivity game(Intent intent) throws InterruptedException {
		InAppBillingService.sell("coins", "$0.99");
		InAppBillingService.sell("remove_ads", "$2.99");
		BirdmanActivity a = Robolectric.buildActivity(BirdmanActivity.class, intent).setup().get();
		while (!text(a, R.id.buy_not_consume).endsWith("$2.99")) idle();
		return a;
	}

	/** Also the README's start command: the app's launcher screen, then the game screen. */
	@Test(timeout = 20000)
	public void titleOpensGameAfterTwoSeconds() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The clock starts before the title screen is built, so the measured time covers its whole
		// delay.
		long start = System.currentTimeMillis();
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class, launch).setup().get();
		assertEquals(TitleActivity.class.getName(), launch.getComponent().getClassName());
		TextView name = (TextView) ((ViewGroup) title.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Birdman", name.getText().toString());
		Intent next;
		while ((next = shadowOf(title).getNextStartedActivity()) == null) idle();
		// 1900 ms is the lower bound: the game screen must not open early.
		assertTrue(System.currentTimeMillis() - start >= 1900);
		assertEquals(BirdmanActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(title.isFinishing());
		assertTrue(game(next).findViewById(R.id.video).isShown());
	}

	@Test
	public void resultReceiverIsRegistered() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// getReceiverInfo throws NameNotFoundException when the manifest lacks the receiver, which
		// fails the test.
		assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, ResultReceiver.class), 0));
	}

	@Test(timeout = 20000)
	public void videoButtonRewards() throws Exception {
		BirdmanActivity a = game(new Intent());
		a.findViewById(R.id.video).performClick();
		// No idle is needed: every video event arrives within performClick.
		assertEquals("video started\nrewarded\nvideo finished\n", text(a, R.id.status));
		assertTrue(a.mVideoReward.isVideoRewardCompleted());
	}

	@Test(timeout = 20000)
	public void pricesShowOnButtons() throws Exception {
		BirdmanActivity a = game(new Intent());
		assertEquals("Buy coins $0.99", text(a, R.id.buy_consume));
		assertEquals("Remove ads $2.99", text(a, R.id.buy_not_consume));
	}

	@Test(timeout = 20000)
	public void paidConsumableIsConsumed() throws Exception {
		BirdmanActivity a = game(new Intent());
		a.findViewById(R.id.buy_consume).performClick();
		// Lets the posted setup run so the purchase screen gets started before it is looked up.
		idle();
		IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
		// The service's paid data goes through onActivityResult to the listener within this call,
		// so the status can be checked right after.
		shadowOf(a).receiveResult(screen.intent, Activity.RESULT_OK, InAppBillingService.paid(screen.intent));
		assertEquals("RESULT_SUCCESS coins\n", text(a, R.id.status));
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
		idle();
		assertFalse(InAppBillingService.owns("coins"));
	}

	@Test(timeout = 20000)
	public void leavingPurchaseScreenCancels() throws Exception {
		BirdmanActivity a = game(new Intent());
		a.findViewById(R.id.buy_not_consume).performClick();
		idle();
		// A dialog stays up while the purchase screen is pending; the cancel must dismiss it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
		// RESULT_CANCELED with no data maps to -1005, which the screen shows as RESULT_CANCEL with
		// no item name.
		shadowOf(a).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("RESULT_CANCEL \n", text(a, R.id.status));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(InAppBillingService.owns("remove_ads"));
	}

	@Test(timeout = 20000)
	public void unsoldItemFails() throws Exception {
		BirdmanActivity a = game(new Intent());
		final int[] result = {0};
		// "unsold" was never given to sell(), so getBuyIntent returns null and the helper reports
		// 4, which surfaces as RESULT_ERROR with no screen started.
		JIAUtil.getInstance(a, "key").requestPurchasingNotConsume("unsold", new JIAUtil.JPurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(int r, String item) {
				result[0] = r;
			}
		});
		idle();
		assertEquals(JIAUtil.RESULT_ERROR, result[0]);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
