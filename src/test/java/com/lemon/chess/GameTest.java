/*
 * Plays the game through MainView taps and ChessMain's buttons under Robolectric, checking menu
 * touch states, the board in ChessMain's 90-byte layout (index is row * 9 + column, row 0 being
 * rank 9), the computer's replies against a fresh Position search, game-end alerts and counters,
 * the settings lists and both exit paths. board reads that layout, while alert and click act on
 * the latest AlertDialog and run the looper after a click.
 */
package com.lemon.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.publish.PrivacyPolicyDialog;
import com.lemon.publish.PublishConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import net.uuapps.play.chinachess.huawei.R;

public class GameTest extends ChessTestSupport {
	byte[] board() {
		byte[] data = new byte[90];
		main.ReadBoardData(data);
		return data;
	}

	String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void menuButtonsShowPressedWhileHeld() {
		launch(true);
		float x = view.viewWidth * view.buttonLeftRatio + 5;
		float top = view.viewHeight - view.boardTop;
		// Pressing on the game button sets gameHover to 0; sliding 300 px off it clears it to -1.
		touch(MotionEvent.ACTION_DOWN, x, top * view.gameButtonTopRatio + 5);
		assertEquals(0, view.gameHover);
		touch(MotionEvent.ACTION_MOVE, x + 300, top * view.gameButtonTopRatio + 5);
		assertEquals(-1, view.gameHover);
		touch(MotionEvent.ACTION_DOWN, x, top * view.exitButtonTopRatio + 5);
		assertEquals(0, view.exitHover);
		// Releasing far from the exit button clears exitHover and leaves the menu flags unchanged,
		// so the button's action did not run.
		touch(MotionEvent.ACTION_UP, 1, 1);
		assertEquals(-1, view.exitHover);
		assertTrue(main.begame && main.begamecanju && !main.gamebegin);
	}

	@Test
	public void startButtonBeginsStandardGameInChosenStyleAndSkin() {
		Context app = RuntimeEnvironment.getApplication();
		// ChessIndex 3 and panel "6" are stored before launch so ChessMain loads them into Lemon;
		// with no stored difficulty, m_ViewString at depthIndex reads 中级难度.
		app.getSharedPreferences(PublishConfig.publishId, 0).edit().putInt("ChessIndex", 3).commit();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_options_panel", "6").commit();
		launch(true);
		tapMenu(view.startButtonTopRatio);
		assertEquals(1, ChessMain.Mode);
		assertEquals(View.VISIBLE, main.btnBackChess.getVisibility());
		assertEquals("开始", main.btnNewGame.getText().toString());
		// Index 0 is a9 and index 85 is e0 (9 * 9 + 4), holding the codes the start position puts
		// there.
		assertEquals(39, board()[0]);
		assertEquals(16, board()[85]);
		assertEquals(3, main.Lemon.chessIndex);
		assertEquals(6, main.Lemon.panelIndex);
		assertEquals("中级难度", main.m_ViewString[main.Lemon.depthIndex]);
	}

	@Test
	public void userMovesAndComputerRepliesWithItsSearch() throws Exception {
		launch(true);
		tapMenu(view.startButtonTopRatio);
		ShadowSoundPool sounds = shadowOf(main.Lemon.soundPool);
		// h2 is square 170 ((7 + 3) + 16 * (7 + 3)), and index90 maps it back to 7 * 9 + 7 = 70.
		tapPoint("h2");
		assertEquals(70, main.m_SelMvFrom);
		assertTrue(sounds.wasResourcePlayed(R.raw.select));
		// g4 is not a legal target for the selected piece, so the wrong sound plays and h2 keeps
		// its piece.
		tapPoint("g4");
		assertTrue(sounds.wasResourcePlayed(R.raw.wrong));
		assertEquals(26, board()[70]);
		play("h2e2");
		// The expected position replays the user's move and searches one ply deeper than
		// depthIndex; the result packs from in the low byte and to in the next, and all 90 shown
		// squares must match.
		Position expected = new Position();
		expected.fromFen(START_FEN);
		expected.makeMove(square("h2"), square("e2"));
		int mv = expected.searchMove(main.Lemon.depthIndex + 1);
		expected.makeMove(mv & 255, mv >> 8);
		assertTrue(sounds.wasResourcePlayed(R.raw.go));
		assertEquals(0, main.m_State);
		assertEquals(index90(mv >> 8), main.m_SelMvTo);
		byte[] shown = board();
		for (int i = 0; i < 90; i++) {
			assertEquals(expected.squares[(i / 9 + 3) * 16 + i % 9 + 3], shown[i]);
		}
	}

	@Test
	public void mateEndsGameForEitherSide() throws Exception {
		launch(true);
		startGame("3k5/R8/9/9/9/9/9/9/9/4K3R w");
		// The i9 rook checks the d9 king along rank 9 while the a8 rook covers rank 8, so the game
		// ends as a win: state 2 and m_WinCount 1.
		play("i0i9");
		assertEquals(2, main.m_State);
		assertEquals(1, main.m_WinCount);
		assertTrue(alert().startsWith("你太棒了"));
		// A tap after the end asks to restart, and the positive button resets m_State to 0.
		tapPoint("a8");
		assertEquals("当前局已经结束，重开一局吗？", alert());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, main.m_State);
		// After the pawn move i6i7 the computer's rooks on a2 and b1 end the game as a loss,
		// counted in m_FailCount.
		main.SetFenData("4k4/9/9/8P/9/9/9/r8/1r7/3K5 w".getBytes());
		main.StartNewPlay();
		play("i6i7");
		assertEquals(1, main.m_FailCount);
		assertTrue(alert().startsWith("承让承让"));
	}

	@Test
	public void computerResignsWhenItSeesForcedMate() throws Exception {
		launch(true);
		startGame("3k5/9/R8/9/9/9/p8/9/8R/4K4 w");
		// After i1i8 the computer resigns: the game ends as a win with state 2.
		play("i1i8");
		assertEquals(1, main.m_WinCount);
		assertTrue(alert().startsWith("你强，我认输了"));
		assertEquals(2, main.m_State);
	}

	@Test
	public void inGameButtons() throws Exception {
		launch(true);
		startGame(START_FEN);
		play("h2e2");
		// Taking back after one move and its reply returns to move 0, so both plies are undone; a
		// new game does the same.
		main.btnBackChess.performClick();
		assertEquals(0, main.pos.moveNum());
		play("h2e2");
		main.btnNewGame.performClick();
		assertEquals(0, main.pos.moveNum());
		main.btnSet.performClick();
		// Item 0 of the settings list opens a second list whose item 3 gives depthIndex 4, also
		// stored as DepthIndex; items 2 then 1 turn sound off.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(4, main.Lemon.depthIndex);
		assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences(PublishConfig.publishId, 0).getInt("DepthIndex", 0));
		main.btnSet.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(0, main.Lemon.soundEnabled);
		// The back button returns to the menu state and hides itself; exit finishes the activity.
		main.btnback.performClick();
		assertTrue(main.begame && main.begamecanju && !main.gamebegin);
		assertEquals(View.GONE, main.btnback.getVisibility());
		main.btnExit.performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuExitEndsTheProgram() {
		launch(true);
		// System.exit reaches checkExit, which throws instead of ending the JVM; checkPermission
		// allows everything else, including removing the manager again in finally.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			tapMenu(view.exitButtonTopRatio);
			// Reached only when tapping exit did not call System.exit.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void settingsHelpersWorkWithChessMainUp() {
		launch(true);
		PrivacyPolicyDialog lemon = main.Lemon;
		// panelIndex is changed after saving, so loadSettings must bring 5 back from storage.
		lemon.panelIndex = 5;
		lemon.saveSettings();
		lemon.panelIndex = 1;
		lemon.loadSettings();
		assertEquals(5, lemon.panelIndex);
		// Right after a fresh launch, the first day is reported and no new day.
		assertTrue(lemon.isFirstDay());
		assertFalse(lemon.isNewDay());
		main.stepindex = 3;
		lemon.saveStepIndex();
		assertEquals(3, lemon.getStepIndex());
		main.selectedFruitIndex = 2;
		lemon.saveSelectedFruit();
		assertEquals(2, lemon.getSelectedFruitIndex());
		lemon.saveSoftUpdate("1.2");
		assertEquals("1.2", lemon.getSoftUpdate());
		assertFalse(lemon.isNetworkAvailable(null));
		// Sound 4 plays the eat resource.
		lemon.playSound(4);
		assertTrue(shadowOf(lemon.soundPool).wasResourcePlayed(R.raw.eat));
	}
}
