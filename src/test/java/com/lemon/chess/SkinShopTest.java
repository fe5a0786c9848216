/*
 * Tests the skin shop as reached from a running game. openShop opens the settings dialog, picks
 * item 3, takes the intent ChessMain starts for REQ_SKIN, builds a NonConsumptionActivity from it
 * and fills its product list. Store state (owned records, the signed-in flag) is set through the
 * Iap test hooks before openShop, so the shop's first queries already see it. Each test then taps
 * rows or feeds payment results back, and checks rows, toasts, whether the shop finishes, and,
 * after ChessMain gets the shop's result, the stored panel and board bitmaps.
 */
package com.lemon.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hms.iap.Iap;
import com.huawei.iapdemo.activity.NonConsumptionActivity;

import net.uuapps.play.chinachess.huawei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make decoded bitmaps hold real pixels, which the centre-pixel comparisons in
 * ownedSkinIsStoredAndShownOnBoard rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinShopTest extends ChessTestSupport {
	/**
	 * Kept so its intent can be replayed into main together with the shop's result code and data.
	 */
	IntentForResult started;
	NonConsumptionActivity shop;
	ListView list;

	/** From a game: settings, item 3 (棋盘), and the shop ChessMain starts. */
	void openShop() {
		launch(true);
		startGame(START_FEN);
		main.btnSet.performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ChessMain.REQ_SKIN, started.requestCode);
		shadowOf(main).clearNextStartedActivities();
		shop = Robolectric.buildActivity(NonConsumptionActivity.class, started.intent).setup().get();
		list = shop.findViewById(R.id.nonconsumable_product_list);
		// Makes the ListView build its row views without a layout pass, so getChildAt returns real
		// rows.
		shadowOf(list).populateItems();
	}

	/**
	 * A row counts as owned only while its item_owned marker is VISIBLE.
	 */
	boolean owned(int row) {
		return list.getChildAt(row).findViewById(R.id.item_owned).getVisibility() == View.VISIBLE;
	}

	/**
	 * Compares one pixel only, at the middle: a 100x60 bitmap gives the pixel at (50, 30).
	 */
	static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Taps the row and returns the payment screen the shop starts for it. */
	IntentForResult buy(int row) {
		shadowOf(list).performItemClick(row);
		return shadowOf(shop).getNextStartedActivityForResult();
	}

	@Test
	public void shopListsSixSkinsWithPriceAndOwned() {
		Iap.addOwnedPurchase("SkinSapphireBlue");
		openShop();
		assertEquals(6, list.getCount());
		View row = list.getChildAt(1);
		// The store splits the id at each lowercase-to-uppercase boundary, so "SkinTheLeavesNO"
		// becomes this name; every product gets the same fixed price.
		assertEquals("Skin The Leaves NO", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
		assertEquals("¥6.00", ((TextView) row.findViewById(R.id.item_price)).getText().toString());
		// Only row 2, the skin whose record was added above, may show the owned marker.
		for (int i = 0; i < 6; i++) {
			assertEquals(i == 2, owned(i));
		}
		// Opening the list alone must not start a payment screen.
		assertNull(shadowOf(shop).getNextStartedActivityForResult());
	}

	@Test
	public void recordWithBadSignatureIsNotOwned() {
		Iap.addUnsignedPurchase("skinLinen");
		openShop();
		// The record's signature was made over other data, so the shop must not mark it owned.
		assertFalse(owned(0));
		shadowOf(list).performItemClick(0);
		assertEquals(6, list.getCount());
	}

	@Test
	public void unpaidPurchaseClosesShopWithCancelMessage() {
		openShop();
		IntentForResult payment = buy(3);
		assertEquals("skinlotus", payment.intent.getStringExtra("productId"));
		// The payment intent carries no returnCode extra, so the store's parser reads it as
		// cancelled (60000).
		shadowOf(shop).receiveResult(payment.intent, Activity.RESULT_CANCELED, payment.intent);
		assertEquals("已经取消了该支付", ShadowToast.getTextOfLatestToast());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void ownedSkinIsStoredAndShownOnBoard() {
		Iap.addOwnedPurchase("skinSmokegrey");
		openShop();
		// Tapping an owned row sets the skin directly: row 5 is stored as panel "6" and the shop
		// finishes.
		shadowOf(list).performItemClick(5);
		assertEquals("6", PreferenceManager.getDefaultSharedPreferences(main).getString("key_options_panel", null));
		assertTrue(shop.isFinishing());
		// Hands the shop's result to main as if the REQ_SKIN request returned, which applies the
		// panel to the board.
		shadowOf(main).receiveResult(started.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
		assertEquals(6, main.Lemon.panelIndex);
		assertEquals(centre(BitmapFactory.decodeResource(main.getResources(), R.drawable.b6)), centre(view.panelBitmap));
		assertEquals(centre(BitmapFactory.decodeResource(main.getResources(), R.drawable.sell)), centre(view.pieceBitmaps[14]));
	}

	@Test
	public void purchaseResultCodesTakeTheirPaths() {
		openShop();
		IntentForResult payment = buy(0);
		Intent paid = Iap.pay(payment.intent);
		// Appending one space changes the purchase data, so the original signature no longer
		// verifies it.
		Intent forged = new Intent(paid).putExtra("inAppPurchaseData", paid.getStringExtra("inAppPurchaseData") + " ");
		shadowOf(shop).receiveResult(payment.intent, Activity.RESULT_OK, forged);
		assertEquals(shop.getString(R.string.pay_success_signfail), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A returnCode of -1 (failed) and a null intent (parsed as cancelled) must both pass
		// without a toast and leave the shop open.
		shadowOf(shop).receiveResult(payment.intent, Activity.RESULT_OK, new Intent().putExtra("returnCode", -1));
		shadowOf(shop).receiveResult(payment.intent, Activity.RESULT_OK, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(shop.isFinishing());
		// The untouched, correctly signed result is the only one here that counts as a purchase
		// and closes the shop.
		shadowOf(shop).receiveResult(payment.intent, Activity.RESULT_OK, paid);
		assertEquals("购买成功，请重新选择你需要的服务", ShadowToast.getTextOfLatestToast());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void signedOutStoreStartsSignIn() {
		Iap.setSignedIn(false);
		openShop();
		IntentForResult signIn = shadowOf(shop).getNextStartedActivityForResult();
		// Signed out, isEnvReady fails with a status carrying a sign-in intent, which the shop
		// starts with request code 6666.
		assertEquals(6666, signIn.requestCode);
		shadowOf(shop).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		// Cancelling sign-in leaves the shop open with all six products still listed.
		assertFalse(shop.isFinishing());
		assertEquals(6, list.getCount());
	}
}
