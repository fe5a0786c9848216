package com.lemon.chess;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.huawei.hms.iap.Iap;
import com.lemon.publish.PublishConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the app as a user does and touches MainView as a finger does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ChessTestSupport {
	static final String START_FEN = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";
	ChessMain main;
	MainView view;

	@Before
	public void resetStatics() {
		PublishConfig.enabled = false;
		Iap.reset();
	}

	/** Stores consent (and sign-in if asked), then goes from the splash to ChessMain. */
	ChessMain launch(boolean signedIn) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(PublishConfig.publishId, 0).edit().putBoolean("ysxy", true).commit();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IsLogin", signedIn).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		main = Robolectric.buildActivity(ChessMain.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		idle();
		view = main.m_mainView;
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws a frame first, as the screen has done before a finger comes. */
	void touch(int action, float x, float y) {
		view.draw(new Canvas(Bitmap.createBitmap(view.viewWidth, view.viewHeight, Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the menu button whose top is at ratio of (viewHeight - boardTop), as onDraw places it. */
	void tapMenu(float ratio) {
		tap(view.viewWidth * view.buttonLeftRatio + 5, (view.viewHeight - view.boardTop) * ratio + 5);
	}

	/** Taps a point by its ICCS name, e.g. "h2", and waits for the computer's reply. */
	void tapPoint(String point) throws InterruptedException {
		int col = point.charAt(0) - 'a';
		int row = '9' - point.charAt(1);
		int half = view.cellSize / 4 + view.cellSize / 2;
		tap(view.boardLeft + half + col * view.cellSize, view.boardTop + half + row * view.cellSize);
		while (view.thinking) {
			Thread.sleep(5);
			idle();
		}
	}

	/** Plays a move such as "h2e2" with two taps. */
	void play(String move) throws InterruptedException {
		tapPoint(move.substring(0, 2));
		tapPoint(move.substring(2));
	}

	/** Starts a game from the menu, on the given position. */
	void startGame(String fen) {
		tapMenu(view.startButtonTopRatio);
		main.SetFenData(fen.getBytes());
		main.StartNewPlay();
	}

	static int index90(int square) {
		return ((square >> 4) - 3) * 9 + (square & 15) - 3;
	}

	static int square(String point) {
		return (point.charAt(0) - 'a' + 3) + 16 * ('9' - point.charAt(1) + 3);
	}
}
