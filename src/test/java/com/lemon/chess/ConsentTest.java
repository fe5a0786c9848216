/*
 * Drives the consent and sign-in flow of SplashActivity and ChessMain under Robolectric and checks
 * what it leaves behind: the "ysxy" flag in the publishId preferences, "IsLogin" and "Refused" in
 * the default preferences, HiAd's user-info switch, the activity each screen starts and the state
 * of the latest dialog. Most tests build the splash with firstLaunch, act on the dialog's views or
 * feed activity results and status messages, then run the main looper with idle so posted work
 * lands before the asserts. The default passed to each getBoolean is the opposite of the expected
 * value, so an assert fails when a key was never written.
 */
package com.lemon.chess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.openalliance.ad.inter.HiAd;
import com.lemon.publish.PublishConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import net.uuapps.play.chinachess.huawei.R;

import permissiondialog.RuleActivity;

public class ConsentTest extends ChessTestSupport {
	SplashActivity splash;

	/**
	 * JUnit runs the superclass reset first; switching HiAd's user info off here lets each
	 * adsUserInfo assert prove that the code under test turned it on.
	 */
	@Before
	public void resetAds() {
		HiAd.getInstance(null).enableUserInfo(false);
	}

	static SharedPreferences consent() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PublishConfig.publishId, 0);
	}

	static SharedPreferences login() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static boolean adsUserInfo() {
		return HiAd.getInstance(null).isUserInfoEnabled();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static View find(int id) {
		return dialog().findViewById(id);
	}

	/**
	 * getNextStartedActivity pops the intent from the shadow's queue, so a second call returns
	 * null unless another activity was started in between; null also means nothing was started.
	 */
	static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static Intent account() {
		return new Intent().putExtra(HuaweiIdAuthManager.EXTRA_ACCOUNT, new AuthHuaweiId("u", "c"));
	}

	void firstLaunch() {
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
	}

	/**
	 * The text has to be set before the message is handled, since codes 3 and 4 show statusText in
	 * messageView; the code travels as arg1 and idle runs the handler straight away.
	 */
	void status(int code, String text) {
		splash.statusText = text;
		splash.statusHandler.obtainMessage(0, code, 0).sendToTarget();
		idle();
	}

	/**
	 * Reopens the policy dialog with true as first argument; statusCodesChangeTheDialog shows that
	 * this dialog is cancelable until code 3 arrives.
	 */
	void showCancelable() {
		splash.showPolicyDialog(true, splash, "t", splash.policyText, R.color.link, splash);
	}

	/**
	 * Records, in draw order, each bitmap that onDraw passes to drawBitmap(Bitmap, float, float,
	 * Paint) instead of painting it, so a test can tell which menu buttons are on screen; other
	 * drawBitmap overloads are not recorded.
	 */
	List<Bitmap> drawn() {
		final List<Bitmap> list = new ArrayList<>();
		view.draw(new Canvas(Bitmap.createBitmap(view.viewWidth, view.viewHeight, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				list.add(bitmap);
			}
		});
		return list;
	}

	@Test
	public void firstLaunchAgreeStoresConsentAndOpensGame() {
		// The first-run dialog cannot be dismissed, shows yszc_tongyitishi and hides yszc_tongyi,
		// and no activity starts before the user answers.
		firstLaunch();
		assertFalse(shadowOf(dialog()).isCancelable());
		assertEquals(View.VISIBLE, find(R.id.yszc_tongyitishi).getVisibility());
		assertEquals(View.GONE, find(R.id.yszc_tongyi).getVisibility());
		assertNull(started(splash));
		// Agreeing stores the flag, enables ads user info, starts ChessMain and finishes the
		// splash.
		find(R.id.tv_ok).performClick();
		idle();
		assertTrue(consent().getBoolean("ysxy", false));
		assertTrue(adsUserInfo());
		assertEquals(ChessMain.class.getName(), started(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstLaunchDisagreeStoresRefusalAndEnds() {
		firstLaunch();
		// Disagreeing writes false, finishes the splash and kills the process without starting
		// anything.
		find(R.id.tv_cancel).performClick();
		idle();
		assertFalse(consent().getBoolean("ysxy", true));
		assertTrue(splash.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(started(splash));
	}

	@Test
	public void dialogLinksOpenTheirRules() {
		firstLaunch();
		TextView text = (TextView) find(R.id.tv_text);
		Spanned spanned = (Spanned) text.getText();
		// Exactly two spans are expected; the span's own text tells which link it is, and the
		// extra's default is the opposite of the expected value so a missing extra fails.
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		for (ClickableSpan link : links) {
			String word = spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString();
			boolean privacy = word.equals("《隐私政策》");
			link.onClick(text);
			Intent rule = shadowOf(splash).getNextStartedActivity();
			assertEquals(RuleActivity.class.getName(), rule.getComponent().getClassName());
			assertEquals(privacy, rule.getBooleanExtra("privateRule", !privacy));
			assertTrue(rule.getStringExtra("url").endsWith(privacy ? "/privateRulechinachess.html" : "/userRules.html"));
		}
	}

	@Test
	public void statusCodesChangeTheDialog() {
		firstLaunch();
		// Codes 1 and 2 carry an empty statusText: 1 only shows a toast, while 2 puts the network
		// error text in messageView, shows the retry button and hides the tip.
		status(1, "");
		assertEquals("读取协议文件异常", ShadowToast.getTextOfLatestToast());
		status(2, "");
		assertTrue(splash.messageView.getText().toString().startsWith("网络连接异常"));
		assertEquals(View.VISIBLE, splash.retryButton.getVisibility());
		assertEquals(View.GONE, splash.tipView.getVisibility());
		showCancelable();
		assertTrue(shadowOf(dialog()).isCancelable());
		// Code 3 turns the cancelable dialog non-cancelable, shows statusText, hides the agree row
		// and shows the tip; code 4 swaps those two visibilities back.
		status(3, "three");
		assertFalse(shadowOf(dialog()).isCancelable());
		assertEquals("three", splash.messageView.getText().toString());
		assertEquals(View.GONE, splash.agreeLayout.getVisibility());
		assertEquals(View.VISIBLE, splash.tipView.getVisibility());
		status(4, "four");
		assertEquals("four", splash.messageView.getText().toString());
		assertEquals(View.VISIBLE, splash.agreeLayout.getVisibility());
		assertEquals(View.GONE, splash.tipView.getVisibility());
	}

	@Test
	public void cancelableDialogCheckboxStoresAndClearsConsent() {
		firstLaunch();
		showCancelable();
		assertEquals(View.VISIBLE, splash.agreeLayout.getVisibility());
		// The first click stores consent and dismisses the dialog; the second writes false, so
		// each click stores the checkbox's new state.
		splash.agreeCheckBox.performClick();
		assertTrue(consent().getBoolean("ysxy", false));
		assertFalse(dialog().isShowing());
		splash.agreeCheckBox.performClick();
		assertFalse(consent().getBoolean("ysxy", true));
	}

	@Test
	public void laterLaunchSkipsFailedAdAndRetriesAfterBackground() {
		// With consent stored before the splash is built, no dialog appears: ads user info is
		// enabled and ChessMain starts during setup.
		consent().edit().putBoolean("ysxy", true).commit();
		ActivityController<SplashActivity> later = Robolectric.buildActivity(SplashActivity.class).setup();
		idle();
		assertTrue(adsUserInfo());
		assertEquals(ChessMain.class.getName(), started(later.get()));
		// Five seconds of looper time start nothing further, because started already took the one
		// intent, and the splash is finishing.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(started(later.get()));
		assertTrue(later.get().isFinishing());
		// Going to the background and coming back makes the splash start ChessMain once more.
		later.pause().stop().restart().start().resume();
		idle();
		assertEquals(ChessMain.class.getName(), started(later.get()));
	}

	@Test
	public void menuSignInUnlocksMenuAndGameLoadsBanner() {
		launch(false);
		// Signed out, the menu draws only the background and the game button.
		assertEquals(Arrays.asList(view.skinBackground, view.gameButtonBitmap), drawn());
		tapMenu(view.gameButtonTopRatio);
		IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(HuaweiIdAuthManager.ACTION_SIGN_IN, signIn.intent.getAction());
		// An OK result carrying an account signs in: PublishConfig.enabled is set, IsLogin true,
		// Refused false, and all three buttons are drawn.
		shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, account());
		assertTrue(PublishConfig.enabled);
		assertTrue(login().getBoolean("IsLogin", false));
		assertFalse(login().getBoolean("Refused", true));
		assertEquals(Arrays.asList(view.skinBackground, view.startButtonBitmap, view.gameButtonBitmap,
				view.exitButtonBitmap), drawn());
		// The banner container stays empty until a game starts; the start button sets Mode 1 and
		// adds a BannerView as first child.
		assertEquals(0, main.yiimglay.getChildCount());
		tapMenu(view.startButtonTopRatio);
		assertEquals(1, ChessMain.Mode);
		assertTrue(main.yiimglay.getChildAt(0) instanceof BannerView);
	}

	@Test
	public void cancelledSignInKeepsTheMenuLocked() {
		launch(false);
		tapMenu(view.startButtonTopRatio);
		IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
		// The start button also asks for sign-in, with REQ_SIGN_IN; cancelling shows the sign-in
		// toast, records Refused and leaves two bitmaps drawn.
		assertEquals(ChessMain.REQ_SIGN_IN, signIn.requestCode);
		shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		assertEquals("请登录华为账号", ShadowToast.getTextOfLatestToast());
		assertFalse(PublishConfig.enabled);
		assertFalse(login().getBoolean("IsLogin", true));
		assertTrue(login().getBoolean("Refused", false));
		assertEquals(2, drawn().size());
	}

	@Test
	public void splashSignInResults() {
		firstLaunch();
		// The splash treats request codes 1002 and 1003 differently: cancelling 1002 shows a toast
		// and records Refused, an OK on 1003 does nothing visible but cancelling it kills the
		// process, and an OK on 1002 signs in and starts ChessMain.
		shadowOf(splash).callOnActivityResult(1002, Activity.RESULT_CANCELED, new Intent());
		assertEquals("请登录华为账号", ShadowToast.getTextOfLatestToast());
		assertTrue(login().getBoolean("Refused", false));
		assertNull(started(splash));
		shadowOf(splash).callOnActivityResult(1003, Activity.RESULT_OK, account());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		shadowOf(splash).callOnActivityResult(1003, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		shadowOf(splash).callOnActivityResult(1002, Activity.RESULT_OK, account());
		assertTrue(PublishConfig.enabled);
		assertTrue(login().getBoolean("IsLogin", false));
		assertFalse(login().getBoolean("Refused", true));
		assertEquals(ChessMain.class.getName(), started(splash));
	}

	@Test
	public void chessMainAsksConsentThenLoadsBanner() {
		// Started without the splash and with no stored consent, ChessMain shows the same
		// non-cancelable dialog and adds the banner only after agreement.
		ChessMain game = Robolectric.buildActivity(ChessMain.class).setup().get();
		idle();
		assertFalse(shadowOf(dialog()).isCancelable());
		assertEquals(0, game.yiimglay.getChildCount());
		find(R.id.tv_ok).performClick();
		idle();
		assertTrue(consent().getBoolean("ysxy", false));
		assertTrue(adsUserInfo());
		assertTrue(game.yiimglay.getChildAt(0) instanceof BannerView);
	}
}
